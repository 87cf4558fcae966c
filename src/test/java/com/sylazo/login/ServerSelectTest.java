/*
 * Checks choosing a game server. Before login, the index of the row chosen from the login screen
 * is kept and used by the next login. While logged in, tapping an allowed server from home closes
 * the old connection, connects to that server's address and logs in again, for a member as for a
 * guest. Tapping a refused server leaves the existing connection in place.
 */
package com.sylazo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.sylazo.AppTestBase;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.network.CNetwork;
import com.sylazo.servers.CServerSelector;
import com.sylazo.servers.CServerSelectorList;

import org.junit.Test;

import stubs.StandIn;

/** Choosing the login server (J06) and moving to another server while logged in (J07). */
public class ServerSelectTest extends AppTestBase
{
	static ListView rows(CServerSelector sel)
	{
		// The list control on the selector screen wraps the ListView whose rows are clicked.
		return ((CServerSelectorList) sel.findViewById(R.id.cserverselectorlist)).getListView();
	}

	@Test
	public void serverChosenBeforeLoginIsUsed()
	{
		CLogin login = openLogin();
		// The selector is reached by its visible title text on the login screen.
		assertTrue(clickText(login.getWindow().getDecorView(), str(R.string.TIT_SERVER_CHOICE)));
		pumpUntil("server selector", () -> shadowOf(login).peekNextStartedActivity() != null);
		CServerSelector sel = follow(login, CServerSelector.class);
		assertEquals(2, rows(sel).getCount());
		// Listing the servers needs no game connection.
		assertFalse(CNetwork.getInstance().isConnected());

		clickRow(rows(sel), 1);
		assertTrue(sel.isFinishing());
		back();

		typeAndLogin(login, "kim", "1111");
		pumpUntil("member login", () -> login.isFinishing());
		// Row 1 of the list became server index 1, whose name is checked next.
		assertEquals(1, CMyInfo._selServer);
		assertEquals("2서버", CMyInfo.getCurServerName(true));
		assertTrue(CNetwork.getInstance().isConnected());
	}

	@Test
	public void moveToAnotherServerReconnectsAndLogsInAgain()
	{
		loginMember("kim", "1111");
		StandIn.Conn before = gameConn("kim");
		assertEquals(0, CMyInfo._selServer);

		_home.findViewById(R.id.home_servers).performClick();
		CServerSelector sel = follow(_home, CServerSelector.class);

		// the first server is for paid members only
		clickRow(rows(sel), 0);
		assertEquals(str(R.string.MSG_NO_ACCESS), lastMessage());
		assertFalse(sel.isFinishing());
		// The connection object is the same one, so the refusal neither dropped nor replaced it.
		assertSame(before, gameConn("kim"));

		clickRow(rows(sel), 1);
		pumpUntil("login on the new server", () -> sel.isFinishing());
		back();
		assertTrue(CNetwork.getInstance().isConnected());
		assertEquals(1, CMyInfo._selServer);
		assertEquals("127.0.0.1", CMyInfo._curAddr);
		// The old connection leaves the server's list some time after the switch, so the test
		// waits for it.
		pumpUntil("old connection gone", () -> !_stubs._game._conns.contains(before));
		assertNotNull(gameConn("kim"));
		assertNotSame(before, gameConn("kim"));
	}

	@Test
	public void aGuestMovesToTheAddressOfTheTappedServer()
	{
		loginGuest();
		_home.findViewById(R.id.home_servers).performClick();
		CServerSelector sel = follow(_home, CServerSelector.class);

		clickRow(rows(sel), 1);
		pumpUntil("guest login on the new server", () -> sel.isFinishing());
		assertEquals(1, CMyInfo._selServer);
		assertEquals("127.0.0.1", CMyInfo._curAddr);
		assertTrue(CNetwork.getInstance().isConnected());
	}
}
