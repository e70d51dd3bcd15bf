/*
 * Robolectric tests of the launcher and web screens: the launch intent must resolve to
 * MainActivity, and the mobile page loads only when a network is connected. Tel: and mailto: links
 * leave the page for other apps while site links load in place, each drawer and options-menu item
 * opens its screen with the matching address, and Back first closes an open drawer. Every test
 * builds a fresh activity.
 */
package ru.telvovio.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.telvovio.app.R;
import ru.telvovio.app.tools.UrlBuilder;
import ru.telvovio.app.ui.phone.CallActivity;
import ru.telvovio.app.ui.web.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The launcher intent is resolved through the package manager, so the test also fails if the
	 * manifest stops pointing the launcher at MainActivity; setup() drives the activity through to
	 * resume.
	 */
	private MainActivity start()
	{
		Application application = RuntimeEnvironment.getApplication();
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}
	
	private static void assertOpened(MainActivity activity, Class<?> screen, String path)
	{
		// getNextStartedActivity takes the oldest started intent off the queue, so successive
		// calls check screens in order; with none started it gives null and getComponent throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// A null path stands for a screen opened with no address, whose intent must then carry no
		// URL extra.
		assertEquals(path == null ? null : UrlBuilder.build(path), intent.getStringExtra("URL"));
	}
	
	/**
	 * Lets the drawer's slide run to its end: Robolectric draws no frames, so the scroll is stepped
	 * by hand once the animation's time has passed.
	 */
	private static void settle(DrawerLayout drawer)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void launcherStartsWithToolbarAsActionBar()
	{
		MainActivity activity = start();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		
		assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
		assertNotNull(toolbar.getNavigationIcon());
	}
	
	@Test
	public void onlineLoadsMobilePage()
	{
		WebView webView = start().findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		
		// The expected address is written out in full, so this holds only while site.url is unset.
		assertEquals("http://127.0.0.1:8765/mobile/", shadowOf(webView).getLastLoadedUrl());
		assertNotNull(shadowOf(webView).getWebViewClient());
		assertTrue(settings.getJavaScriptEnabled());
		assertFalse(settings.supportZoom());
		assertFalse(settings.getBuiltInZoomControls());
		assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
	}
	
	@Test
	public void offlineShowsToastAndLoadsNothing()
	{
		ConnectivityManager manager = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network state is set before start() so that the activity sees it from its first
		// create.
		shadowOf(manager).setActiveNetworkInfo(null);
		
		WebView webView = start().findViewById(R.id.webview);
		
		assertEquals("Проверьте интернет соединение", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(webView).getLastLoadedUrl());
	}
	
	@Test
	public void linksDialMailOrLoadInPlace()
	{
		MainActivity activity = start();
		WebView webView = activity.findViewById(R.id.webview);
		
		// true means the client kept the link from the web view and turned it into a dial intent.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+74950000000"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+74950000000", dial.getDataString());
		
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@example.org");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:info@example.org", mail.getDataString());
		
		// A site address loads in the same web view and starts no activity, which the null next
		// intent proves.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, UrlBuilder.build("mobile/about/"));
		assertEquals(UrlBuilder.build("mobile/about/"), shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
		
		// A phone with no dialer or mail app: the tap is kept by the page and the app stays up.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checks on, Robolectric throws when an intent resolves to nothing; the true
		// results show that the client catches this and still consumes the link.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+74950000000"));
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@example.org"));
	}
	
	@Test
	public void drawerAndOptionsMenuOpenScreens()
	{
		MainActivity activity = start();
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		NavigationView navigation = activity.findViewById(R.id.nav_view);
		// items and paths run in parallel; nav_phone has no path because it opens CallActivity
		// with no URL extra.
		int[] items = {R.id.nav_about, R.id.nav_contacts, R.id.nav_sell, R.id.nav_phone};
		String[] paths = {"mobile/about/", "mobile/about/contact/", "mobile/evaluate/", null};
		
		for(int i = 0; i < items.length; i++)
		{
			Class<?> screen = paths[i] == null ? CallActivity.class : WebActivity.class;
			
			// false opens the drawer without animation, but closing still animates, which is why
			// settle runs before the check.
			drawer.openDrawer(GravityCompat.START, false);
			navigation.getMenu().performIdentifierAction(items[i], 0);
			assertOpened(activity, screen, paths[i]);
			settle(drawer);
			assertFalse(drawer.isDrawerOpen(GravityCompat.START));
			
			// The same ids also serve as options-menu items; clickMenuItem reports whether the
			// activity handled the item.
			assertTrue(shadowOf(activity).clickMenuItem(items[i]));
			assertOpened(activity, screen, paths[i]);
		}
		
		assertFalse(shadowOf(activity).clickMenuItem(R.id.webview));
	}
	
	@Test
	public void backClosesOpenDrawerElseLeaves()
	{
		MainActivity activity = start();
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		
		drawer.openDrawer(GravityCompat.START, false);
		// The first Back only starts closing the drawer, and settle finishes the slide; the
		// activity keeps running.
		activity.onBackPressed();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertFalse(activity.isFinishing());
		
		// With the drawer closed, Back falls through to the default and finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void webScreenLoadsGivenAddress()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("URL", UrlBuilder.build("mobile/evaluate/"));
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		
		assertEquals(UrlBuilder.build("mobile/evaluate/"), shadowOf((WebView)activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
