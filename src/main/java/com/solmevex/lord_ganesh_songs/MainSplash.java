/*
 * Provides a SplashActivity under its own class name, with the same forwarding to MainActivity.
 */
package com.solmevex.lord_ganesh_songs;

public class MainSplash extends SplashActivity
{
}
