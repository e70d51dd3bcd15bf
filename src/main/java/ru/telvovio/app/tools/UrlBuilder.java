/*
 * Builds site addresses by appending a path to a base that is read once, when the class loads.
 */
package ru.telvovio.app.tools;

public class UrlBuilder
{
	/**
	 * The site's address, ending with a slash. The system property "site.url" sets it; by default it
	 * is the stand-in site of stubs/ on this machine.
	 */
	private static final String SITE_URL = System.getProperty("site.url", "http://127.0.0.1:8765/");
	
	public static String build(String path)
	{
		return SITE_URL + path;
	}
	
	public static String buildApi(String phone)
	{
		// An empty phone gives a query of just "phone=".
		return build("api/callback/?phone=" + phone);
	}
}
