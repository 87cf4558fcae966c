/*
 * Checks two ways into the app without a member account: a guest login, which connects to the game
 * server with guest values, and single mode, which stays offline, opens no database connection and
 * refuses the lobby with a message.
 */
package com.sylazo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.network.CNetwork;

import org.junit.Test;

/** Guest login (J03) and single mode (J04). */
public class GuestSingleTest extends AppTestBase
{
	@Test
	public void guestLogsIn()
	{
		COroBaduk home = loginGuest();

		assertFalse(home.isFinishing());
		assertTrue(CNetwork.getInstance().isConnected());
		assertTrue(CMyInfo._loginS.is(CMyInfo.eLOGIN.LOGIN_GUEST));
		// A guest has kind 0 and level 25, while a member has kind 1.
		assertEquals(0, CMyInfo.getMyKind());
		assertEquals(25, CMyInfo._Glvl);
		assertNotNull(gameConn(CMyInfo.getMyName()));
	}

	@Test
	public void singleModeStaysOfflineAndRefusesNetworkScreens()
	{
		CLogin login = openLogin();
		login.findViewById(R.id.btn_single).performClick();

		assertTrue(login.isFinishing());
		// Returns to home after the login screen finished; no further screen was started on the
		// way.
		back();
		assertNull(shadowOf(_home).getNextStartedActivity());
		assertTrue(CMyInfo.isSingleMode());
		assertEquals(0, CMyInfo.getMyKind());
		assertTrue(_stubs._db._conns.isEmpty());

		// In single mode the lobby tap starts nothing and shows the single-mode message instead of
		// connecting.
		_home.findViewById(R.id.home_lobby).performClick();
		assertNull(shadowOf(_home).getNextStartedActivity());
		assertEquals(str(R.string.MSG_SINGLE_MODE2), lastMessage());
		assertFalse(CNetwork.getInstance().isConnected());
	}
}
