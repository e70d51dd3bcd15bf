/*
 * Robolectric tests of the call-back screen against a real HTTP server from Site, on the port that
 * UrlBuilder uses by default. They cover the phone field's mask and focus, a full number being
 * sent and the finish panel shown, a short number refused, a stopped server reported as a failure,
 * and the server's own replies through ApiClient.
 */
package ru.telvovio.app.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ru.telvovio.app.R;
import ru.telvovio.app.api.ApiClient;
import ru.telvovio.app.tools.MaskedEditText;
import ru.telvovio.app.tools.UrlBuilder;
import stubs.Site;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest
{
	private HttpServer site;
	private CallActivity activity;
	private MaskedEditText phone;
	
	@Before
	public void setUp() throws Exception
	{
		site = Site.start(8765);
		// numbers is static and outlives each test, so it is emptied to let every test see only
		// its own requests.
		Site.numbers.clear();
		// The request task runs at once on the test's thread; its result still comes through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		
		activity = Robolectric.buildActivity(CallActivity.class).setup().get();
		phone = activity.findViewById(R.id.phone);
	}
	
	@After
	public void tearDown()
	{
		// stop(0) frees the port at once, so the next test's setUp can bind it again.
		site.stop(0);
	}
	
	private void submit(String digits)
	{
		phone.setText(digits);
		activity.findViewById(R.id.call_btn).performClick();
		// Idling the main looper delivers the request task's result to the activity before the
		// asserts run.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void phoneFieldIsMaskedAndFocused()
	{
		// The mask has ten 9 slots with ')' and '-' literals, and the empty field shows X in every
		// slot.
		assertEquals("999)999-99-99", phone.getMask());
		assertEquals('X', phone.getPlaceholder());
		assertEquals("XXX)XXX-XX-XX", phone.getText().toString());
		assertEquals(InputType.TYPE_CLASS_PHONE, phone.getInputType());
		assertTrue(phone.hasFocus());
	}
	
	@Test
	public void tenDigitsSendRequestAndShowFinish()
	{
		InputMethodManager keyboard = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(phone, 0);
		
		submit("9161234567");
		
		assertEquals("916)123-45-67", phone.getText().toString());
		// The server records the number exactly as sent: the ten typed digits with an 8 in front.
		assertEquals("[89161234567]", Site.numbers.toString());
		// The keyboard shown above must be hidden by the submit.
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertEquals(View.GONE, activity.findViewById(R.id.phone_frame).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.finish_frame).getVisibility());
		
		activity.findViewById(R.id.finish_btn).performClick();
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void nineDigitsAreRefusedBeforeSending()
	{
		// Nine digits leave one slot empty, and the request is never made.
		submit("916123456");
		
		assertEquals("Введите корректный номер телефона", ShadowToast.getTextOfLatestToast());
		assertTrue(Site.numbers.isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_frame).getVisibility());
	}
	
	@Test
	public void siteDownShowsFailure()
	{
		// With the server stopped the connection fails, so the activity must report failure and
		// keep the finish panel hidden.
		site.stop(0);
		
		submit("9161234567");
		
		assertEquals("Не удалось отправить заявку", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.finish_frame).getVisibility());
	}
	
	@Test
	public void siteRefusesRequestWithoutNumberAndServesPages() throws Exception
	{
		// An empty phone gets status 400, which ApiClient turns into null.
		assertNull(ApiClient.send(UrlBuilder.buildApi("")));
		assertTrue(Site.numbers.isEmpty());
		assertTrue(ApiClient.send(UrlBuilder.build("mobile/about/contact/")).contains("/mobile/about/contact/"));
	}
}
