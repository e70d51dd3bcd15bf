/*
 * Opens a screen whose web view loads the address passed in the intent's "URL" extra.
 */
package ru.telvovio.app.ui.web;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import ru.telvovio.app.R;

public class WebActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout is set first so that findViewById can find the web view.
		setContentView(R.layout.activity_web);
		
		((WebView)findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("URL"));
	}
}
