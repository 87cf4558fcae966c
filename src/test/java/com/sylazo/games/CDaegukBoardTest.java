/*
 * Drives kim's game board through whole games against park, who sends packets by hand. Each test
 * starts a game through startGame and then alternates kim's taps (play, tap) with park's packets
 * (peerPlays, peerGets, end, sendPara). It then checks what reached park, and what the board,
 * title bar and dialogs show. The _moves counter from the base class goes up in both play and
 * peerPlays, so it numbers each of park's moves and is the count that peerPlays waits for. Any
 * local step that does not pass through those helpers, such as a pass, has to bump the counter by
 * hand.
 */
package com.sylazo.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CGibo;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CSoundMgr;
import com.sylazo.common.CBoardProc;
import com.sylazo.control.CNaviBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Playing a game (J12) against the peer through the stand-in game server: moves, captures, the
 * clocks, pass and counting, resignation, stop, disconnect, time loss, one more game.
 */
public class CDaegukBoardTest extends CDaegukBoardBaseTest
{
	/**
	 * Looks up the player that CSoundMgr keeps under the decimal text of id, so a test can ask
	 * whether that sound started. Callers first move the clock with later(160) so the delayed
	 * sound post gets to run.
	 */
	static MediaPlayer sound(int id)
	{
		return (MediaPlayer) CSoundMgr.getInstance()._map.get("" + id);
	}

	@Test
	public void movesAlternateWithCapturesAndAnIllegalMoveIsRefused() throws Exception
	{
		startGame();
		assertEquals(1, CMyInfo._stone);
		assertEquals(2, CMyInfo._gmode);

		play(2, 1);
		later(160);
		assertTrue("stone sound", sound(0).isPlaying());
		Protocol.TGameMPacket gm = peerGets();
		assertEquals(2, gm.MoveP.x);
		assertEquals(1, gm.MoveP.y);
		// Park's stone in the corner 1,1 has only the neighbours 2,1 and 1,2. Kim's 1,2 therefore
		// takes it, which is why the point is empty and the capture count is 1.
		peerPlays(1, 1);
		play(1, 2);
		peerGets();
		assertEquals(CBoardProc.EMPTY, _board._board.getBoardProc().getStone(1, 1));
		assertEquals(1, _board._board.getSasukCount().x);
		peerPlays(5, 5);

		// A stone on a stone is no move: nothing goes out and black is still to play.
		int sent = gameReceived("kim", 45020);
		play(2, 1);
		_peer.sync();
		pump(100);
		assertEquals(sent, gameReceived("kim", 45020));
		// Four moves stand, two from each side, and the turn value 1 is kim's colour from the
		// check at the top.
		assertEquals(4, _board._board.getMaxSeqNo());
		assertEquals(1, _board._board.getCurTurn());
	}

	@Test
	public void twoPassesLeadToTheServersCount() throws Exception
	{
		startGame();
		play(2, 1);
		peerGets();
		peerPlays(8, 9);
		play(1, 2);
		peerGets();
		peerPlays(9, 8);

		// The pass button asks for confirmation, and yes sends a move with x 0. Because the pass
		// does not go through play(), _moves is bumped by hand below, so park's pass goes out as
		// move 6.
		click(str(R.string.BTN_TURNOVER));
		answer(AlertDialog.BUTTON_POSITIVE);
		Protocol.TGameMPacket pass = peerGets();
		assertEquals(0, pass.MoveP.x);
		// The pass carries kim's own clock (park's moves came with no time left).
		assertTrue(pass.NTime.RTime > 500);
		_moves++;
		peerPlays(0, 0);

		// Black owns (1,1), white (9,9); komi 6.5 decides.
		String res = str(R.string.MSG_WHITE) + " 6.5" + str(R.string.MSG_N_WIN) + "!";
		waitBox(str(R.string.MSG_WHITE) + "(1) : " + str(R.string.MSG_BLACK) + "(1) >> " + res);
		assertEquals(5, CMyInfo._gmode);
		assertTrue(_board._titleBar.getTitle().endsWith(">> " + res));
		Protocol.TGegaPacket gp = new Protocol.TGegaPacket();
		gp.unpack(_peer.waitFor(47100));
		assertEquals(1, gp.Black);
		assertEquals(1, gp.White);
	}

	@Test
	public void threeRefusedCountingRequestsLeaveTheDecisionPending() throws Exception
	{
		startGame();
		play(3, 3);
		peerPlays(7, 7);

		String[] boxes = { str(R.string.MSG_NOAGREE), str(R.string.MSG_GAEGA_REJECT_WARNING) };
		// In each round kim asks for counting and confirms. The request's ICnt shows 0, 1 and 2
		// earlier tries, and park refuses with 46030. The first two refusals show different boxes,
		// and the third ends in the pending result with no box in the loop.
		for (int i = 0; i < 3; i++) {
			click(str(R.string.BTN_GAEGA));
			answer(AlertDialog.BUTTON_POSITIVE);
			Protocol.TGEndPacket ge = new Protocol.TGEndPacket();
			ge.unpack(_peer.waitFor(46020));
			assertEquals(i, ge.ICnt);
			_peer.end(46030, _game, 1);
			if (i < 2) waitBox(boxes[i]);
		}
		waitBox(str(R.string.MSG_GAEGA_REJECT_END));
		assertTrue(_board._titleBar.getTitle().endsWith(">> " + str(R.string.MSG_DECISION_PENDING)));
		// Black reports the pending result; no record changes.
		Protocol.TGlvlPacket gl = new Protocol.TGlvlPacket();
		gl.unpack(_peer.waitFor(48005));
		assertEquals(0, gl.Trgm);
	}

	@Test
	public void aResignedGameIsSavedSteppedThroughAndLeft() throws Exception
	{
		// Played games are kept under their own setting, not under the watched-games one.
		RuntimeEnvironment.getApplication().getSharedPreferences("mySetting", 0).edit()
				.putBoolean("autu_save1", true).putBoolean("autu_save2", false).commit();
		startGame();
		for (int x = 1; x <= 9; x++) {
			play(x, 3);
			peerGets();
			peerPlays(x, 7);
		}
		play(1, 4);
		peerGets();
		peerPlays(1, 6);

		_board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(str(R.string.MSG_NOLEAVEGAME), lastMessage());
		assertFalse(_board.isFinishing());

		ArrayList<CGibo> before = new ArrayList<CGibo>();
		CDBHandler.getInstance().queryGiboList(before);
		// Park's end packet (46000) ends the game with a win for kim, who plays black. The
		// saved-record list grows by exactly one.
		_peer.end(46000, _game, 1);
		String res = str(R.string.MSG_BLACK_BULGAE_WIN);
		waitBox(res);
		assertTrue(_board._titleBar.getTitle().endsWith(">> " + res));
		ArrayList<CGibo> after = new ArrayList<CGibo>();
		CDBHandler.getInstance().queryGiboList(after);
		assertEquals(before.size() + 1, after.size());

		// After the end the moves can be stepped through from the first one.
		_board._naviBar.findViewById(CNaviBar.ID_BACK).performClick();
		assertEquals(0, _board._board.getSeqNo());
		_board._naviBar.findViewById(CNaviBar.ID_FORE).performClick();
		assertEquals(1, _board._board.getSeqNo());
		assertEquals(CBoardProc.BLACK, _board._board.getStoneXY(new Point(1, 3)));

		click(str(R.string.BTN_LEAVE_ROOM));
		assertTrue(_board.isFinishing());
		_peer.sync();
		// Leaving the finished game sends kim back to the room, which shows as a room-entry packet
		// at the server.
		pumpUntil("back in the waiting room", () -> gameReceived("kim", CNetwork.K_ENTER_ROOM) > 0);
	}

	@Test
	public void aStopIsRefusedThenAgreed() throws Exception
	{
		startGame();
		play(3, 3);
		peerPlays(7, 7);

		// Park asks to stop twice. The refusal sends 46015 back, and the agreement sends 46010 and
		// ends the game as a tie.
		_peer.end(46005, _game, 1);
		waitBox(str(R.string.MSG_ACCEPT_GAMESTOP));
		answer(AlertDialog.BUTTON_NEGATIVE);
		_peer.waitFor(46015);

		_peer.end(46005, _game, 1);
		waitBox(str(R.string.MSG_ACCEPT_GAMESTOP));
		answer(AlertDialog.BUTTON_POSITIVE);
		_peer.waitFor(46010);
		waitBox(str(R.string.MSG_GAMESTOP));
		assertTrue(_board._titleBar.getTitle().endsWith(">> " + str(R.string.MSG_TIE)));
	}

	@Test
	public void theOpponentWhoDropsOutLosesAfterTheCountDown() throws Exception
	{
		startGame();
		// The server's wait for a dropped player is cut to 500 ms so the countdown ends within the
		// pump. _t_disconn is non-zero while the countdown runs and back to 0 once kim has won on
		// time.
		_stubs._game._discWaitMs = 500;
		play(3, 3);
		peerPlays(7, 7);

		_peer.close();
		waitBox(str(R.string.MSG_DICONN_TIMEWIN));
		assertTrue(_board._titleBar.getTitle().endsWith(">> " + str(R.string.MSG_DAEGUK_STOP)));
		assertTrue(_board._t_disconn > 0);

		String res = str(R.string.MSG_BLACK_TIMEWIN);
		pumpUntil("time-out result", () -> _board._titleBar.getTitle().endsWith(">> " + res));
		assertEquals(0, _board._t_disconn);
	}

	@Test
	public void myClockRunsOutAndLoses() throws Exception
	{
		// Kim plays white with 2 s and no byo-yomi. After park's first move kim's clock runs out,
		// and the end packet 46070 reaching park carries Indx 1.
		startGame(false, 2, 0, 0);
		peerPlays(3, 3);
		String res = str(R.string.MSG_BLACK_TIMEWIN);
		pumpUntil("time loss", () -> _board._titleBar.getTitle().endsWith(">> " + res));
		Protocol.TGEndPacket ge = new Protocol.TGEndPacket();
		ge.unpack(_peer.waitFor(46070));
		assertEquals(1, ge.Indx);
	}

	@Test
	public void theClocksRunAndTheByoYomiVoiceCounts() throws Exception
	{
		// With no main time and byo-yomi of 3 x 10 s, white's clock (index 2) is in its first
		// period as soon as kim has moved. The voice is the sound with id 9.
		startGame(true, 0, 10, 3);
		play(3, 3);
		peerGets();
		// White's clock is in byo-yomi at once: 10 s, then the voice counts from 9.
		pumpUntil("count-down", () -> {
			Protocol.TTimeInfo ti = new Protocol.TTimeInfo();
			_board._btimer.getTime(2, ti);
			return ti.TickO == 1 && ti.RTime <= 9;
		});
		later(160);
		assertTrue("count-down voice", sound(9).isPlaying());
		assertTrue(_board._btimer.isCountDown(2));
	}

	@Test
	public void oneMoreGameIsRefusedThenAccepted() throws Exception
	{
		startGame();
		play(3, 3);
		peerPlays(7, 7);
		_peer.end(46000, _game, 1);
		waitBox(str(R.string.MSG_BLACK_BULGAE_WIN));

		// Park asks for one more game with 50025. Kim's refusal sends park a 32050 packet naming
		// park. Kim's own request then reaches park, who agrees with a 50030 packet built by hand.
		_peer.sendPara(50025, CMyInfo._IUID);
		pumpUntil("one more request", () -> String.valueOf(lastMessage()).endsWith(str(R.string.MSG_DAEGUK_ONEMORE)));
		answer(AlertDialog.BUTTON_NEGATIVE);
		Protocol.TOWPaPacket op = new Protocol.TOWPaPacket();
		op.unpack(_peer.waitFor(32050));
		assertEquals(_peer._iuid, op.IUID);

		click(str(R.string.BTN_ONEMORE));
		op.unpack(_peer.waitFor(50025));
		assertEquals(_peer._iuid, op.Para);
		Protocol.TOWPaPacket ok = new Protocol.TOWPaPacket();
		ok.PktKind = 50030;
		ok.PktSize = Protocol.TOWPaPacket.SIZE;
		ok.IUID = (char) _peer._iuid;
		ok.Para = (char) CMyInfo._IUID;
		_peer.send(ok);

		// kim resends the header; the new game starts with the colours swapped.
		pumpUntil("new game", () -> CMyInfo._stone == 2 && CMyInfo._gmode == 2 && _board._board.getMaxSeqNo() == 0);
		Protocol.TGameHPacket gh = new Protocol.TGameHPacket();
		gh.unpack(_peer.waitFor(45010));
		assertTrue(gh.Game != _game);
		assertFalse(_board._titleBar.getTitle().contains(">>"));
	}

	@Test
	public void reviewAndEstimateAreLimitedForAFreeMember() throws Exception
	{
		startGame();
		play(3, 3);
		peerGets();
		peerPlays(7, 7);

		// Review: a trial stone goes on the board only.
		click(str(R.string.BTN_PRE_PLAY));
		assertEquals(str(R.string.MSG_ANALYZE), _board._titleBar.getTitle());
		int sent = gameReceived("kim", 45020);
		tap(4, 4);
		assertEquals(3, _board._board.getMaxSeqNo());
		click(str(R.string.BTN_PRE_PLAY_QUIT));
		assertEquals(2, _board._board.getMaxSeqNo());
		_peer.sync();
		assertEquals(sent, gameReceived("kim", 45020));

		// Estimate: a free member has four.
		for (int i = 0; i < 4; i++) {
			click(str(R.string.BTN_ESTIMATE));
			assertTrue(lastMessage().startsWith(str(R.string.MSG_BLACK)));
			answer(AlertDialog.BUTTON_POSITIVE);
		}
		click(str(R.string.BTN_ESTIMATE));
		assertEquals(str(R.string.MSG_NO_ACCESS), lastMessage());
	}

	@Test
	public void theOpponentsRequestToGoBackToPlayIsAccepted() throws Exception
	{
		startGame();
		play(3, 3);
		peerGets();
		peerPlays(7, 7);

		// Park's request (46085) to go back to play is accepted. The game returns with its two
		// moves, kim is back in mode 2, and park gets a 45015 packet.
		_peer.end(46085, _game, 1);
		waitBox(str(R.string.MSG_Q_DAEGUKMODE));
		answer(AlertDialog.BUTTON_POSITIVE);
		// The server brings the game back: header and moves.
		waitBox(str(R.string.MSG_REPLAY));
		assertEquals(2, CMyInfo._gmode);
		assertEquals(2, _board._board.getMaxSeqNo());
		assertEquals(CBoardProc.WHITE, _board._board.getStoneXY(new Point(7, 7)));
		_peer.waitFor(45015);
	}

	@Test
	public void afterALostConnectionDeadStonesAreMarked() throws Exception
	{
		startGame();
		play(3, 3);
		peerGets();
		peerPlays(4, 4);

		// Closing kim's game connection puts the board into mode 4, where a tap marks stones.
		// Tapping park's only stone marks it dead, so kim's count comes out ahead in the
		// confirmation box.
		gameConn("kim").close();
		pumpUntil("marking", () -> CMyInfo._gmode == 4);
		assertEquals(str(R.string.BTN_LEAVE_ROOM), _board._titleBar.getLeftButtonTitle());

		tap(4, 4);
		assertEquals(CBoardProc.MARK_DEAD_W, _board._board.getBoardProc().getMarkV(4, 4));
		click(str(R.string.BTN_SASUKOK));
		android.graphics.Point r = _board._board.gaega();
		assertEquals(str(R.string.MSG_BLACK) + "(" + r.x + ") " + str(R.string.MSG_WHITE) + "(" + r.y + ") "
				+ str(R.string.MSG_SASUK_CONFIRM), lastMessage());
		assertTrue(r.x > r.y);
	}
}
