/*
 * Holds process-wide mutable state shared by the activity, listeners, services and parser: the
 * gateway base url, broadcast action names, player flags, the program lists fetched from the
 * gateway, and the player queue. None of it is final except the names and indexes, so tests and
 * callers reassign it freely.
 */
package com.solmevex.lord_ganesh_songs;

import java.util.ArrayList;

public class Constants
{
	/**
	 * Base for gateway, song and apk urls; not final, so it can be reassigned at run time.
	 */
	public static String strBaseUrl = "http://203.0.113.10:8080/";
	public static String apkName = "lord_ganesh_songs.apk";

	public static final String RELOAD = "com.solmevex.lord_ganesh_songs.RELOAD";
	public static final String ERR_TIMEOUT = "com.solmevex.lord_ganesh_songs.ERR_TIMEOUT";
	public static final String ERR_SERVER = "com.solmevex.lord_ganesh_songs.ERR_SERVER";
	public static final String ERR_NETWORK = "com.solmevex.lord_ganesh_songs.ERR_NETWORK";
	public static boolean ERR_MSG_SHOWN = false;

	public static boolean bpausebtnClicked = false;
	public static boolean bIsSongNoti = false;
	/**
	 * Stays null until a song is played; playButtonClick uses null to choose between resuming and
	 * starting the queue.
	 */
	public static String strCurrentSong_URL = null;

	// a program list is {title, type, programId}, a song {title, url}
	public static final int LIST_TITLE = 0, LIST_TYPE = 1, LIST_PROGRAMID = 2;
	public static final int SONG_TITLE = 0, SONG_URL = 1;

	public static String[][] astrListTitle = new String[0][];
	/**
	 * One slot per entry of astrListTitle, each null until that list's songs arrive.
	 */
	public static ArrayList<String[][]> astrProgramListSong = new ArrayList<String[][]>();
	/**
	 * Entries have the form "index,type,programId", built in MainActivity.loadProgramLists.
	 */
	public static ArrayList<String> arrDirtyProgramList = new ArrayList<String>();
	public static String strCurrentListSelectedItem = null;

	public static ArrayList<String[]> player_queue = new ArrayList<String[]>();
	/**
	 * AudioData is the same list object as player_queue, so a change through either name shows in
	 * both.
	 */
	public static ArrayList<String[]> AudioData = player_queue;
}
