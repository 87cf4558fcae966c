package com.sylazo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sylazo.AppTestBase;
import com.sylazo.R;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Registration (J05): CRegMember loads the registration page. */
public class RegMemberTest extends AppTestBase
{
	@Test
	public void registerOpensTheRegistrationPage() throws Exception
	{
		CLogin login = openLogin();
		login.findViewById(R.id.btn_register).performClick();
		CRegMember reg = follow(login, CRegMember.class);

		String url = shadowOf((WebView) reg.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(str(R.string.URL_REG_MEMBER), url);

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<form"));
		}
	}
}
