package com.sylazo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sylazo.AppTestBase;
import com.sylazo.R;
import com.sylazo.base.CNotiMgr;
import com.sylazo.common.CGameInfoView;
import com.sylazo.network.CNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import stubs.LiveCast;

/**
 * The live commentary broadcast (J16) from the home menu, fed by the stand-in game server from
 * stubs/servers/data/live.txt (20 moves on air at the start, 25 moves and a resignation in all).
 */
public class CLiveBoardTest extends AppTestBase
{
	LiveCast _live;

	@Before
	public void startCast()
	{
		CNotiMgr.getInstance().close();
		_live = _stubs._game._live;
		_live._stepMs = 0;
		_live.restart();
	}

	@After
	public void resetCast()
	{
		CNotiMgr.getInstance().close();
		_live._stepMs = 20000;
	}


	@Test
	public void theBroadcastShowsMovesClocksCommentsInfoAndResultAndIsLeft() throws Exception
	{
		loginMember("kim", "1111");
		_home.findViewById(R.id.home_live).performClick();
		CLiveBoard b = follow(_home, CLiveBoard.class);
		pumpUntil("moves on air", () -> b._board.getMaxSeqNo() == 20);
		assertEquals("제7회 샘플배 결승 3국", b._titleBar.getTitle());
		assertTrue(texts(b._userBar).contains("49:00"));
		// the comment button shows once the backlog's end (62035) is read, after the moves
		pumpUntil("comment button", () -> b._cmdBar.GetButton(b._b_comment).getVisibility() == View.VISIBLE);

		// a two-finger touch steps one move back, a tap one forward
		touch(b, b._v_scroll, 2);
		assertEquals(19, b._board.getSeqNo());
		touch(b, b._v_scroll, 1);
		assertEquals(20, b._board.getSeqNo());

		// the next move and its comment, shown in the balloon
		_live.next();
		pumpUntil("move 21", () -> b._board.getMaxSeqNo() == 21);
		assertTrue(texts(b._userBar).contains("48:20"));
		pumpUntil("comment", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return texts(b._tbox_layout).contains("천원!");
		});

		// the comments screen: this move's comment, then the previous one with its diagram
		b._cmdBar.GetButton(b._b_comment).performClick();
		CCommentsView cv = follow(b, CCommentsView.class);
		assertTrue(texts(cv._comment).startsWith("[21] 천원!"));
		assertTrue(clickText(cv._cmdBar, str(R.string.BTN_PREV)));
		assertTrue(texts(cv._comment).startsWith("[20] 백, 우하귀 걸침"));
		assertTrue(texts(cv._comment).contains(str(R.string.CMT_TITLE_1) + " 20-1"));
		cv.finish();
		back();

		// the info screen
		clickImage(b._titleBar);
		CGameInfoView info = follow(b, CGameInfoView.class);
		ListView lv = (ListView) info._list.getChildAt(0);
		String rows = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows += texts(lv.getAdapter().getView(i, null, lv));
		assertTrue(rows, rows.contains(str(R.string.RUL_HANDI_0) + " (6.5)"));
		assertTrue(rows, rows.contains("21" + str(R.string.MSG_SU) + " " + str(R.string.MSG_DOING)));
		info.finish();
		back();

		while (_live.next())
			;
		String res = str(R.string.MSG_BLACK_BULGAE_WIN);
		pumpUntil("result", () -> b._titleBar.getTitle().endsWith(">> " + res));
		assertEquals(25, b._board.getMaxSeqNo());

		assertTrue(clickText(b._titleBar, str(R.string.BTN_WATCHSTOP)));
		assertTrue(b.isFinishing());
		pumpUntil("left", () -> gameReceived("kim", CNetwork.K_LEAVE_CAST) == 1);
	}
}
