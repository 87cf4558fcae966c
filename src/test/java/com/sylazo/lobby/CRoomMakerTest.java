/*
 * Drives the room screen against the test game server. A member logs in and opens a room, a second
 * connection made by Peer enters it, and the tests check the room title, the user rows, chat in
 * both directions, an invite sent to the peer, the own-info screen and leaving. openRoomWith holds
 * the shared setup and returns only after the server has numbered the room and both users are
 * listed, so the tests start from that state.
 */
package com.sylazo.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sylazo.AppTestBase;
import com.sylazo.COroBaduk;
import com.sylazo.Peer;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.common.CGameInfoView;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

import org.junit.Test;

/**
 * Making a room (J10) against the stand-in game server, with a test peer who enters it.
 */
public class CRoomMakerTest extends AppTestBase
{
	/** Opens a room from home as kim with park entered in it and listed; returns the room. */
	CRoomMaker openRoomWith(Peer park) throws Exception
	{
		COroBaduk home = loginMember("kim", "1111");
		home.findViewById(R.id.home_roommaker).performClick();
		CRoomMaker room = follow(home, CRoomMaker.class);
		pumpUntil("room number", () -> CMyInfo._Slot != 0);
		// The peer enters room 1 next, so this checks the number the server handed out rather than
		// only waiting for any number.
		assertEquals(1, CMyInfo._Slot);

		// The peer enters and turns chat on before the user list is requested, so the reload below
		// can find two users.
		park.enterRoom(1);
		park.chatOn(true);
		park.sync();
		// what the scheduler does every few ticks
		CNetwork.getInstance().loadSlotUsers();
		pumpUntil("room users", () -> room._list.getCount() == 2);
		return room;
	}

	static ListView listOf(CRoomMakerList l)
	{
		// The list control keeps its ListView as its first child, and clickRow needs the ListView
		// itself.
		return (ListView) l.getChildAt(0);
	}

	static String rowText(CRoomMakerList l, int pos)
	{
		// A row's text is the item's _Info, which starts with the nick and the level text, as the
		// startsWith checks expect.
		return ((CRoomMakerList.ListItem) l.getIndexItem(pos))._Info;
	}

	@Test
	public void theRoomGetsANumberListsItsUsersAndCarriesTheChat() throws Exception
	{
		Peer park = Peer.login("park");
		CRoomMaker room = openRoomWith(park);

		assertEquals("1" + str(R.string.INF_DAEGUK_NUM), room._titleBar.getTitle());
		assertTrue(rowText(room._list, 0).startsWith("김바둑 " + CUtils.glvl2str(10)));
		assertTrue(rowText(room._list, 1).startsWith("park " + CUtils.glvl2str(35)));
		assertEquals(2, _stubs._game.roomUsers(1).size());

		park.chat("안녕하세요");
		pumpUntil("peer's line", () -> texts(room._chat)
				.contains("박사범 [" + CUtils.glvl2str(35) + "] : 안녕하세요"));

		// what the phrase popup sends
		CNetwork.getInstance().sendChat("반갑습니다");
		pumpUntil("own line", () -> texts(room._chat)
				.contains("김바둑 [" + CUtils.glvl2str(10) + "] : 반갑습니다"));
		// the peer gets both lines too, its own included
		String got = "";
		// Two chat packets reach the peer, and their order is not relied on: they are joined into
		// one string and searched. The peer's packets carry login ids, while the room shows nicks.
		for (int i = 0; i < 2; i++) {
			Protocol.TMOWCPacket cp = new Protocol.TMOWCPacket();
			cp.unpack(park.waitFor(CNetwork.K_CHAT));
			got += cp.Name + ":" + cp.Text + " ";
		}
		assertTrue(got, got.contains("park:안녕하세요") && got.contains("kim:반갑습니다"));
	}

	@Test
	public void inviteFromTheRoomOwnInfoAndLeave() throws Exception
	{
		Peer park = Peer.login("park");
		CRoomMaker room = openRoomWith(park);

		clickRow(listOf(room._list), 1);
		Protocol.TCallPacket cp = new Protocol.TCallPacket();
		// The invite reaches the peer as packet kind 31010, going from the member's own id to the
		// peer's id.
		cp.unpack(park.waitFor(31010));
		assertEquals(CMyInfo._IUID, cp.CUID);
		assertEquals(park._iuid, cp.TUID);
		assertTrue(lastMessage().startsWith("park" + str(R.string.MSG_TO)));

		// Row 0 is the member's own row, which opens the info screen with call id 0 instead of
		// sending an invite.
		clickRow(listOf(room._list), 0);
		Intent it = shadowOf(room).getNextStartedActivity();
		assertEquals(CGameInfoView.class.getName(), it.getComponent().getClassName());
		assertEquals(0, it.getIntExtra("callid", -1));

		assertTrue(clickText(room._titleBar, room._titleBar.getLeftButtonTitle()));
		assertTrue(room.isFinishing());
		// Leaving is seen on the server once only the peer remains in room 1.
		pumpUntil("left the room", () -> _stubs._game.roomUsers(1).size() == 1);
		assertEquals(park._iuid, _stubs._game.roomUsers(1).get(0)._iuid);
	}
}
