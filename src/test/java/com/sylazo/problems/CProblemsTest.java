package com.sylazo.problems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CMyInfo;
import com.sylazo.control.CList;
import com.sylazo.login.CLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Life-and-death problems from the home screen in single mode: packs, levels, the problem list
 * and its states, solving on the board with its tools, and the paid-pack gate.
 */
@RunWith(RobolectricTestRunner.class)
public class CProblemsTest
{
	/** Robolectric's media player knows no sound file until told; the app loads its sounds at start. */
	@Before
	public void sounds()
	{
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Home, CLogin's single button, then the home "problems" button. */
	static ActivityController<CProbCategory> openCategories()
	{
		// A fresh start: statics outlive each test in this JVM.
		CMyInfo._identy = -1;
		ActivityController<COroBaduk> home = Robolectric.buildActivity(COroBaduk.class).setup();
		ActivityController<CLogin> login = follow(home, CLogin.class);
		login.get().findViewById(R.id.btn_single).performClick();
		back(login, home);
		// So does the open database: start from untouched problems.
		for(int id = 1; id <= 31; id++) CDBHandler.getInstance().updateProblemState(id > 28 ? 1 : 0, id, 0);
		home.get().findViewById(R.id.home_problems).performClick();
		return follow(home, CProbCategory.class);
	}

	static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> cls)
	{
		Intent in = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		from.pause();
		ActivityController<T> c = Robolectric.buildActivity(cls, in).setup();
		idle();
		return c;
	}

	static void back(ActivityController<?> child, ActivityController<?> parent)
	{
		child.get().finish();
		child.pause().stop().destroy();
		parent.resume();
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickRow(CList list, int pos)
	{
		ListView lv = list.getListView();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		idle();
	}

	static List<String> rowTexts(CList list, int pos)
	{
		ListView lv = list.getListView();
		List<String> out = new ArrayList<String>();
		for(TextView t : AppTestBase.all(lv.getAdapter().getView(pos, null, lv), TextView.class)) out.add(t.getText().toString());
		return out;
	}

	/** Drawable resource of a problem row's state icon. */
	static int icon(CProblemsViewList list, int pos)
	{
		ListView lv = list.getListView();
		ImageView img = (ImageView)lv.getAdapter().getView(pos, null, lv).findViewById(R.id.cproblemsview_img);
		return shadowOf(img.getBackground()).getCreatedFromResId();
	}

	/** Text of the message box on screen (closed after reading), or null. */
	static String takeMessage()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if(d == null || !d.isShowing()) return null;
		String s = shadowOf(d).getMessage().toString();
		d.dismiss();
		idle();
		return s;
	}

	/** A user's tap on point x,y; on a board not yet zoomed the first tap zooms in. */
	static void tap(CSahwalBoard b, int x, int y)
	{
		if(!b._board.isZoomIn()) touch(b, x, y);
		touch(b, x, y);
	}

	static void touch(CSahwalBoard b, int x, int y)
	{
		float cell = b._board.getBoardWidth() / 13f;
		float px = (x - 0.5f) * cell - b._h_scroll.getScrollX(), py = (y - 0.5f) * cell;
		b.onTouch(b._h_scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
		b.onTouch(b._h_scroll, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, px, py, 0));
		idle();
	}

	/** Waits for the app's reply (one second after the player's move). */
	static void waitReply()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	static int stone(CSahwalBoard b, int x, int y)
	{
		return b._board.getStoneXY(new Point(x, y));
	}

	static void cmd(CSahwalBoard b, int key)
	{
		b._cmdBar.GetButton(key).performClick();
		idle();
	}

	static View titleRight(CSahwalBoard b)
	{
		ViewGroup bar = (ViewGroup)b.findViewById(R.id.ctitlebar);
		ViewGroup right = (ViewGroup)bar.getChildAt(bar.getChildCount() - 1);
		return right.getChildAt(0);
	}

	@Test
	public void solveAndFailTwoProblemsAndTheListShowsTheirState()
	{
		ActivityController<CProbCategory> cat = openCategories();
		CProbCategoryList packs = cat.get()._list;
		assertEquals(3, packs.getCount());
		assertTrue(rowTexts(packs, 0).contains("기력사활"));
		assertTrue(rowTexts(packs, 2).contains("사활비경"));

		clickRow(packs, 0);
		ActivityController<CProblemPack1> pack = follow(cat, CProblemPack1.class);
		assertEquals(7, pack.get()._list.getCount());
		assertEquals("[입문, 10 문제]", rowTexts(pack.get()._list, 0).toString());

		clickRow(pack.get()._list, 0);
		ActivityController<CProblemsView> view = follow(pack, CProblemsView.class);
		CProblemsViewList list = view.get()._list;
		assertEquals(2, list.getCount());
		assertTrue(rowTexts(list, 1).contains("BP00002"));
		assertEquals(R.drawable.i_unsolved, icon(list, 0));

		clickRow(list, 0);
		ActivityController<CSahwalBoard> bc = follow(view, CSahwalBoard.class);
		CSahwalBoard b = bc.get();
		assertEquals("BP00001", b._p_no);
		assertEquals(R.drawable.i_solving, icon(list, 0));
		assertEquals(2, stone(b, 4, 1));

		// Problem 1: a wrong move gets white's answer and fails; retry, then the vital point.
		tap(b, 1, 1);
		waitReply();
		assertEquals(2, stone(b, 2, 1));
		assertEquals("실패 했습니다.", takeMessage());
		cmd(b, b._b_replay);
		assertEquals(0, stone(b, 1, 1));
		tap(b, 2, 1);
		waitReply();
		assertEquals("정해 입니다.", takeMessage());
		assertEquals(1, stone(b, 2, 1));
		assertEquals(R.drawable.i_solved, icon(list, 0));

		// Problem 2: a move in no line is refused and taken back; then solved.
		cmd(b, b._b_next);
		assertEquals("BP00002", b._p_no);
		assertEquals(1, stone(b, 4, 1));
		assertEquals(R.drawable.i_solving, icon(list, 1));
		tap(b, 7, 7);
		waitReply();
		assertEquals("실패 했습니다.", takeMessage());
		assertEquals(0, stone(b, 7, 7));
		tap(b, 2, 1);
		waitReply();
		assertEquals("정해 입니다.", takeMessage());
		cmd(b, b._b_next);
		assertEquals("마지막 문제입니다.", takeMessage());

		// Going back to the solved problem keeps it solved.
		cmd(b, b._b_prev);
		assertEquals("BP00001", b._p_no);
		back(bc, view);
		assertEquals(R.drawable.i_solved, icon(list, 0));
		assertEquals(R.drawable.i_solved, icon(list, 1));

		// A new list reads the states from the database.
		back(view, pack);
		clickRow(pack.get()._list, 0);
		list = follow(pack, CProblemsView.class).get()._list;
		assertEquals(R.drawable.i_solved, icon(list, 0));
		assertEquals(R.drawable.i_solved, icon(list, 1));
	}

	@Test
	public void paidPackRefusesAnUnpaidMember()
	{
		ActivityController<CProbCategory> cat = openCategories();
		clickRow(cat.get()._list, 1);
		ActivityController<CProblemPack1> pack = follow(cat, CProblemPack1.class);
		// Counts of the "+" pack come from the database.
		assertEquals("[초급 하, 2 문제]", rowTexts(pack.get()._list, 1).toString());

		clickRow(pack.get()._list, 1);
		ActivityController<CProblemsView> view = follow(pack, CProblemsView.class);
		assertEquals(2, view.get()._list.getCount());
		clickRow(view.get()._list, 0);
		assertNull(shadowOf(view.get()).getNextStartedActivity());
		assertEquals(view.get().getString(R.string.MSG_NO_ACCESS), takeMessage());
	}

	@Test
	public void hintReviewZoomAndPrevOnTheHighCollection()
	{
		ActivityController<CProbCategory> cat = openCategories();
		clickRow(cat.get()._list, 2);
		ActivityController<CProblemsView> view = follow(cat, CProblemsView.class);
		assertEquals(3, view.get()._list.getCount());
		clickRow(view.get()._list, 0);
		CSahwalBoard b = follow(view, CSahwalBoard.class).get();

		// Hint: the mark goes on the first move of the correct lines only.
		cmd(b, b._b_hint);
		final List<Point> marks = new ArrayList<Point>();
		final float cell = b._board.getBoardWidth() / 13f;
		b.board_onDraw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float r, Paint p)
			{
				marks.add(new Point((int)(cx / cell) + 1, (int)(cy / cell) + 1));
			}
		});
		assertEquals("[Point(1, 2)]", new HashSet<Point>(marks).toString());

		// Zoom: the first tap zooms in, the title button zooms out.
		touch(b, 1, 2);
		assertTrue(b._board.isZoomIn());
		assertEquals(0, stone(b, 1, 2));
		assertTrue(titleRight(b) instanceof ImageButton);
		titleRight(b).performClick();
		assertFalse(b._board.isZoomIn());

		// Review: free play with no answer; a tap on the last stone takes it back.
		titleRight(b).performClick();
		assertFalse(b._cmdBar.GetButton(b._b_hint).isClickable());
		tap(b, 9, 9);
		waitReply();
		assertEquals(1, stone(b, 9, 9));
		assertNull(takeMessage());
		tap(b, 9, 9);
		assertEquals(0, stone(b, 9, 9));
		titleRight(b).performClick();
		assertTrue(b._cmdBar.GetButton(b._b_hint).isClickable());

		cmd(b, b._b_prev);
		assertEquals("첫 문제입니다.", takeMessage());
	}

	@Test
	public void tapOnAStoneDuringALineIsNoMove()
	{
		ActivityController<CProbCategory> cat = openCategories();
		clickRow(cat.get()._list, 2);
		ActivityController<CProblemsView> view = follow(cat, CProblemsView.class);
		clickRow(view.get()._list, 0);
		CSahwalBoard b = follow(view, CSahwalBoard.class).get();

		tap(b, 1, 2);
		waitReply();
		assertEquals(2, stone(b, 1, 3));
		// Tapping white's answer must neither play the next move of the line nor end it.
		tap(b, 1, 3);
		waitReply();
		assertEquals(0, stone(b, 1, 1));
		assertEquals(2, b._board.getSeqNo());
		assertNull(takeMessage());
		// Nor is a second tap before white's answer has come; after it, the line goes on.
		tap(b, 2, 2);
		tap(b, 1, 1);
		assertEquals(0, stone(b, 1, 1));
		waitReply();
		assertEquals(2, stone(b, 1, 5));
		assertNull(takeMessage());
		tap(b, 1, 1);
		waitReply();
		assertEquals("정해 입니다.", takeMessage());
	}
}
