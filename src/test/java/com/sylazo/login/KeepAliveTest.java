/*
 * Runs the scheduler's periodic task by hand: takeSchedulerTask hands over the timer task and tick
 * runs it once, so time passes only as the tests tick. The tests check that an answered ping keeps
 * the connection while the user and game lists reload, that a ping left unanswered past its
 * time-out closes the connection with a notice, that the network check counts again from zero
 * after a new login, and that a ping after login sends no purchase confirmation.
 */
package com.sylazo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sylazo.AppTestBase;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CScheduler;
import com.sylazo.common.CGamesMgr;
import com.sylazo.common.CUserMgr;
import com.sylazo.games.CGamesView;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

import org.junit.Test;

import java.util.TimerTask;

/** Keep-alive and list refresh by the scheduler (J33); the purchase check after login (J34). */
public class KeepAliveTest extends AppTestBase
{
	@Test
	public void pingKeepsTheConnectionAndListsRefresh() throws Exception
	{
		loginMember("kim", "1111");
		_home.findViewById(R.id.home_games).performClick();
		follow(_home, CGamesView.class);
		TimerTask t = takeSchedulerTask();
		assertEquals(0, CGamesMgr.getInstance().count());
		// A game is put on the server before the ticks so the reload has a row to bring in; the
		// list is empty beforehand.
		Protocol.TMODSRec g = new Protocol.TMODSRec();
		g.SlotN = 1;
		g.GameN = 1;
		g.BGlvl = 35;
		g.WGlvl = 33;
		g.BName = g.BNick = "park";
		g.WName = g.WNick = "choi";
		_stubs._game._games.add(g);

		// ping at 48 s, answered; then past its 35 s time-out; lists every 33 s
		for (int i = 0; i < 16; i++)
			tick(t);
		pumpUntil("ping answered", () -> gameReceived("kim", CNetwork.K_PING) == 1 && !pingPending());
		// Ages the ping by 36000 ms, more than the 35 s time-out. Because it was answered, the
		// later ticks must not close the connection.
		agePing(36000);
		for (int i = 0; i < 12; i++)
			tick(t);

		assertTrue(CNetwork.getInstance().isConnected());
		assertEquals(1, gameReceived("kim", CNetwork.K_PING));
		// Each list was requested three times across the 28 ticks.
		assertEquals(3, gameReceived("kim", CNetwork.K_LOAD_USERS));
		assertEquals(3, gameReceived("kim", CNetwork.K_LOAD_GAMES));
		assertNotNull(CUserMgr.getInstance().lookup(CMyInfo._IUID));
		assertEquals("park", CGamesMgr.getInstance().get2(0).BName);
	}

	@Test
	public void unansweredPingClosesTheConnection() throws Exception
	{
		loginMember("kim", "1111");
		// The server now ignores pings, so the ping sent by the ticks stays pending.
		_stubs._game._answerPing = false;
		TimerTask t = takeSchedulerTask();

		for (int i = 0; i < 16; i++)
			tick(t);
		pumpUntil("ping sent", () -> gameReceived("kim", CNetwork.K_PING) == 1);
		assertTrue(pingPending());
		agePing(36000);
		// One tick after the ageing is enough for the connection to be given up.
		tick(t);

		assertFalse(CNetwork.getInstance().isConnected());
		pumpUntil("notice", () -> str(R.string.MSG_CLOSE_FORCIBLY).equals(lastMessage()));
	}

	@Test
	public void netCheckCountsAfreshAfterALoginAgain() throws Exception
	{
		// a move's echo that never comes: the third tick gives the connection up
		loginMember("kim", "1111");
		TimerTask t = takeSchedulerTask();
		CScheduler.getInstance().start_chk_net();
		for (int i = 0; i < 3; i++)
			tick(t);
		assertFalse(CNetwork.getInstance().isConnected());

		// After a reset and a fresh login, a single tick must leave the connection up, which shows
		// the count did not carry over from the lost connection.
		resetApp();
		loginMember("kim", "1111");
		t = takeSchedulerTask();
		CScheduler.getInstance().start_chk_net();
		tick(t);
		assertTrue(CNetwork.getInstance().isConnected());
	}

	@Test
	public void unpaidPurchaseCheckSendsNothing()
	{
		loginMember("kim", "1111");
		CNetwork.getInstance().ping();
		// The ping is awaited first, so anything sent before it has reached the server when the
		// count is read.
		pumpUntil("ping", () -> gameReceived("kim", CNetwork.K_PING) == 1);

		assertEquals(0, gameReceived("kim", CNetwork.K_PAY_OK));
	}
}
