package com.sylazo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.common.CVideo;
import com.sylazo.common.CVideoView;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** News (J29): the page comes from the stand-in web server; its video link opens the player. */
public class CNewsViewTest extends AppTestBase
{
	@Test
	public void newsLoadsItsPageAndAVideoLinkOpensThePlayer() throws Exception
	{
		COroBaduk home = loginGuest();
		home.findViewById(R.id.home_news).performClick();
		CNewsView news = follow(home, CNewsView.class);

		WebView web = (WebView) news.findViewById(R.id.web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(str(R.string.URL_NEWS), url);
		String page = read((HttpURLConnection) new URL(url).openConnection());
		Matcher m = Pattern.compile("href=\"([^\"]+\\.mp4)\"").matcher(page);
		assertTrue("video link in the news page", m.find());

		// a tap on a link: other pages stay in the web view, a video goes to the player
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, str(R.string.URL_GUIDE)));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1)));
		CVideoView player = follow(news, CVideoView.class);
		assertEquals(m.group(1), shadowOf((CVideo) player.findViewById(R.id.video)).getVideoURIString());
	}
}
