/*
 * Sends a GET to the address and returns the whole body as UTF-8 text only for status 200; any
 * other status gives null, and the connection is always disconnected.
 */
package ru.telvovio.app.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiClient
{
	/**
	 * Requests the address and returns the body of a successful answer, null for any other.
	 */
	public static String send(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		
		try
		{
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			
			// Copies the stream in 4096-byte chunks until read reports -1 at the end of the
			// stream.
			for(int read; (read = input.read(buffer)) != -1; )
			{
				body.write(buffer, 0, read);
			}
			
			return body.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}
}
