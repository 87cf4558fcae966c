/*
 * Drives the settings screen through its expandable list with Robolectric: at finds a row's packed
 * position by its key, row builds that row's view from the adapter, and tap and checked act on or
 * read that view. The tests check that the check rows save their values and survive a restart,
 * that the invitation row changes the game server's flag and whether calls arrive, that the
 * auto-time picker's result is shown and saved, that member info differs for members and guests,
 * and that help loads the guide page.
 */
package com.sylazo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.Peer;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.common.CUserMgr;
import com.sylazo.lobby.CGameRule;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import stubs.GameServer;

/** Settings (J25), auto-replay speed (J26), member info (J27) and help (J28) from the home screen. */
public class CSettingTest extends AppTestBase
{
	@Test
	public void checkRowsSaveTheirValuesTellTheServerAndSurviveARestart()
	{
		CSetting s = openSetting(loginMember("kim", "1111"));
		// Keys 1 to 7 are the check rows; each starts checked and one tap clears it.
		for (int key = 1; key <= 7; key++) {
			assertTrue(checked(s, key));
			tap(s, key);
			assertFalse(checked(s, key));
		}
		assertFalse(CSetting.isSound2());
		assertFalse(CSetting.isInvite());
		assertFalse(CSetting.isSave1());
		assertFalse(CSetting.isSave2());
		assertFalse(CSetting.isRsvStone());
		assertFalse(CSetting.isShowChatMsg());
		assertFalse(CSetting.isZoomIn());
		// Polls until the game server has 1 for kind 26010 from kim.
		pumpUntil("invitation flag at the game server", () -> gameReceived("kim", 26010) == 1);

		// the app starts again: the root reloads the saved values, the screen shows them
		CSetting._st_sound = CSetting._st_invite = CSetting._st_save1 = CSetting._st_save2 = true;
		CSetting._st_rsv_stone = CSetting._st_show_chatmsg = CSetting._st_zoomin = true;
		// The statics were forced back to true above, so rows that still show unchecked prove the
		// values were reloaded from storage, not kept in memory.
		s = openSetting(startHome());
		for (int key = 1; key <= 7; key++)
			assertFalse(checked(s, key));
	}

	@Test
	public void withInvitationsOffNoCallArrives() throws Exception
	{
		Peer park = Peer.login("park");
		CSetting s = openSetting(loginMember("kim", "1111"));
		// Park must already be in the user list before the test goes on.
		pumpUntil("park in the user list", () -> CUserMgr.getInstance().lookup(park._iuid) != null);
		tap(s, 2);
		// The helper reads the server's _open field; one tap is expected to make it 5, the next
		// tap 0.
		pumpUntil("invitations off at the game server", () -> inviteFlag("kim") == 5);
		park.call(CMyInfo._IUID);
		// Gives the call 300 ms to arrive; a null next activity then shows that no rule screen was
		// opened.
		pump(300);
		assertNull(shadowOf(s).getNextStartedActivity());

		tap(s, 2);
		pumpUntil("invitations on at the game server", () -> inviteFlag("kim") == 0);
		park.call(CMyInfo._IUID);
		// Peek leaves the intent queued, so the next line can pop it and check its class.
		pumpUntil("the call's rule screen", () -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(CGameRule.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoTimePickReturnsIsSavedAndDrivesAutoPlay()
	{
		CSetting s = openSetting(loginGuest());
		tap(s, 8);
		// Peek keeps the request intent so it can be handed back with receiveResult below.
		Intent req = shadowOf(s).peekNextStartedActivity();
		assertEquals(2, req.getIntExtra("auto_time", 0));
		CAutoTimeView v = follow(s, CAutoTimeView.class);

		clickRow((ListView) v._list.getChildAt(0), 4);
		assertTrue(v.isFinishing());
		// Robolectric does not return results by itself; this passes the picker's result code and
		// intent back to the settings screen.
		shadowOf(s).receiveResult(req, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertEquals(s, back());
		assertEquals("5" + str(R.string.RUL_TICKT_0),
				((TextView) row(s, 8).findViewById(R.id.csetting_right)).getText().toString());

		// Resetting the static to 2 and restarting shows that the 5 came from storage; the
		// millisecond value is seconds × 1000, so 5 gives 5000.
		CSetting._st_autoTime = 2;
		startHome();
		assertEquals(5, CSetting.getAutoTime());
		assertEquals(5000, CSetting.getAutoTimeMilliSecond());
	}

	@Test
	public void memberInfoShowsKindLevelAndPaidUntil()
	{
		makePaid("kim");
		CSetting s = openSetting(loginMember("kim", "1111"));
		tap(s, 10);
		CUserInfoView v = follow(s, CUserInfoView.class);

		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		// Calendar.MONTH counts from 0, hence the +1; there is no zero padding, so month 3 and day
		// 7 appear as 3 and 7.
		String paid = c.get(Calendar.YEAR) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH);
		assertEquals("정회원", value(v, 3));
		// Rows 2, 3 and 4 of the member info hold the level, the kind and the paid-until date.
		assertEquals(CMyInfo.getMyLevel(), value(v, 2));
		assertEquals(paid, value(v, 4));
	}

	@Test
	public void guestGetsTheMessageInsteadOfMemberInfo()
	{
		CSetting s = openSetting(loginGuest());
		tap(s, 10);
		assertEquals(str(R.string.MSG_GUEST_NOACC), lastMessage());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void helpLoadsTheGuideFromTheWebServer() throws Exception
	{
		CSetting s = openSetting(loginGuest());
		tap(s, 11);
		CHelpView h = follow(s, CHelpView.class);

		String url = shadowOf((WebView) h.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals(str(R.string.URL_GUIDE), url);
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	//--------------------------------------------------------------------------------------------
	/** The game server's invitation flag of user name (0 = open). */
	int inviteFlag(String name)
	{
		return ((GameServer.User) gameConn(name)._user)._open;
	}

	/** Opens the settings from the home screen. */
	CSetting openSetting(COroBaduk home)
	{
		home.findViewById(R.id.home_setting).performClick();
		return follow(home, CSetting.class);
	}

	static ExpandableListView rows(CSetting s)
	{
		// The list's first child is the ExpandableListView that holds all the settings rows.
		return (ExpandableListView) s._list.getChildAt(0);
	}

	/** Packed position of the row of key. */
	static long at(CSetting s, int key)
	{
		ExpandableListAdapter a = rows(s).getExpandableListAdapter();
		// Scans every child of every group; the packed position encodes both the group index and
		// the child index.
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (((CSettingList.ListItem) a.getChild(g, c)).nKey == key)
					return ExpandableListView.getPackedPositionForChild(g, c);
		// fail throws, so the return only satisfies Java's rule that every path returns a value.
		fail("no row " + key);
		return 0;
	}

	/** The row of key as the list makes it. */
	static View row(CSetting s, int key)
	{
		long p = at(s, key);
		// Builds a new view with no view to reuse, so what it shows comes from the adapter's
		// current data, not from a view on the screen.
		return rows(s).getExpandableListAdapter().getChildView(ExpandableListView.getPackedPositionGroup(p),
				ExpandableListView.getPackedPositionChild(p), false, null, rows(s));
	}

	/** Taps row key: its check box on a check row, the row itself otherwise. */
	static void tap(CSetting s, int key)
	{
		View v = row(s, key);
		CheckBox chk = (CheckBox) v.findViewById(R.id.csetting_chk);
		// Check rows show their box; other rows hide it, so for those the tap goes through
		// performItemClick at the row's flat position.
		if (chk.getVisibility() == View.VISIBLE)
			chk.performClick();
		else {
			int pos = rows(s).getFlatListPosition(at(s, key));
			rows(s).performItemClick(v, pos, rows(s).getItemIdAtPosition(pos));
		}
	}

	static boolean checked(CSetting s, int key)
	{
		return ((CheckBox) row(s, key).findViewById(R.id.csetting_chk)).isChecked();
	}

	/** Value shown in row i of the member info. */
	static String value(Activity v, int i)
	{
		ViewGroup row = (ViewGroup) ((ViewGroup) v.findViewById(R.id.cuserinfoview_rows)).getChildAt(i);
		return ((TextView) row.getChildAt(1)).getText().toString();
	}
}
