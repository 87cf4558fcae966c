/*
 * Opens the published-record page of division 1 from the home screen, reads the .sgf links from
 * the page the WebView loaded, and passes one link to the WebView client as a tap would. For a
 * paid member the app takes the link, downloads the record and starts the board screen. For an
 * unpaid member it refuses the link with a no-access message and starts nothing.
 */
package com.sylazo.gibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sylazo.R;

import org.junit.Test;

import java.util.List;

/** Published records (J18): categories, the web list of a division, a record link opening the board. */
public class CGiboViewTest extends GiboTestBase
{
	@Test
	public void paidMemberOpensAPublishedRecordOnTheBoard() throws Exception
	{
		makePaid("kim");
		loginMember("kim", "1111");
		CGiboView view = openDivision1();
		// The page URL is the URL_GIBOVIEW string with the division number appended.
		assertEquals(str(R.string.URL_GIBOVIEW) + "1", shadowOf(view._web).getLastLoadedUrl());
		List<String> links = recordLinks(view._web);
		assertEquals(2, links.size());

		assertTrue(tapLink(view, links.get(0)));
		// The board starts only after the download, so the test pumps until that activity is
		// queued.
		pumpUntil("record downloaded", () -> shadowOf(view).peekNextStartedActivity() != null);
		CGiboBoard board = follow(view, CGiboBoard.class);
		assertEquals(0, board._gtype);
		assertEquals(24, board._board.getMaxSeqNo());
		// A freshly opened record shows move 1, not move 0.
		assertEquals(1, board._board.getSeqNo());
		assertEquals(19, board._board.getBoardSize());
		assertEquals("제1회 가상배 결승 1국", board._cgibo._TE);
		assertEquals("김도윤", board._cgibo._PB);
		assertEquals("8단", board._cgibo._WR);
		assertEquals("흑 불계승", board._cgibo._RE);
	}

	@Test
	public void unpaidMemberGetsTheMessageAndNoRecordIsFetched() throws Exception
	{
		loginMember("kim", "1111");
		CGiboView view = openDivision1();
		String link = recordLinks(view._web).get(0);

		assertFalse(tapLink(view, link));
		assertEquals(str(R.string.MSG_NO_ACCESS), lastMessage());
		// The pump gives any download time to finish, so the null check shows that no board was
		// started.
		pump(300);
		assertNull(shadowOf(view).getNextStartedActivity());
	}
}
