/*
 * Logs members in through the login screen against the test servers and checks what CMyInfo holds
 * afterwards. A member with a level goes straight to home with a game connection. A first-time
 * member is first asked for a level in a list dialog, and the choice is written to the member
 * store before the login completes. A wrong password, an unknown id and an empty field are each
 * refused with their own message, and the empty field opens no database connection.
 */
package com.sylazo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.network.CNetwork;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Member login from the app's start (J02), with the first-login level choice and the refusals. */
public class MemberLoginTest extends AppTestBase
{
	@Test
	public void memberLogsInAndHomeFollows()
	{
		COroBaduk home = loginMember("kim", "1111");

		assertFalse(home.isFinishing());
		assertTrue(CNetwork.getInstance().isConnected());
		assertTrue(CMyInfo.didIdentified());
		assertEquals("kim", CMyInfo.getMyName());
		assertEquals("김바둑", CMyInfo.getMyNick());
		// These level and game counts are loaded from the member's record at login.
		assertEquals(10, CMyInfo._Glvl);
		assertEquals(12, CMyInfo._Twgm);
		assertEquals(8, CMyInfo._Tlgm);
		assertEquals(1, CMyInfo._Tegm);
		assertEquals(1, CMyInfo.getMyKind());
		assertNotNull(gameConn("kim"));
		// saved for the next start
		assertEquals("kim", CMyInfo.getMyId());
		assertEquals("1111", CMyInfo.getMyPwd());
	}

	@Test
	public void firstLoginAsksTheLevelAndSendsIt()
	{
		CLogin login = openLogin();
		typeAndLogin(login, "lee", "2222");
		pumpUntil("level choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Row 9 of the level list reads 6 followed by the level unit, which is the value stored
		// below.
		assertEquals("6" + str(R.string.LVL_GYUP), d.getListView().getAdapter().getItem(9).toString());

		// OK waits for a level
		assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		clickRow(d.getListView(), 9);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pumpUntil("login after the level choice", () -> login.isFinishing());

		assertEquals(6, _stubs._members.get("lee")._level);
		assertEquals(6, CMyInfo._Glvl);
		assertNotNull(gameConn("lee"));
	}

	@Test
	public void wrongPasswordUnknownIdAndEmptyFieldAreRefused()
	{
		CLogin login = openLogin();

		typeAndLogin(login, "kim", "9999");
		pumpUntil("bad password message", () -> str(R.string.MSG_INVALID_PWD).equals(lastMessage()));

		typeAndLogin(login, "nobody", "1111");
		pumpUntil("bad id message", () -> str(R.string.MSG_INVALID_ID).equals(lastMessage()));
		assertFalse(login.isFinishing());
		assertFalse(CNetwork.getInstance().isConnected());

		// The earlier refusals must first close their database connections, so the emptiness check
		// afterwards shows that the empty-field attempt opened none.
		pumpUntil("DB connections closed", () -> _stubs._db._conns.isEmpty());
		typeAndLogin(login, "kim", "");
		// There is no server reply to wait for here, because the empty-field check is local; a
		// short pump is enough.
		pump(100);
		assertEquals(str(R.string.MSG_INPUT_IDPASSWORD), lastMessage());
		assertTrue(_stubs._db._conns.isEmpty());
	}
}
