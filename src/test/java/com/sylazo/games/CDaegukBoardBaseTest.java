package com.sylazo.games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.Peer;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CNotiMgr;
import com.sylazo.common.CUserMgr;
import com.sylazo.lobby.CGameRule;
import com.sylazo.lobby.CLobbyView;
import com.sylazo.network.Protocol;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Shared steps of the game tests: kim (the app) and the peer park (the opponent) negotiate and
 * play against the stand-in game server. Abstract, so it runs no test of its own.
 */
public abstract class CDaegukBoardBaseTest extends AppTestBase
{
	/** The opponent */
	protected Peer _peer = null;
	/** The board of the running game */
	protected CDaegukBoard _board = null;
	/** Number of the running game */
	protected int _game;
	/** Moves played so far */
	protected int _moves = 0;

	@Before
	public void setUpGame()
	{
		resetGameServer();
	}

	@After
	public void tearDownGame()
	{
		resetGameServer();
		if (_peer != null) _peer.close();
	}

	/** No operator, the usual wait for a dropped player; no balloon left from another test. */
	static void resetGameServer()
	{
		CNotiMgr.getInstance().close();
		_stubs._game._operatorOn = false;
		_stubs._game._discWaitMs = 5 * 60 * 1000;
	}

	/** Opens the lobby from home and waits for the user list. */
	protected CLobbyView openLobby(COroBaduk home)
	{
		home.findViewById(R.id.home_lobby).performClick();
		CLobbyView lobby = follow(home, CLobbyView.class);
		pumpUntil("user list", () -> CUserMgr.getInstance().lookup(_peer._iuid) != null);
		return lobby;
	}

	/** park and kim log in; kim opens the lobby. */
	protected CLobbyView toLobby() throws Exception
	{
		_peer = Peer.login("park");
		return openLobby(loginMember("kim", "1111"));
	}

	/** park proposes gh; the rule screen opens on kim's side with it. */
	protected CGameRule receiveProposal(CLobbyView lobby, Protocol.TGameHPacket gh) throws Exception
	{
		_peer.send(gh);
		pumpUntil("rule screen", () -> shadowOf(lobby).peekNextStartedActivity() != null);
		return follow(lobby, CGameRule.class);
	}

	/** park's proposal to kim on a 9x9 board; kim plays black when kimBlack. */
	protected Protocol.TGameHPacket proposal(boolean kimBlack, int baseT, int tickT, int tickC)
	{
		return _peer.header(45000, CMyInfo._IUID, "kim", kimBlack, 2, baseT, tickT, tickC);
	}

	/**
	 * Logs both in, kim accepts park's proposal and the game starts on both sides; returns kim's
	 * board.
	 */
	protected CDaegukBoard startGame(boolean kimBlack, int baseT, int tickT, int tickC) throws Exception
	{
		CLobbyView lobby = toLobby();
		CGameRule rule = receiveProposal(lobby, proposal(kimBlack, baseT, tickT, tickC));
		clickText(rule.getWindow().getDecorView(), str(R.string.BTN_ACCEPT));
		pumpUntil("game board", () -> shadowOf(rule).peekNextStartedActivity() != null);
		_board = follow(rule, CDaegukBoard.class);

		Protocol.TGameHPacket gh = new Protocol.TGameHPacket();
		gh.unpack(_peer.waitFor(45010));
		_game = gh.Game;
		_peer.chatOn(true);
		_peer.sync();
		return _board;
	}

	/** A game of 10 minutes, byo-yomi 3 x 30 s, kim black. */
	protected CDaegukBoard startGame() throws Exception
	{
		return startGame(true, 600, 30, 3);
	}

	//--------------------------------------------------------------------------------------------
	// Playing
	//--------------------------------------------------------------------------------------------
	/** Taps board point (x,y) as a finger does (down and up). */
	protected void tap(int x, int y)
	{
		float cell = _board._board.getBoardWidth() / (float) _board._board.getBoardSize();
		float px = (x - 0.5f) * cell, py = (y - 0.5f) * cell;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0);
		_board.onTouch(_board._v_scroll, down);
		_board.onTouch(_board._v_scroll, up);
	}

	/** kim plays (x,y): the first tap shows the preview stone, the second plays it. */
	protected void play(int x, int y)
	{
		tap(x, y);
		tap(x, y);
		_moves++;
	}

	/** park plays (x,y) (x 0: pass) with the other colour and kim's board takes it. */
	protected void peerPlays(int x, int y) throws Exception
	{
		int stone = (CMyInfo._stone == 1) ? 1 : 0;
		_peer.move(_game, stone, ++_moves, x, y);
		final int n = _moves;
		pumpUntil("move " + n, () -> _board._board.getMaxSeqNo() == n);
	}

	/** kim's next move as it reaches park (park's own moves come back too and are skipped). */
	protected Protocol.TGameMPacket peerGets() throws Exception
	{
		Protocol.TGameMPacket gm = new Protocol.TGameMPacket();
		do
			gm.unpack(_peer.waitFor(45020));
		while (gm.IUID == _peer._iuid);
		return gm;
	}

	//--------------------------------------------------------------------------------------------
	// Dialogs and buttons
	//--------------------------------------------------------------------------------------------
	/** The last dialog, once one with message text msg shows. */
	protected AlertDialog waitBox(String msg)
	{
		pumpUntil("box " + msg, () -> msg.equals(lastMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the last dialog: which = AlertDialog.BUTTON_POSITIVE (yes) or BUTTON_NEGATIVE. */
	protected void answer(int which)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the command-bar or title button with text on the board. */
	protected void click(String text)
	{
		assertEquals(text, true, clickText(_board.getWindow().getDecorView(), text));
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** Moves the main looper's clock by ms (delayed posts such as sounds and balloons run). */
	protected static void later(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
