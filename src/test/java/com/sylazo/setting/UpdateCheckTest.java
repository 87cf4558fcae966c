package com.sylazo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import stubs.StandIns;
import stubs.WebServer;

/**
 * The update check at start (J30): the market stand-in finds nothing, the app reads the market
 * page from the web server. The check runs at once here, so it is done before the login screen.
 */
public class UpdateCheckTest extends AppTestBase
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	WebServer _web = null;

	@Before
	public void freshProcess() throws Exception
	{
		// Runs AsyncTask work on the calling thread, so the check is finished when openLogin
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		forgetCheck();
	}

	@After
	public void restoreWeb() throws Exception
	{
		// Cleared again so this class's static state does not carry over into later tests.
		forgetCheck();
		if (_web != null) {
			_web.stop();
			_stubs._web.start(StandIns.WEB_PORT);
		}
	}

	/** A new process has fetched no page and raised no update flag. */
	static void forgetCheck() throws Exception
	{
		CSetting._chkVerData = "";
		// The flag is private and static, so it is reset by reflection with a null receiver.
		Field f = CSetting.class.getDeclaredField("_bUpdateVersion");
		f.setAccessible(true);
		f.setBoolean(null, false);
	}

	@Test
	public void newerVersionIsRecordedAndPromptedAtALaterStart() throws Exception
	{
		File page = new File(_tmp.getRoot(), "market/com.sylazo");
		page.getParentFile().mkdirs();
		// Copies the market page with its version changed from 1.0 to 9.9.9, so the page reports a
		// newer version.
		Files.write(page.toPath(), new String(Files.readAllBytes(new File("stubs/web/market/com.sylazo").toPath()),
				"UTF-8").replace("softwareVersion\">1.0<", "softwareVersion\">9.9.9<").getBytes("UTF-8"));
		// Only one server can hold the web port, so the shared one stops first.
		_stubs._web.stop();
		_web = new WebServer(_tmp.getRoot(), _stubs._members);
		_web.start(StandIns.WEB_PORT);

		openLogin();
		assertEquals("9.9.9", CSetting.getLcSetting_str(CSetting.LCKEY_MARKET_APP_VER_SAV, ""));
		// The first start only records the newer version; there is no prompt yet.
		assertNull(lastMessage());

		// a day later the app starts again
		long t = CSetting.getLcSetting_long(CSetting.LCKEY_MARKET_CHK_TIME_SAV, 0);
		// Moving the stored check time back 24 hours makes the next start count as a later day.
		CSetting.saveLcSetting_long(CSetting.LCKEY_MARKET_CHK_TIME_SAV, t - 24 * 3600 * 1000L);
		forgetCheck();
		openLogin();
		COroBaduk home = _home;
		assertEquals(str(R.string.MSG_VER_CHK), lastMessage());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the button click.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=com.sylazo", market.getDataString());
		assertTrue(home.isFinishing());
	}

	@Test
	public void sameVersionOnThePageGivesNoPrompt()
	{
		openLogin();
		assertTrue(CSetting._chkVerData.contains("softwareVersion"));
		// With the same version on the page, nothing is saved.
		assertEquals("", CSetting.getLcSetting_str(CSetting.LCKEY_MARKET_APP_VER_SAV, ""));
		assertNull(lastMessage());
	}

	@Test
	public void aPageCutOffIsFetchedAgainAtTheNextCheck() throws Exception
	{
		// the connection drops after the page's first lines
		_stubs._web.stop();
		// A bare socket on the web port reads the request headers up to the blank line, then sends
		// one chunk with no closing zero-size chunk and closes, so the client gets a cut-off page.
		try (ServerSocket ss = new ServerSocket(StandIns.WEB_PORT)) {
			Thread t = new Thread(() -> {
				try (Socket s = ss.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (in.readLine().length() > 0) {}
					String part = "<html>\n<head>\n<title>com.sylazo</title>\n";
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ Integer.toHexString(part.length()) + "\r\n" + part + "\r\n").getBytes("UTF-8"));
				} catch (IOException e) {
				}
			});
			t.start();
			openLogin();
			// Join makes sure the thread is done before the port goes back to the shared server.
			t.join();
		} finally {
			_stubs._web.start(StandIns.WEB_PORT);
		}

		// the same process checks again on a later day
		CSetting.saveLcSetting_str(CSetting.LCKEY_UPDATE_APP_ONEDAY_DATE_SAV, "");
		openLogin();
		// The full page is present now, so the cut-off page was not kept as the result.
		assertTrue(CSetting._chkVerData.contains("softwareVersion"));
	}
}
