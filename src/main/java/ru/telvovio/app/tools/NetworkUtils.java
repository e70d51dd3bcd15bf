/*
 * Two unrelated static helpers over Android system services: a connectivity check and hiding the
 * soft keyboard.
 */
package ru.telvovio.app.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class NetworkUtils
{
	public static boolean isOnline(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		
		// With no active network the call gives null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
	
	public static void hideKeyboard(View view)
	{
		InputMethodManager manager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Flags 0 hide the keyboard even if it was shown explicitly.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
