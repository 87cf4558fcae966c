package com.sylazo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.Peer;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.games.CWatchBoard;
import com.sylazo.network.Protocol;

import org.junit.Test;

/**
 * Player search (J23), opened from the settings: online users and the players of running games
 * (as the games list loaded them), against the stand-in game server with test peers.
 */
public class CSearchViewTest extends AppTestBase
{
	/**
	 * Puts a game in slot on the server (kang's language has no flag image), logs kim in and
	 * opens the search.
	 */
	CSearchView openSearch(int slot)
	{
		Protocol.TMODSRec g = new Protocol.TMODSRec();
		g.SlotN = (char) slot;
		g.GameN = 3;
		g.BLang = 1;
		g.WLang = 0;
		g.BGlvl = 33;
		g.WGlvl = 30;
		g.BName = g.BNick = "choi";
		g.WName = g.WNick = "kang";
		_stubs._game._games.add(g);

		return openSearch(loginMember("kim", "1111"));
	}

	void search(CSearchView sv, String key)
	{
		sv._searchBar.getEditText().setText(key);
		assertTrue(clickText(sv._searchBar, str(R.string.H_SEARCH2)));
	}

	/** Rows as "key/type" */
	static String rows(CSearchView sv)
	{
		String s = "";
		for (int i = 0; i < sv._list.getCount(); i++) {
			CSearchViewList.ListItem it = (CSearchViewList.ListItem) sv._list.getIndexItem(i);
			s += it.nKey + "/" + it.type + " ";
		}
		return s.trim();
	}

	/** Taps row pos twice: the first tap selects it, the second acts on it. */
	void choose(CSearchView sv, int pos)
	{
		ListView lv = (ListView) sv._list.getChildAt(0);
		clickRow(lv, pos);
		clickRow(lv, pos);
	}

	@Test
	public void findsUsersAndPlayersOfGamesInvitesAndWatches() throws Exception
	{
		Peer choi = Peer.login("choi");
		CSearchView sv = openSearch(7);

		search(sv, "ch");
		assertEquals(choi._iuid + "/1 7/2", rows(sv));
		ListView lv = (ListView) sv._list.getChildAt(0);
		View row = lv.getAdapter().getView(0, null, lv);
		assertNotNull(row.findViewById(R.id.csearchview_flag).getBackground());

		choose(sv, 0);
		Protocol.TCallPacket cp = new Protocol.TCallPacket();
		cp.unpack(choi.waitFor(31010));
		assertEquals(CMyInfo._IUID, cp.CUID);
		assertEquals(choi._iuid, cp.TUID);
		assertTrue(lastMessage().startsWith("choi" + str(R.string.MSG_TO)));

		search(sv, "ka");
		assertEquals("7/2", rows(sv));
		// kang's row drawn into choi's old row shows no flag
		assertNull(lv.getAdapter().getView(0, row, lv).findViewById(R.id.csearchview_flag).getBackground());
		choose(sv, 0);
		Intent it = shadowOf(sv).getNextStartedActivity();
		assertEquals(CWatchBoard.class.getName(), it.getComponent().getClassName());
		assertEquals(7, it.getIntExtra("SlotN", 0));
		assertEquals("kang", it.getStringExtra("WName"));
		// CWatchBoard shows these names once the game header comes (names by language when empty)
		assertNotNull(it.getStringExtra("BViewName"));
		assertNotNull(it.getStringExtra("WViewName"));
	}

	@Test
	public void searchIsCaseSensitiveSkipsMeAndClosedUsersDoNotAct() throws Exception
	{
		Peer park = Peer.login("park");
		park.setInvite(false);
		park.sync();
		CSearchView sv = openSearch(park._iuid);

		search(sv, "Park");
		assertEquals("", rows(sv));
		assertEquals(str(R.string.MSG_NOTFOUND_USER), lastMessage());

		search(sv, "k");
		assertEquals(park._iuid + "/0 " + park._iuid + "/2", rows(sv));
		// the game's row first: the closed user of the same number does not open it
		clickRow((ListView) sv._list.getChildAt(0), 1);
		choose(sv, 0);
		pump(300);
		assertNull(park.take(31010));
		assertFalse(shadowOf(sv).peekNextStartedActivity() != null);
	}
}
