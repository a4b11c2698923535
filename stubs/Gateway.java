// Stand-in for the app's gateway server (not the real one), JDK only: answers from songs.txt (lists, a blank
// line, songs "grid|title|programId"). From the project's root: java stubs/Gateway.java [port]; prints its port
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class Gateway
{
	static List<String> lists, songs;

	public static void main(String[] args) throws Exception
	{
		List<String> lines = Files.readAllLines(Path.of("stubs", "songs.txt"));
		lists = lines.subList(0, lines.indexOf(""));
		songs = lines.subList(lines.indexOf("") + 1, lines.size());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args.length > 0 ? args[0] : "8080")), 0);
		server.createContext("/", Gateway::answer);
		server.start();
		System.out.println(server.getAddress().getPort());
	}

	static void answer(HttpExchange exchange) throws java.io.IOException
	{
		String path = exchange.getRequestURI().getPath(), query = "&" + exchange.getRequestURI().getQuery() + "&";
		String request = query.replaceAll(".*&RId=([^&]*)&.*", "$1");
		StringBuilder body = new StringBuilder(request.equals("GETPROGRAMLIST") ? String.join("\n", lists) + "\n" : "");
		for (String song : songs)
		{
			String[] columns = song.split("\\|");
			if (path.equals("/songs/" + columns[0] + ".mp3"))
			{
				// the song's file: its own row repeated
				body.append(song.repeat(1000));
			}
			else if (request.equals("GETLISTITEMS") && query.contains("&m::p2=" + columns[2] + "&") || request.equals("GETNOTIFICATION") && song.equals(songs.get(songs.size() - 1))
					|| request.equals("GETTRACKWITHGRID") && query.contains("&m::p3=" + columns[0] + "&"))
			{
				body.append(columns[1] + "|http://" + exchange.getRequestHeaders().getFirst("Host") + "/songs/" + columns[0] + ".mp3\n");
			}
		}
		int status = path.startsWith("/songs/") ? (body.length() > 0 ? 200 : 404) : request.matches("GET(PROGRAMLIST|LISTITEMS|TRACKWITHGRID|NOTIFICATION)") ? 200 : 500;
		byte[] bytes = body.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
