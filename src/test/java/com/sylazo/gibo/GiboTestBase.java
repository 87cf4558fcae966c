package com.sylazo.gibo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.AppTestBase;
import com.sylazo.R;
import com.sylazo.base.CGibo;
import com.sylazo.common.CBoard;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared steps of the record tests: the published records from the home screen and the texts of
 * list rows.
 */
public abstract class GiboTestBase extends AppTestBase
{
	/** Home "records" button, then the first category (div 1). */
	protected CGiboView openDivision1()
	{
		_home.findViewById(R.id.home_gibo).performClick();
		CGiboCategory cat = follow(_home, CGiboCategory.class);
		assertEquals(3, cat._list.getCount());
		clickRow(cat._list.getListView(), 0);
		return follow(cat, CGiboView.class);
	}

	/** Absolute .sgf links of the page the screen loaded, read from the stand-in web server. */
	protected static List<String> recordLinks(WebView web) throws IOException
	{
		URL page = new URL(shadowOf(web).getLastLoadedUrl());
		String html;
		try (InputStream in = page.openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> links = new ArrayList<String>();
		Matcher m = Pattern.compile("href=\"([^\"]+\\.sgf)\"").matcher(html);
		while (m.find())
			links.add(new URL(page, m.group(1)).toString());
		return links;
	}

	/** Taps link on the records page as the WebView hands it over; true when the app took it. */
	protected boolean tapLink(CGiboView view, String link)
	{
		return shadowOf(view._web).getWebViewClient().shouldOverrideUrlLoading(view._web, link);
	}

	/** Opens the published record link (0 = 24 moves with a capture, 1 = 14 with passes); the member must be paid. */
	protected CGiboBoard openWebRecord(int link) throws IOException
	{
		CGiboView view = openDivision1();
		tapLink(view, recordLinks(view._web).get(link));
		pumpUntil("record downloaded", () -> shadowOf(view).peekNextStartedActivity() != null);
		return follow(view, CGiboBoard.class);
	}

	/** The board of a record screen (for the tests of other packages). */
	protected static CBoard boardOf(CGiboBoard b)
	{
		return b._board;
	}

	/** The header of the record a screen shows. */
	protected static CGibo giboOf(CGiboBoard b)
	{
		return b._cgibo;
	}

	/** The last image button under v (a title bar's right button), or null. */
	protected static ImageButton lastImageButton(View v)
	{
		List<ImageButton> l = all(v, ImageButton.class);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** Texts of the views of list row position, joined by "|". */
	protected static String rowText(ListView lv, int position)
	{
		StringBuilder sb = new StringBuilder();
		for (TextView t : all(lv.getAdapter().getView(position, null, lv), TextView.class))
			if (t.getVisibility() == View.VISIBLE) sb.append(t.getText()).append('|');
		return sb.toString();
	}
}
