package com.sylazo.games;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sylazo.AppTestBase;
import com.sylazo.Peer;
import com.sylazo.R;
import com.sylazo.common.CGamesMgr;
import com.sylazo.control.CGroupList;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * The games list (J15): the games test peers play on the stand-in game server, grouped by the
 * black player's level, as a guest (25 kyu) sees them.
 */
public class CGamesViewTest extends AppTestBase
{
	final List<Peer> _peers = new ArrayList<Peer>();

	@After
	public void closePeers()
	{
		for (Peer p : _peers)
			p.close();
	}

	/** black and white log in and start a game. */
	void game(Peer black, Peer white) throws Exception
	{
		_peers.add(black);
		_peers.add(white);
		black.playAgainst(white, 600);
	}

	/** Group names and their rows as "group:rows" */
	static String groups(CGamesView v)
	{
		CGroupList.GroupMultiAdapter a = (CGroupList.GroupMultiAdapter) list(v).getExpandableListAdapter();
		String s = "";
		for (int g = 0; a != null && g < a.getGroupCount(); g++)
			s += a.getGroup(g) + ":" + a.getChildrenCount(g) + " ";
		return s.trim();
	}

	static ExpandableListView list(CGamesView v)
	{
		return (ExpandableListView) v._list.getChildAt(0);
	}

	@Test
	public void gamesAreGroupedByLevelRefreshedAndJumpedTo() throws Exception
	{
		game(Peer.login("park"), Peer.login("choi"));
		loginGuest();
		_home.findViewById(R.id.home_games).performClick();
		CGamesView v = follow(_home, CGamesView.class);
		pumpUntil("games list", () -> groups(v).equals("3D:1"));
		TimerTask t = takeSchedulerTask();

		game(Peer.guest(), Peer.guest());
		for (int i = 0; i < 11; i++)
			tick(t);
		pumpUntil("refreshed list", () -> groups(v).equals("3D:1 25K:1"));
		assertEquals(2, CGamesMgr.getInstance().count());

		// equal level: the guest's own group; all: the top
		v._titleBar.getRightBtn().performClick();
		pump(50);
		assertEquals(str(R.string.L_TOTAL), v._titleBar.getRightBtn().getText().toString());
		assertEquals(2, list(v).getSelectedItemPosition());
		v._titleBar.getRightBtn().performClick();
		pump(50);
		assertEquals(str(R.string.L_EQUAL), v._titleBar.getRightBtn().getText().toString());
		assertEquals(0, list(v).getSelectedItemPosition());

		// A row shown again for players of a country without a flag shows none.
		v._list.AddList(90, "3D", 1, 3, 3, "a", "b", "3D", "3D", 90, 0);
		v._list.AddList(91, "3D", 1, 20, 20, "c", "d", "3D", "3D", 91, 0);
		ExpandableListAdapter a = list(v).getExpandableListAdapter();
		View row = a.getChildView(0, 1, false, null, list(v));
		assertEquals(View.VISIBLE, row.findViewById(R.id.gameview_flagb).getVisibility());
		row = a.getChildView(0, 2, false, row, list(v));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.gameview_flagb).getVisibility());
	}
}
