/*
 * Runs the game-condition screen against a peer connected to the game server. A call from the peer
 * opens the screen in the lobby, and a received proposal opens it with the peer's conditions. The
 * test changes rows through a picker screen and then sends, cancels or closes. Packets that reach
 * the peer are read with waitFor and decoded by header. The picker round trip is done by hand: the
 * started intent is followed, a row is clicked, and the picker's result is fed back with
 * receiveResult before back().
 */
package com.sylazo.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sylazo.Peer;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.common.CUserMgr;
import com.sylazo.games.CDaegukBoardBaseTest;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;
import com.sylazo.setting.CSetting;

import org.junit.Test;

/**
 * Negotiating the game conditions (J11) with the peer park through the stand-in game server:
 * proposing on a call, proposing other conditions back, cancelling both ways, and the help and
 * estimate switches that only a paid member may set. Accepting is where every game test starts
 * (CDaegukBoardBaseTest.startGame).
 */
public class CGameRuleTest extends CDaegukBoardBaseTest
{
	/**
	 * Unpacks raw packet bytes into a game header so the tests can compare its fields.
	 */
	static Protocol.TGameHPacket header(byte[] pkt)
	{
		Protocol.TGameHPacket gh = new Protocol.TGameHPacket();
		gh.unpack(pkt);
		return gh;
	}

	@Test
	public void aCallIsAnsweredWithAProposal() throws Exception
	{
		CLobbyView lobby = toLobby();
		// The peer calls this member, and the lobby reacts by starting the rule screen.
		_peer.call(CMyInfo._IUID);
		pumpUntil("rule screen", () -> shadowOf(lobby).peekNextStartedActivity() != null);
		CGameRule rule = follow(lobby, CGameRule.class);

		// A weighted game (levels 12 apart): a 7x7 board drops the handicap, and its row says so.
		clickRow(rule._listRule.getListView(), CGameRule.ST_STATE);
		// getNextStartedActivity takes the picker intent off the queue; it is kept so the result
		// can be matched to it.
		Intent it = shadowOf(rule).getNextStartedActivity();
		CGameRuleView pick = followIntent(CGameRuleView.class, it);
		clickRow(pick._list.getListView(), 3);
		// Robolectric does not hand the picker's result back by itself, so it is delivered to the
		// rule screen with receiveResult.
		shadowOf(rule).receiveResult(it, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		back();
		assertEquals(str(R.string.RUL_HANDI_0), ((CGameRuleList.ListItem) rule._listRule.getListView()
				.getItemAtPosition(CGameRule.ST_HANDI))._rightTitle);

		// Sending closes the screen and shows the waiting message. The peer gets a header with
		// this member as sender and the base time in seconds, minutes times 60.
		clickText(rule.getWindow().getDecorView(), str(R.string.BTN_INVITE1));
		assertTrue(rule.isFinishing());
		assertEquals(str(R.string.MSG_DAEGUK_WAITING), lastMessage());
		Protocol.TGameHPacket gh = header(_peer.waitFor(45000));
		assertEquals(CMyInfo._IUID, gh.IUID);
		// The peer may be in either slot of the pair.
		assertTrue(gh.Pairs[0].IUID == _peer._iuid || gh.Pairs[1].IUID == _peer._iuid);
		assertEquals(CSetting.getBTime() * 60, gh.BaseT);
	}

	@Test
	public void otherConditionsAreProposedBack() throws Exception
	{
		// A received proposal with a base of 600 s. The modified-invite button stays unclickable
		// until a condition is changed.
		CGameRule rule = receiveProposal(toLobby(), proposal(true, 600, 30, 3));
		assertFalse(rule._cmdBar.GetButton(rule._modified_invite).isClickable());

		// Base time: 10 min → 30 min, picked from the list of values.
		clickRow(rule._listTime.getListView(), 0);
		Intent it = shadowOf(rule).getNextStartedActivity();
		CGameRuleView pick = followIntent(CGameRuleView.class, it);
		// The comment above takes row 2 as 30 minutes, which the header later carries as 1800
		// seconds.
		clickRow(pick._list.getListView(), 2);
		assertTrue(pick.isFinishing());
		shadowOf(rule).receiveResult(it, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		back();

		assertTrue(rule._cmdBar.GetButton(rule._modified_invite).isClickable());
		clickText(rule.getWindow().getDecorView(), str(R.string.BTN_INVITE2));
		assertTrue(rule.isFinishing());
		Protocol.TGameHPacket gh = header(_peer.waitFor(45000));
		assertEquals(1800, gh.BaseT);
		assertEquals(CMyInfo._IUID, gh.IUID);
	}

	@Test
	public void cancellingTellsTheOtherSide() throws Exception
	{
		CLobbyView lobby = toLobby();
		CGameRule rule = receiveProposal(lobby, proposal(true, 600, 30, 3));
		// Closing the screen must send packet 32040 to the peer.
		clickText(rule.getWindow().getDecorView(), "닫기");
		assertTrue(rule.isFinishing());
		_peer.waitFor(32040);
		back();

		rule = receiveProposal(lobby, proposal(true, 600, 30, 3));
		// The other way round: the peer sends 32040, and the open screen must finish.
		_peer.sendHead(32040);
		// A final copy for the lambda, since rule is reassigned above.
		CGameRule open = rule;
		pumpUntil("rule screen closed", () -> open.isFinishing());
		back();

		// The proposer leaves before the screen comes up: it closes.
		_peer.send(proposal(true, 600, 30, 3));
		pumpUntil("rule screen", () -> shadowOf(lobby).peekNextStartedActivity() != null);
		// The peer disconnects before the screen is followed. The user list is then reloaded, so
		// the app sees that the proposer is gone and the queued screen finishes on start.
		_peer.close();
		pumpUntil("proposer off the server", () -> _stubs._game.users().stream().noneMatch(u -> u._iuid == _peer._iuid));
		CNetwork.getInstance().loadUsers();
		pumpUntil("proposer gone", () -> CUserMgr.getInstance().lookup(_peer._iuid) == null);
		assertTrue(follow(lobby, CGameRule.class).isFinishing());
	}

	@Test
	public void helpAndEstimateAreForPaidMembers() throws Exception
	{
		CGameRule rule = receiveProposal(toLobby(), proposal(true, 600, 30, 3));
		// For an unpaid member both switches are drawn disabled.
		assertFalse(check(rule, CGameRule.ST_ANALYZE).isEnabled());
		assertFalse(check(rule, CGameRule.ST_ESTIMATE).isEnabled());
		_peer.close();
		// The peer is closed and the app reset, so the paid round starts from a fresh login.
		resetApp();

		makePaid("kim");
		rule = receiveProposal(toLobby(), proposal(true, 600, 30, 3));
		CheckBox help = check(rule, CGameRule.ST_ANALYZE);
		assertTrue(help.isEnabled());
		help.performClick();
		clickText(rule.getWindow().getDecorView(), str(R.string.BTN_INVITE2));
		Protocol.TGameHPacket gh = header(_peer.waitFor(45000));
		// With only help checked, the sent header's RKind equals 0x10.
		assertEquals(0x10, gh.RKind);
	}

	/** Check box of rule row pos, as drawn. */
	static CheckBox check(CGameRule rule, int pos)
	{
		ListView lv = rule._listRule.getListView();
		// Builds the row with a null convertView, so the box reflects the adapter's current state
		// rather than a recycled row.
		return (CheckBox) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.cgamerule_chk);
	}
}
