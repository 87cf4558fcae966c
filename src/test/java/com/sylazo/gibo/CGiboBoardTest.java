/*
 * Drives the record board screen through Robolectric and checks the board after each action. Each
 * test logs in a member and opens a record, either through the published-record page or through an
 * intent carrying the record text. It then presses navigation-bar buttons, moves the seek bar,
 * taps the board or presses command-bar buttons, and checks the sequence number, stones, captures
 * and titles. The helpers at the top reach into the screen's fields: seekBar picks a child view by
 * index, at turns a two-letter SGF point into 1-based coordinates, and tap turns a board point
 * into touch events.
 */
package com.sylazo.gibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.sylazo.R;
import com.sylazo.common.CBoardProc;
import com.sylazo.common.CGameInfoView;
import com.sylazo.control.CNaviBar;
import com.sylazo.setting.CSetting;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Replay and study of a record (J21) on CGiboBoard. */
public class CGiboBoardTest extends GiboTestBase
{
	/**
	 * Short aliases for the board's stone values, so the assertions read as B, W or E.
	 */
	static final int B = CBoardProc.BLACK, W = CBoardProc.WHITE, E = CBoardProc.EMPTY;

	static String webRecord(String name) throws Exception
	{
		// Reads a record file from stubs/web/gibo, relative to the working directory, and decodes
		// it as UTF-8.
		return new String(Files.readAllBytes(Paths.get("stubs/web/gibo", name)), StandardCharsets.UTF_8);
	}

	static SeekBar seekBar(CGiboBoard b)
	{
		// Depends on the navigation bar's layout: the seek bar must be the fourth child (index 3)
		// of the bar's first child view group, or this cast fails.
		return (SeekBar) ((ViewGroup) b._naviBar.getChildAt(0)).getChildAt(3);
	}

	void click(CGiboBoard b, int navId)
	{
		// performClick runs the button's listener at once on the test thread, so the board has
		// moved by the time the call returns.
		b._naviBar.findViewById(navId).performClick();
	}

	/** Stone at SGF point p ("nc") on the shown position. */
	static int at(CGiboBoard b, String p)
	{
		// SGF letters map to 1-based coordinates with 'a' as 1, so "nc" becomes column 14, row 3.
		return b._board.getStoneXY(new Point(p.charAt(0) - 'a' + 1, p.charAt(1) - 'a' + 1));
	}

	@Test
	public void stepsBackAndForwardCountsCapturesAndFollowsTheSlider() throws Exception
	{
		// Only a paid member may open a record link, so the membership is set before logging in.
		makePaid("kim");
		loginMember("kim", "1111");
		// Link 0 is the 24-move record. A freshly opened record shows move 1, so the first black
		// stone at pd is already on the board and dp is still empty.
		CGiboBoard b = openWebRecord(0);
		assertEquals(B, at(b, "pd"));
		assertEquals(E, at(b, "dp"));

		// Eleven forward steps from move 1 reach move 12, which is white's stone at nc.
		for (int i = 0; i < 11; i++) click(b, CNaviBar.ID_FORE);
		assertEquals(12, b._board.getSeqNo());
		assertEquals(W, at(b, "nc"));
		// The x count stays zero until black's capture on move 13 below.
		assertEquals(0, b._board.getSasukCount().x);

		// Move 13 (black oc) takes the white stone at nc.
		click(b, CNaviBar.ID_FORE);
		assertEquals(E, at(b, "nc"));
		assertEquals(1, b._board.getSasukCount().x);
		// The subtitle gives the current move as the MSG_CURRENT text, the number and the MSG_SU
		// text, all in parentheses.
		assertEquals("(" + str(R.string.MSG_CURRENT) + " 13" + str(R.string.MSG_SU) + ")", b._titleBar.getSubTitle());

		// Stepping back must put the captured white stone back and return the capture count to
		// zero.
		click(b, CNaviBar.ID_BACK);
		assertEquals(W, at(b, "nc"));
		assertEquals(0, b._board.getSasukCount().x);

		// Slider: the end, the middle, the start.
		SeekBar seek = seekBar(b);
		// setProgress fires the seek bar's listener, which moves the board. The maximum goes to
		// the last move, 24, where no forward step remains and the capture at nc is in effect.
		seek.setProgress(seek.getMax());
		assertEquals(24, b._board.getSeqNo());
		assertFalse(b._board.canForeward());
		assertEquals(E, at(b, "nc"));
		// Half the maximum lands on move 12, halfway through the 24 moves.
		seek.setProgress(seek.getMax() / 2);
		assertEquals(12, b._board.getSeqNo());
		// Progress 0 gives move 0, a point that opening a record never shows: pd is still empty
		// there, and one forward step gives move 1.
		seek.setProgress(0);
		assertEquals(0, b._board.getSeqNo());
		assertEquals(E, at(b, "pd"));
		click(b, CNaviBar.ID_FORE);
		assertEquals(1, b._board.getSeqNo());
	}

	@Test
	public void sliderStaysWithTheBoardAfterSteps() throws Exception
	{
		// Login alone is enough here, because the record comes in the intent and not through a
		// paid link.
		loginMember("kim", "1111");
		Intent it = new Intent(_home, CGiboBoard.class);
		it.putExtra("gtype", CGiboBoard.TYPE_GIBO);
		// replace removes every ";W[cf]" node, which leaves 23 moves in the 24-move record.
		it.putExtra("gibo", webRecord("final1.sgf").replace(";W[cf]", ""));
		CGiboBoard b = followIntent(CGiboBoard.class, it);
		assertEquals(23, b._board.getMaxSeqNo());

		// If the forward steps did not move the seek bar along, its progress would still be 0.
		// setProgress(0) would then be no change, fire no listener and leave the board at move 7.
		for (int i = 1; i < 7; i++) click(b, CNaviBar.ID_FORE);
		assertEquals(7, b._board.getSeqNo());
		seekBar(b).setProgress(0);
		assertEquals(0, b._board.getSeqNo());
	}

	@Test
	public void autoPlayStepsAtTheSetSpeedUntilStopped() throws Exception
	{
		makePaid("kim");
		loginMember("kim", "1111");
		// Sets the auto-play interval to 1, which the timing check below treats as about a second
		// per step.
		CSetting.setAutoTime(1);
		CGiboBoard b = openWebRecord(0);

		// Measures wall-clock time from the auto click until the board has stepped twice, from
		// move 1 to 3.
		long t0 = System.currentTimeMillis();
		click(b, CNaviBar.ID_AUTO);
		pumpUntil("first auto move", () -> b._board.getSeqNo() == 2);
		pumpUntil("second auto move", () -> b._board.getSeqNo() == 3);
		long took = System.currentTimeMillis() - t0;
		// A lower bound of 900 ms only proves the steps are paced and not immediate, with some
		// slack for timer jitter.
		assertTrue("auto speed " + took, took >= 900);

		click(b, CNaviBar.ID_STOP);
		// After stop, 1.5 s of pumping is longer than the interval, so any further step would have
		// shown up.
		pump(1500);
		assertEquals(3, b._board.getSeqNo());
	}

	@Test
	public void passesAreMovesOfTheRecord() throws Exception
	{
		makePaid("kim");
		loginMember("kim", "1111");
		// Link 1 is the 14-move record with passes; its header fields are read through _cgibo.
		CGiboBoard b = openWebRecord(1);
		assertEquals(14, b._board.getMaxSeqNo());
		assertEquals("6.5", b._cgibo._KO);
		assertEquals("가상리그 3라운드", b._cgibo._TE);

		// Twelve steps from move 1 reach move 13, which is a pass: the last stone has x 0, and
		// white is to move.
		for (int i = 1; i < 13; i++) click(b, CNaviBar.ID_FORE);
		assertEquals(0, b._board.getLastStone().px);
		assertEquals(W, b._board.getCurTurn());
		// The final step reaches move 14. After it no forward step remains, black is to move, and
		// the black stone at jd is still on the board.
		click(b, CNaviBar.ID_FORE);
		assertFalse(b._board.canForeward());
		assertEquals(B, b._board.getCurTurn());
		assertEquals(B, at(b, "jd"));
	}

	@Test
	public void recordInfoShowsTheFieldsOfTheRecord() throws Exception
	{
		makePaid("kim");
		loginMember("kim", "1111");
		CGiboBoard b = openWebRecord(0);
		// The title bar's last image button opens the record info screen.
		lastImageButton(b._titleBar).performClick();

		CGameInfoView info = follow(b, CGameInfoView.class);
		Intent in = info.getIntent();
		// A record passes callid 1 to the info screen; the lobby's own-info row passes 0.
		assertEquals(1, in.getIntExtra("callid", -1));
		// The result extra puts the move count and the MSG_SU text in front of the result.
		assertEquals("24" + str(R.string.MSG_SU) + " 흑 불계승", in.getStringExtra("_RE"));
		String all = "";
		// Joins the texts of every row, so each field can be found whatever row it is in.
		for (int i = 0; i < info._list.getCount(); i++) all += rowText(info._list.getListView(), i);
		assertTrue(all, all.contains("제1회 가상배 결승 1국"));
		assertTrue(all, all.contains("2024-05-11"));
		assertTrue(all, all.contains("김도윤 [9단]"));
		assertTrue(all, all.contains("이서준 [8단]"));
		assertTrue(all, all.contains("24" + str(R.string.MSG_SU) + " 흑 불계승"));
	}

	/** A tap on the board (scroll view coordinates) at point x,y of the shown board. */
	static void tap(CGiboBoard b, int x, int y)
	{
		// Uses the centre of the cell, (x - 0.5) * cell, minus the horizontal scroll. For example,
		// point 10 with 40-pixel cells and no scroll gives 9.5 * 40 = 380.
		float c = b._board.getCurrentCell();
		float px = (x - 0.5f) * c - b._h_scroll.getScrollX(), py = (y - 0.5f) * c;
		long t = SystemClock.uptimeMillis();
		// Sends DOWN and then UP 50 ms later at the same spot, through the screen's own onTouch
		// with the vertical scroll view as source.
		b.onTouch(b._v_scroll, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		b.onTouch(b._v_scroll, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
	}

	@Test
	public void reviewAndEstimateAreLimitedForAnUnpaidMember() throws Exception
	{
		// The member is left unpaid, so review and estimate run into their usage limits.
		loginMember("kim", "1111");
		Intent it = new Intent(_home, CGiboBoard.class);
		it.putExtra("gtype", CGiboBoard.TYPE_GIBO);
		it.putExtra("gibo", webRecord("final1.sgf"));
		CGiboBoard b = followIntent(CGiboBoard.class, it);
		String review = str(R.string.BTN_PRE_PLAY), quit = str(R.string.BTN_PRE_PLAY_QUIT);

		// A trial move: the first tap zooms in, the second places the stone.
		assertTrue(clickText(b._cmdBar, review));
		assertTrue(b._board.isAnalysisMode());
		// The record is at move 1, a black stone, so the trial stone placed by the second tap is
		// white and the sequence becomes 2.
		tap(b, 10, 10);
		tap(b, 10, 10);
		assertEquals(W, b._board.getStoneXY(new Point(10, 10)));
		assertEquals(2, b._board.getSeqNo());
		// Quitting the review goes back to move 1 and leaves the 24-move record unchanged.
		assertTrue(clickText(b._cmdBar, quit));
		assertFalse(b._board.isAnalysisMode());
		assertEquals(E, b._board.getStoneXY(new Point(10, 10)));
		assertEquals(1, b._board.getSeqNo());
		assertEquals(24, b._board.getMaxSeqNo());

		// Three more review rounds make four in all. The fifth attempt is refused with
		// MSG_NO_ACCESS and stays out of analysis mode.
		for (int i = 1; i < 4; i++) {
			assertTrue(clickText(b._cmdBar, review));
			assertTrue(clickText(b._cmdBar, quit));
		}
		assertTrue(clickText(b._cmdBar, review));
		assertFalse(b._board.isAnalysisMode());
		assertEquals(str(R.string.MSG_NO_ACCESS), lastMessage());

		String est = str(R.string.BTN_ESTIMATE);
		// Four estimates go through; the fifth is refused, and the analysis count stops at four.
		for (int i = 0; i < 4; i++) {
			assertTrue(clickText(b._cmdBar, est));
			assertNotEquals(str(R.string.MSG_NO_ACCESS), lastMessage());
		}
		assertTrue(clickText(b._cmdBar, est));
		assertEquals(str(R.string.MSG_NO_ACCESS), lastMessage());
		assertEquals(4, b._board.getAnalysisCount());
	}
}
