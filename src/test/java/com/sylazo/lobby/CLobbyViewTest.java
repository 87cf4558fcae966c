/*
 * Drives the lobby screen with the member logged in and other users on the game server as peers or
 * guests. groups shows the expandable list as each group's name followed by its row keys. tapUser
 * finds a row by key and clicks its flat position. The tests cover grouping by level, the jump
 * button, the own-info screen, invitations sent, refused and blocked, and a call from a peer
 * opening the rule screen. The member's own row has key -1.
 */
package com.sylazo.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.Peer;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.common.CGameInfoView;
import com.sylazo.common.CUserMgr;
import com.sylazo.network.Protocol;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The lobby (J08): users grouped by level, the level jump, one's own info (J24), invitations both
 * ways, against the stand-in game server with a test peer as the other player.
 */
public class CLobbyViewTest extends AppTestBase
{
	/** Opens the lobby from home and waits for its list. */
	CLobbyView openLobby(COroBaduk home)
	{
		home.findViewById(R.id.home_lobby).performClick();
		CLobbyView lobby = follow(home, CLobbyView.class);
		// The user list loaded at login may still be on its way.
		pumpUntil("lobby list", () -> listOf(lobby._list).getExpandableListAdapter() != null);
		return lobby;
	}

	static ExpandableListView listOf(CLobbyList l)
	{
		// The expandable list is the first child of CLobbyList.
		return (ExpandableListView) l.getChildAt(0);
	}

	/** Shown groups, each as "name:row keys" */
	static List<String> groups(CLobbyList l)
	{
		ExpandableListAdapter a = listOf(l).getExpandableListAdapter();
		List<String> r = new ArrayList<String>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Builds the group label followed by each child's nKey, so a group holding one user
			// reads as its label, a colon and one key.
			String s = a.getGroup(g) + ":";
			for (int c = 0; c < a.getChildrenCount(g); c++)
				s += ((CLobbyList.ListItem) a.getChild(g, c)).nKey + " ";
			// trim drops the trailing space; an empty group would read as its label and a colon
			// alone.
			r.add(s.trim());
		}
		return r;
	}

	/** Taps the row of user key (the first such row). */
	void tapUser(CLobbyList l, int key)
	{
		ExpandableListView lv = listOf(l);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (((CLobbyList.ListItem) a.getChild(g, c)).nKey == key) {
					// Turns the group and child index into the flat position clickRow expects,
					// which counts the group headers and rows above.
					clickRow(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
					return;
				}
		// Fails the test when no row has the key, rather than silently tapping nothing.
		throw new AssertionError("no row for " + key);
	}

	@Test
	public void usersAreGroupedByLevelAndTheButtonJumpsToMine() throws Exception
	{
		Peer park = Peer.login("park");
		Peer choi = Peer.login("choi");
		// Eight guests, two peers and the member give the total of 11 shown in the subtitle.
		for (int i = 0; i < 8; i++) Peer.guest();
		COroBaduk home = loginMember("kim", "1111");
		CLobbyView lobby = openLobby(home);

		assertEquals("[ " + str(R.string.L_TOTAL) + ": 11 ]", lobby._titleBar.getSubTitle());
		List<String> g = groups(lobby._list);
		// The member's row appears twice: under ME and under its own level group, 10K.
		assertEquals("ME:-1", g.get(0));
		assertEquals("3D:" + park._iuid, g.get(1));
		assertEquals("1D:" + choi._iuid, g.get(2));
		assertEquals("10K:-1", g.get(3));
		// Guests fall in the 25K group, in an order the test does not fix.
		assertTrue(g.get(4).startsWith("25K:"));

		ExpandableListView lv = listOf(lobby._list);
		// Counting each group's header and single row, ME, 3D and 1D fill flat positions 0 to 5,
		// so the jump puts the 10K group at position 6. The label then switches to the other
		// action.
		lobby._titleBar.getRightBtn().performClick();
		// The scroll is posted, so the looper is idled before the position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(str(R.string.L_TOTAL), lobby._titleBar.getRightBtn().getText().toString());
		assertEquals(6, lv.getFirstVisiblePosition());

		lobby._titleBar.getRightBtn().performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(str(R.string.L_EQUAL), lobby._titleBar.getRightBtn().getText().toString());
		assertEquals(0, lv.getFirstVisiblePosition());

		// A 3D user with language 0 has no flag: the row recycled from park's shows none.
		Protocol.TMODURec rc = new Protocol.TMODURec();
		// Glvl 35 is the level the invite test shows for the peer in the 3D group, so this user
		// joins that group with language left at 0.
		rc.IUID = 999;
		rc.Glvl = 35;
		rc.Name = "lee";
		CUserMgr.getInstance().add(rc);
		// Reloading puts the new user second in the 3D group.
		lobby.loadData();
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		View row = a.getChildView(1, 0, false, null, lv);
		assertNotNull(row.findViewById(R.id.lobbyview_flag).getBackground());
		// Passing the first row as convertView makes the adapter reuse it, so a flag left over
		// from the peer's row would show up here.
		row = a.getChildView(1, 1, false, row, lv);
		assertNull(row.findViewById(R.id.lobbyview_flag).getBackground());
	}

	@Test
	public void ownRowOpensMyInfo()
	{
		COroBaduk home = loginMember("kim", "1111");
		CLobbyView lobby = openLobby(home);

		tapUser(lobby._list, -1);
		Intent it = shadowOf(lobby).getNextStartedActivity();
		// The own-info call passes callid 0; a record screen passes 1.
		assertEquals(0, it.getIntExtra("callid", -1));
		CGameInfoView info = followIntent(CGameInfoView.class, it);
		// Idles so the info list is filled before its texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		String rows = texts(info._list);
		// Each value is matched between newlines, so it must be a whole line of a row, not part of
		// a longer text.
		assertTrue(rows, rows.contains("\nkim\n"));
		assertTrue(rows, rows.contains("\n김바둑\n"));
		assertTrue(rows, rows.contains("\n" + CUtils.glvl2str(10) + "\n"));
		assertTrue(rows, rows.contains("\n" + str(R.string.UK_MEMBER_FREE) + "\n"));
		assertTrue(rows, rows.contains("\n12" + str(R.string.MSG_WIN) + " 8" + str(R.string.MSG_LOSE) + "\n"));
	}

	@Test
	public void tappingAUserInvitesHim() throws Exception
	{
		Peer park = Peer.login("park");
		COroBaduk home = loginMember("kim", "1111");
		CLobbyView lobby = openLobby(home);

		tapUser(lobby._list, park._iuid);

		Protocol.TCallPacket cp = new Protocol.TCallPacket();
		// The peer must receive packet 31010 with this member as caller and itself as target.
		cp.unpack(park.waitFor(31010));
		assertEquals(CMyInfo._IUID, cp.CUID);
		assertEquals(park._iuid, cp.TUID);
		// The confirmation gives the name, MSG_TO, the level in parentheses and MSG_INVITE.
		assertEquals("park" + str(R.string.MSG_TO) + "(" + CUtils.glvl2str(35) + ") " + str(R.string.MSG_INVITE),
				lastMessage());
	}

	@Test
	public void aUserWhoRefusesInvitationsIsNotInvited() throws Exception
	{
		Peer choi = Peer.login("choi");
		// The refusal is set and synced before the member logs in, so the list the lobby loads
		// already carries it.
		choi.setInvite(false);
		choi.sync();
		COroBaduk home = loginMember("kim", "1111");
		CLobbyView lobby = openLobby(home);

		tapUser(lobby._list, choi._iuid);
		// The pump gives any call time to arrive; take then returns null when no call came.
		pump(300);
		assertNull(choi.take(31010));
		// String.valueOf turns a missing message into "null", so contains cannot throw.
		assertFalse(String.valueOf(lastMessage()).contains(str(R.string.MSG_INVITE)));
	}

	@Test
	public void aGuestMayNotInvite() throws Exception
	{
		Peer park = Peer.login("park");
		COroBaduk home = loginGuest();
		CLobbyView lobby = openLobby(home);

		tapUser(lobby._list, park._iuid);
		// A guest is refused at once with MSG_NO_ACCESS, and after a pump still no call has
		// reached the peer.
		assertEquals(str(R.string.MSG_NO_ACCESS), lastMessage());
		pump(300);
		assertNull(park.take(31010));
	}

	@Test
	public void aCallFromAnotherPlayerOpensTheRulesToPropose() throws Exception
	{
		Peer park = Peer.login("park");
		COroBaduk home = loginMember("kim", "1111");
		CLobbyView lobby = openLobby(home);

		park.call(CMyInfo._IUID);
		pumpUntil("rule screen", () -> shadowOf(lobby).peekNextStartedActivity() != null);
		// The started intent must target CGameRule and carry the caller's id as iuid.
		Intent it = shadowOf(lobby).getNextStartedActivity();
		assertEquals(CGameRule.class.getName(), it.getComponent().getClassName());
		assertEquals(park._iuid, it.getIntExtra("iuid", -1));

		// A call lets the called one set the rules and propose them (state 0); a received
		// proposal (45000) opens state 1.
		CGameRule rule = followIntent(CGameRule.class, it);
		assertEquals(CGameRule.STATE_INVITE_SEND, rule._state);
		assertTrue(rule._titleBar.getSubTitle().contains("park"));
		assertFalse(rule.isFinishing());
	}
}
