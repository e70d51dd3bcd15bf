/*
 * Hosts the main screen: a toolbar with a navigation drawer and a WebView showing the site's
 * mobile page. onCreate sets the layout first, then sets up the drawer and the WebView, since both
 * look up views in that layout. Drawer items and options-menu items lead to the same targets:
 * about, contacts and evaluate pages open in WebActivity through the "URL" extra, and the phone
 * item opens CallActivity. Links tapped inside the WebView go through ExternalLinkClient, which
 * passes tel: and mailto: links to other apps and loads every other link in place.
 */
package ru.telvovio.app.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ru.telvovio.app.R;
import ru.telvovio.app.tools.NetworkUtils;
import ru.telvovio.app.tools.UrlBuilder;
import ru.telvovio.app.ui.phone.CallActivity;
import ru.telvovio.app.ui.web.WebActivity;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
	private void openUrl(String url)
	{
		Intent intent = new Intent(this, WebActivity.class);
		
		intent.putExtra("URL", url);
		
		startActivity(intent);
	}

	private void setupDrawer()
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.app_name));

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
	}
	
	/**
	 * The page is loaded only when NetworkUtils reports a connection; otherwise a short toast is
	 * shown and the WebView stays blank. Any exception during setup is logged and does not stop
	 * the activity.
	 */
	private void setupWebView()
	{
		WebView webView = findViewById(R.id.webview);

		try
		{
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			// API 19 and above render the WebView on a hardware layer; older versions use a
			// software layer.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				// API-19 = KitKat
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
			else
			{
				// API-18 and lower
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);

			if(NetworkUtils.isOnline(this))
			{
				WebViewClient externalClient = new ExternalLinkClient();
				webView.setWebViewClient(externalClient);

				webView.loadUrl(UrlBuilder.build("mobile/"));
			}
			else
			{
				Toast.makeText(this, "Проверьте интернет соединение", Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception e)
		{
			Log.e("MAIN", e.toString());
		}
	}
	
	private void openCallScreen()
	{
		Intent intent = new Intent(this, CallActivity.class);
		
		startActivity(intent);
	}
	
	/**
	 * Back first closes an open drawer and only leaves the screen when the drawer is already
	 * closed.
	 */
	@Override
	public void onBackPressed()
	{
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		
		if(drawer.isDrawerOpen(GravityCompat.START))
		{
			drawer.closeDrawer(GravityCompat.START);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		setupDrawer();
		setupWebView();
	}

	/**
	 * The drawer's menu resource is also used for the options menu, which is why
	 * onOptionsItemSelected handles the same item ids.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if(id == R.id.nav_about)
		{
			openUrl(UrlBuilder.build("mobile/about/"));
		}
		else if(id == R.id.nav_contacts)
		{
			openUrl(UrlBuilder.build("mobile/about/contact/"));
		}
		else if(id == R.id.nav_phone)
		{
			openCallScreen();
		}
		else if(id == R.id.nav_sell)
		{
			openUrl(UrlBuilder.build("mobile/evaluate/"));
		}
		
		// The drawer is closed after any item, including ids not handled above.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if(id == R.id.nav_about)
		{
			openUrl(UrlBuilder.build("mobile/about/"));
		}
		else if(id == R.id.nav_contacts)
		{
			openUrl(UrlBuilder.build("mobile/about/contact/"));
		}
		else if(id == R.id.nav_phone)
		{
			openCallScreen();
		}
		else if(id == R.id.nav_sell)
		{
			openUrl(UrlBuilder.build("mobile/evaluate/"));
		}
		else
		{
			// Ids that are not drawer items go to the default handling, so the toggle and other
			// standard items still work.
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	// Handling link tap events {
	
	private class ExternalLinkClient extends WebViewClient
	{
		/**
		 * Returning true in every case means the WebView never loads a URL by itself; this method
		 * decides each time. If no app can handle a tel: or mailto: intent, the error is only
		 * logged.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if(url.startsWith("tel:"))
			{
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					Log.e("MAIN", e.toString());
				}
			}
			else if(url.startsWith("mailto:"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try
				{
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					Log.e("MAIN", e.toString());
				}
			}
			else
			{
				view.loadUrl(url);
			}

			return true;
		}
	}
	
	// }
}
