/*
 * Follows registration from the login screen. The web view of CRegMember only records the URL it
 * loaded, so submit fetches that page and posts its form the way a browser would. The test signs
 * up a new member, gets refusals for a taken id and for empty fields, then logs in with the new
 * account, whose nickname comes from the signup.
 */
package com.sylazo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.sylazo.AppTestBase;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registration (J05): CRegMember loads the registration page, whose form signs up a member. */
public class RegMemberTest extends AppTestBase
{
	@Test
	public void signingUpOnTheRegistrationPageMakesAMemberWhoLogsIn() throws Exception
	{
		CLogin login = openLogin();
		login.findViewById(R.id.btn_register).performClick();
		CRegMember reg = follow(login, CRegMember.class);
		String url = shadowOf((WebView) reg.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(str(R.string.URL_REG_MEMBER), url);

		assertTrue(submit(url, "newbie", "5555", "새내기").contains("가입되었습니다"));
		assertTrue(submit(url, "kim", "5555", "새내기").contains("이미 사용 중인 아이디"));
		// The refused signup left the existing member's password unchanged.
		assertEquals("1111", _stubs._members.get("kim")._pwd);
		assertTrue(submit(url, "", "5555", "새내기").contains("모두 입력하세요"));
		reg.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		back();

		typeAndLogin(login, "newbie", "5555");
		// This is a first login, so the level dialog appears; by then the DB info already holds
		// the nick given at signup.
		pumpUntil("level choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		assertEquals("새내기", CMyInfo._dbi.Nick);
	}

	/** Fills the fields of the form on the page at url, in its order, and posts it as a browser does. */
	static String submit(String url, String... values) throws Exception
	{
		String page = read((HttpURLConnection) new URL(url).openConnection());
		Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
		assertTrue(action.find());
		// Text and password inputs are matched in page order, and the i-th value goes to the i-th
		// field. The assertTrue fails when the form has fewer fields than values. For example, the
		// values newbie, 5555 and a nick make three name=value pairs.
		Matcher field = Pattern.compile("<input type=\"(?:text|password)\" name=\"(\\w+)\"").matcher(page);
		StringBuilder body = new StringBuilder();
		for (String v : values) {
			assertTrue(field.find());
			// The ampersand goes only between pairs, and each value is URL-encoded as UTF-8 so the
			// nick arrives intact.
			body.append(body.length() > 0 ? "&" : "").append(field.group(1)).append('=').append(URLEncoder.encode(v, "UTF-8"));
		}
		// The action is resolved against the page's URL, so a relative action posts back to the
		// same host.
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(url), action.group(1)).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return read(c);
	}
}
