/*
 * Stand-in for the app's site, for runs and tests on this machine. It answers the call-back request
 * address with a response and records (prints) the number given, refuses a request without a number,
 * and answers the pages' paths with a plain page.
 *
 * Start: java stubs/Site.java [port]   (8765 by default, where UrlBuilder points unless site.url is set)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Site
{
	public static final List<String> numbers = new CopyOnWriteArrayList<>();
	
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", Site::answer);
		server.start();
		return server;
	}
	
	private static void answer(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		
		if(path.equals("/api/callback/"))
		{
			String phone = query != null && query.startsWith("phone=") ? query.substring(6) : "";
			
			if(phone.isEmpty())
			{
				reply(exchange, 400, "no phone number");
			}
			else
			{
				numbers.add(phone);
				System.out.println("call-back request: " + phone);
				reply(exchange, 200, "ok");
			}
		}
		else if(path.startsWith("/mobile/"))
		{
			reply(exchange, 200, "<html><body><h1>" + path + "</h1></body></html>");
		}
		else
		{
			reply(exchange, 404, "not found");
		}
	}
	
	private static void reply(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try(OutputStream output = exchange.getResponseBody())
		{
			output.write(bytes);
		}
	}
	
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("stand-in site on http://127.0.0.1:" + port + "/");
	}
}
