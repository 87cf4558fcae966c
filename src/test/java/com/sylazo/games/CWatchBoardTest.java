/*
 * Kim watches a game that park (black) and choi (white) play. startPeers logs both in, starts a
 * 10-minute game and plays n moves before kim logs in. watch then opens that game from the games
 * list and waits until the board holds every move so far, and peersPlay adds further moves while
 * kim watches. _moves is shared by peersPlay and watch. _game and _slot come from the game header
 * and identify the game for end packets and the room for user counts.
 */
package com.sylazo.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.Peer;
import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.chat.CChat;
import com.sylazo.chat.CChatView;
import com.sylazo.base.CGibo;
import com.sylazo.common.CBoardProc;
import com.sylazo.common.CGamesMgr;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;
import com.sylazo.search.CSearchView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * Watching a game (J15): kim watches park (black) and choi (white), two test peers playing on the
 * stand-in game server.
 */
public class CWatchBoardTest extends AppTestBase
{
	Peer _b, _w;
	int _game, _slot;
	/** Moves played so far */
	int _moves = 0;

	@After
	public void closePeers()
	{
		// The closed-room list belongs to the server stubs shared by all tests, so it is emptied
		// here and a room closed in one test is not closed in the next.
		_stubs._game._closedRooms.clear();
		if (_b != null) _b.close();
		if (_w != null) _w.close();
	}

	/** park and choi start a game of 10 minutes and play n moves; kim logs in. */
	COroBaduk startPeers(int n) throws Exception
	{
		_b = Peer.login("park");
		_w = Peer.login("choi");
		Protocol.TGameHPacket gh = _b.playAgainst(_w, 600);
		_game = gh.Game;
		_slot = gh.GSlot;
		peersPlay(n);
		return loginMember("kim", "1111");
	}

	/**
	 * The next n moves: move k black on line 4, white on line 16, column (k + 1) / 2; the mover
	 * has 600 - k s left.
	 */
	void peersPlay(int n) throws Exception
	{
		for (int i = 0; i < n; i++) {
			// Moves alternate from black, with k odd for black. For k = 6 this gives white at 3,16
			// with 594 s left, shown as 09:54. For k = 21 it gives black at 11,4 with 579 s left,
			// shown as 09:39.
			int k = ++_moves, stone = (k - 1) % 2;
			Peer p = (stone == 0) ? _b : _w;
			p.move(_game, stone, k, (k + 1) / 2, stone == 0 ? 4 : 16, 600 - k);
			p.sync();
		}
	}

	/** kim opens the games list and taps its one game: the board has the moves so far. */
	CWatchBoard watch(COroBaduk home)
	{
		home.findViewById(R.id.home_games).performClick();
		CGamesView games = follow(home, CGamesView.class);
		pumpUntil("games list", () -> CGamesMgr.getInstance().count() == 1);
		((ExpandableListView) games._list.getChildAt(0)).performItemClick(null, 1, 0);
		CWatchBoard w = follow(games, CWatchBoard.class);
		pumpUntil("moves so far", () -> w._board.getMaxSeqNo() == _moves);
		return w;
	}

	@Test
	public void theGameFollowsWithClocksAndTheResultAndIsSaved() throws Exception
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("mySetting", 0).edit()
				.putBoolean("autu_save2", true).commit();
		CWatchBoard w = watch(startPeers(6));
		assertEquals(CBoardProc.WHITE, w._board.getStoneXY(new Point(3, 16)));
		assertTrue(texts(w._userBar).contains("09:54"));
		// a two-finger touch steps one move back, a tap one forward
		touch(w, w._v_scroll, 2);
		assertEquals(5, w._board.getSeqNo());
		touch(w, w._v_scroll, 1);
		assertEquals(6, w._board.getSeqNo());

		peersPlay(15);
		pumpUntil("new moves", () -> w._board.getMaxSeqNo() == 21);
		assertEquals(CBoardProc.BLACK, w._board.getStoneXY(new Point(11, 4)));
		assertTrue(texts(w._userBar).contains("09:39"));

		ArrayList<CGibo> before = new ArrayList<CGibo>();
		CDBHandler.getInstance().queryGiboList(before);
		// Choi's end packet (46000) gives black the win. Kim leaves the room on his own, and
		// because watched games are set to be saved, one record is added.
		_w.end(46000, _game, 1);
		String res = str(R.string.MSG_BLACK_BULGAE_WIN);
		pumpUntil("result", () -> w._titleBar.getTitle().endsWith(">> " + res));
		pumpUntil("left the room", () -> gameReceived("kim", CNetwork.K_LEAVE_ROOM) == 1);
		ArrayList<CGibo> after = new ArrayList<CGibo>();
		CDBHandler.getInstance().queryGiboList(after);
		assertEquals(before.size() + 1, after.size());
	}

	@Test
	public void reviewHoldsMovesEstimateChatAndLeavingTellsTheServer() throws Exception
	{
		CWatchBoard w = watch(startPeers(2));
		// While review is on, park's new move is held in _savedStones and the board stays at 2
		// moves. Quitting review plays the held move, which gives 3.
		assertTrue(clickText(w._cmdBar, str(R.string.BTN_PRE_PLAY)));
		peersPlay(1);
		pumpUntil("held move", () -> w._savedStones.size() == 1);
		assertEquals(2, w._board.getMaxSeqNo());
		assertTrue(clickText(w._cmdBar, str(R.string.BTN_PRE_PLAY_QUIT)));
		assertEquals(3, w._board.getMaxSeqNo());

		assertTrue(clickText(w._cmdBar, str(R.string.BTN_ESTIMATE)));
		assertEquals(1, w._board.getAnalysisCount());
		assertTrue(lastMessage().length() > 0);

		// Chat is opened from the title bar image. Kim's line reaches park as a chat packet, and
		// park's reply shows after " : ".
		_b.chatOn(true);
		_b.sync();
		clickImage(w.findViewById(R.id.ctitlebar));
		CChatView view = follow(w, CChatView.class);
		find(view, EditText.class).setText("수고하세요");
		find(find(view, CChat.class), Button.class).performClick();
		Protocol.TMOWCPacket cp = new Protocol.TMOWCPacket();
		cp.unpack(_b.waitFor(CNetwork.K_CHAT));
		assertEquals("수고하세요", cp.Text);
		_b.chat("고맙습니다");
		pumpUntil("park's line", () -> texts(view.getWindow().getDecorView()).contains(" : 고맙습니다"));
		view.finish();
		back();

		assertTrue(clickText(w._titleBar, str(R.string.BTN_LEAVE_ROOM)));
		assertTrue(w.isFinishing());
		pumpUntil("left", () -> gameReceived("kim", CNetwork.K_LEAVE_ROOM) == 1);
		_b.sync();
		// After kim has left, the room holds only the two players.
		assertEquals(2, _stubs._game.roomUsers(_slot).size());
	}

	@Test
	public void aPrivateRoomFoundBySearchShowsTheMessageAndCloses() throws Exception
	{
		COroBaduk home = startPeers(2);
		// Marking the slot closed makes the board that opens from the search result show the
		// private-room message and finish once it is confirmed. The room still has only its two
		// players.
		_stubs._game._closedRooms.add(_slot);
		CSearchView sv = openSearch(home);
		sv._searchBar.getEditText().setText("choi");
		assertTrue(clickText(sv._searchBar, str(R.string.H_SEARCH2)));
		ListView rows = (ListView) sv._list.getChildAt(0);
		clickRow(rows, 1);
		clickRow(rows, 1);
		CWatchBoard w = follow(sv, CWatchBoard.class);

		pumpUntil("private room", () -> "비공개 대국실입니다.".equals(lastMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pumpUntil("closed", () -> w.isFinishing());
		assertEquals(2, _stubs._game.roomUsers(_slot).size());
	}

	/**
	 * Searches the activity's whole window by handing its decor view to the find that takes a
	 * View.
	 */
	static <T extends View> T find(android.app.Activity a, Class<T> c)
	{
		return find(a.getWindow().getDecorView(), c);
	}
}
