package com.sylazo.mygibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CGibo;
import com.sylazo.base.CUtils;
import com.sylazo.common.CBoard;
import com.sylazo.common.CBoardProc;
import com.sylazo.gibo.CGiboBoard;
import com.sylazo.gibo.GiboTestBase;
import com.sylazo.network.CNetworkDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * My records (CGiboStorage): those saved on the device (J19) and those kept by the DB server
 * (J20), each replayed on CGiboBoard.
 */
public class CGiboStorageTest extends GiboTestBase
{
	static final int B = CBoardProc.BLACK, W = CBoardProc.WHITE;

	/** Drops every saved record of the local database. */
	static void clearLocal()
	{
		ArrayList<CGibo> all = new ArrayList<CGibo>();
		CDBHandler.getInstance().queryGiboList(all);
		for (CGibo g : all) CDBHandler.getInstance().deleteGibo(g._ID);
	}

	/**
	 * Saves a record as the game boards do: header fields and CBoard.makeSGF of the moves played
	 * (SGF points, tt a pass).
	 */
	static CGibo save(int boardType, String date, String black, int bglvl, String white, int wglvl, String result, String moves)
	{
		CBoard board = new CBoard(RuntimeEnvironment.getApplication(), null);
		board.setInitValue(boardType, 0, false);
		for (String m : moves.split(" ")) {
			if (m.equals("tt")) board.passMove();
			else assertTrue(m, board.putStone(new Point(m.charAt(0) - 'a' + 1, m.charAt(1) - 'a' + 1)));
		}
		CGibo g = new CGibo();
		g._TM = "30";
		g._LT = "30";
		g._LC = "3";
		g._KO = "6";
		g._RD = date;
		g._PB = black;
		g._BR = CUtils.glvl2str(bglvl);
		g._PW = white;
		g._WR = CUtils.glvl2str(wglvl);
		g._GIBO = board.makeSGF();
		g._board_type = boardType;
		g._handi = 0;
		g._RE = result;
		CDBHandler.getInstance().saveGibo(g);
		return g;
	}

	CGiboStorage openStorage()
	{
		_home.findViewById(R.id.home_mygibo).performClick();
		return follow(_home, CGiboStorage.class);
	}

	@Test
	public void savedRecordsAreListedReplayedAndDeleted()
	{
		loginMember("kim", "1111");
		clearLocal();
		CGibo g0 = save(0, "2024-05-10  09:00", "김바둑", 10, "최고수", 33, "흑 불계승", "pd dp");
		CGibo g1 = save(0, "2024-05-11  14:20", "김바둑", 10, "박사범", 35, "흑 불계승",
				"pd dp pp dd qf nc nd jp mc fq nb cn oc qn qj jd cc dc cd ce bf nq pn cf");
		CGibo g2 = save(2, "2024-05-12  21:05", "김바둑", 10, "최고수", 33, "백 2.5집승", "ee cg gc cc gg ge eg tt fc");

		CGiboStorage st = openStorage();
		CMyGiboList list = st._tabLocalView._list;
		assertEquals(3, list.getCount());
		String row = rowText(list.getListView(), 0);
		assertTrue(row, row.startsWith("2024-05-12|"));
		assertTrue(row, row.contains("21:05|"));
		assertTrue(row, row.contains("김바둑 " + CUtils.glvl2str(10) + " - 최고수 " + CUtils.glvl2str(33) + "|"));
		assertTrue(row, row.contains("백 2.5집승|"));

		// A record gone from the device opens nothing, and another row still opens.
		CDBHandler.getInstance().deleteGibo(g0._ID);
		clickRow(list.getListView(), 2);
		assertNull(shadowOf(st).peekNextStartedActivity());
		clickRow(list.getListView(), 0);
		CGiboBoard b = follow(st, CGiboBoard.class);
		CBoard board = boardOf(b);
		assertEquals(9, board.getBoardSize());
		assertEquals(9, board.getMaxSeqNo());
		assertEquals(1, board.getSeqNo());
		assertEquals(B, board.getStoneXY(new Point(5, 5)));
		assertEquals("백 2.5집승", giboOf(b)._RE);
		b.finish();
		back();

		// Edit shows the delete buttons; deleting the replayed record removes its row and its data.
		st._titleBar.getRightBtn().performClick();
		View cell = list.getListView().getAdapter().getView(0, null, list.getListView());
		View del = cell.findViewById(R.id.gibostorage_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		assertEquals(2, list.getCount());
		assertEquals("[ " + str(R.string.L_TOTAL) + " : 2 ] ", st._titleBar.getSubTitle());
		CGibo gone = new CGibo();
		gone._ID = g2._ID;
		assertFalse(CDBHandler.getInstance().queryGibo(gone));
		CGibo kept = new CGibo();
		kept._ID = g1._ID;
		assertTrue(CDBHandler.getInstance().queryGibo(kept));
	}

	@Test
	public void withNoSavedRecordTheMessageShows()
	{
		loginMember("kim", "1111");
		clearLocal();
		CGiboStorage st = openStorage();
		assertEquals(0, st._tabLocalView._list.getCount());
		assertEquals(str(R.string.MSG_NOT_FOUND_GIBO2), lastMessage());
	}

	/** Logs kim in, opens the storage on its server tab and waits for his own records. */
	CGiboStorage openServerTab()
	{
		loginMember("kim", "1111");
		CGiboStorage st = openStorage();
		((ViewGroup) st._tab.getChildAt(1)).getChildAt(1).performClick();
		waitRows("own records", st._tabServerView._list, 5);
		return st;
	}

	/**
	 * Waits until the list shows n rows: the storage screen rebuilds the list 550 ms (on the
	 * main looper's clock) after the end of the rows.
	 */
	void waitRows(String what, CMyGiboList list, int n)
	{
		pumpUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getCount() == n;
		});
	}

	@Test
	public void serverRecordsAreListedPagedAndReplayed()
	{
		CGiboStorage st = openServerTab();
		CMyGiboTabServer tab = st._tabServerView;
		CMyGiboList list = tab._list;
		assertEquals("김바둑", tab._cmdBar.getSearchText());
		String row = rowText(list.getListView(), 0);
		assertTrue(row, row.startsWith("2024.05.07|14:20|김바둑 " + CUtils.glvl2str(10) + " - 박사범 " + CUtils.glvl2str(35) + "|백불계승|"));

		tab._cmdBar._nextBtn.performClick();
		waitRows("next page", list, 6);
		assertTrue(rowText(list.getListView(), 5).startsWith("2024.05.01|"));
		tab._cmdBar._firstBtn.performClick();
		waitRows("first page again", list, 5);
		assertTrue(rowText(list.getListView(), 4).startsWith("2024.05.02|"));

		// Record 6: 9x9 with a pass in the middle.
		clickRow(list.getListView(), 1);
		pumpUntil("record received", () -> shadowOf(st).peekNextStartedActivity() != null);
		CGiboBoard b = follow(st, CGiboBoard.class);
		CBoard board = boardOf(b);
		assertEquals(9, board.getBoardSize());
		assertEquals(9, board.getMaxSeqNo());
		for (int i = 1; i < 8; i++) board.goForeward();
		assertEquals(0, board.getLastStone().px);
		board.goForeward();
		assertEquals(B, board.getStoneXY(new Point(6, 3)));
		assertEquals("김바둑", giboOf(b)._PB);
		assertEquals("흑3.5집승", giboOf(b)._RE);
		assertFalse(CNetworkDB.getInstance().isConnected());
	}

	@Test
	public void searchByPlayerNameListsHisRecordsAndAHandicapRecordReplays()
	{
		CGiboStorage st = openServerTab();
		CMyGiboTabServer tab = st._tabServerView;
		CMyGiboList list = tab._list;

		// Next pages the name shown last, also after a search with an empty box.
		tab._cmdBar._searchBtn.performClick();
		waitRows("records of 김바둑", list, 5);
		tab._cmdBar.setSearchText("");
		tab._cmdBar._searchBtn.performClick();
		tab._cmdBar._nextBtn.performClick();
		waitRows("next page of 김바둑", list, 6);

		tab._cmdBar.setSearchText("박사범");
		tab._cmdBar._searchBtn.performClick();
		waitRows("records of 박사범", list, 4);
		for (int i = 0; i < 4; i++) assertTrue(rowText(list.getListView(), i).contains("박사범"));
		tab._cmdBar._nextBtn.performClick();
		pump(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(4, list.getCount());

		// Record 3: two handicap stones, white moves first.
		clickRow(list.getListView(), 2);
		pumpUntil("record received", () -> shadowOf(st).peekNextStartedActivity() != null);
		CBoard board = boardOf(follow(st, CGiboBoard.class));
		assertEquals(8, board.getMaxSeqNo());
		assertEquals(B, board.getStoneXY(new Point(16, 4)));
		assertEquals(B, board.getStoneXY(new Point(4, 16)));
		assertEquals(W, board.getStoneXY(new Point(17, 14)));
	}
}
