package com.sylazo.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CScheduler;
import com.sylazo.common.CUserMgr;
import com.sylazo.games.CDaegukBoard;
import com.sylazo.games.CWatchBoard;
import com.sylazo.live.CLiveBoard;
import com.sylazo.lobby.CGameRule;
import com.sylazo.lobby.CRoomMaker;
import com.sylazo.network.Protocol.TMODURec;
import com.sylazo.setting.CSetting;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Client of the game server (port 7002, address from the DB server's lists). Each packet goes to
 * the network screen (COroBaduk.__getNetAct) as net_handleData then net_handleUI, after the
 * shared state is updated: own login info, the user list, the ping timer, the rule header _gh.
 * A call or a rule proposal opens CGameRule; the header of a game I play opens CDaegukBoard, and
 * packets are then held until that board takes them (isBuffer / getBuffer / completeGetBuffer).
 */
public class CNetwork extends CBaseNet
{
	// requests
	public static final int K_PING         = 11000;  // THeadPacket IUID = me
	public static final int K_LOGIN_MO     = 22015;  // TUserPacket Name, Nick = my account
	public static final int K_MAKE_SLOT    = 24005;  // THeadPacket
	public static final int K_PAY_OK       = 26020;  // THeadPacket
	public static final int K_AUTO         = 31000;  // THeadPacket
	public static final int K_ENTER_ROOM   = 32010;  // TOWPaPacket Para = slot (0 = waiting room)
	public static final int K_LEAVE_ROOM   = 32020;  // TOWPaPacket Para = room
	public static final int K_LOGIN_GUEST  = 36000;  // TUserPacket
	public static final int K_LOAD_GAMES   = 36010;  // THeadPacket
	public static final int K_LOAD_USERS   = 36030;  // THeadPacket
	public static final int K_GET_GLVL     = 36070;  // TOWPaPacket Para = game
	public static final int K_CHAT_ON      = 36090;  // TParaPacket WPara = channel, BPara = 1 on / 0 off
	public static final int K_CHAT         = 36095;  // TMOWCPacket, echoed to the room
	public static final int K_LOAD_SLOT    = 36105;  // TOWPaPacket Para = slot
	public static final int K_OPERATOR     = 23005;  // TMemoPacket SUID = operator
	public static final int K_LOAD_LIVES   = 62500;  // THeadPacket
	public static final int K_LEAVE_CAST   = 62065;  // THeadPacket
	// replies
	public static final int K_PING_OK      = 11005;
	public static final int K_LOGIN_MO_OK  = 22020;  // TMOLogOKPkt
	public static final int K_LOGIN_GS_OK  = 36005;  // TUserPacket
	public static final int K_USERS_START  = 36035;
	public static final int K_USERS_END    = 36040;
	public static final int K_USERS        = 36045;  // TMODUPacket + TMODURec x nUser
	public static final int K_USER_CHANGED = 36050;  // TUserPacket

	private static CNetwork _instance = null;

	/** Rule header shared with CGameRule: the last proposal received, or the one being sent */
	public Protocol.TGameHPacket _gh = new Protocol.TGameHPacket();

	/** true from the start of a game until its board is the network screen */
	boolean _hold = false;
	/** Packets kept for the board */
	LinkedList<byte[]> _held = new LinkedList<byte[]>();
	/** Board behind a closed rule screen; it gets the packets until it is the network screen again */
	CBaseActivity _board = null;

	public static CNetwork getInstance()
	{
		if (_instance == null) _instance = new CNetwork();
		return _instance;
	}

	/**
	 * false when the device has no network connection.
	 */
	public static boolean canOpenNetwork()
	{
		Context c = COroBaduk.__getRootActivity();
		if (c == null) return true;

		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = (cm != null) ? cm.getActiveNetworkInfo() : null;
		return ni != null && ni.isConnected();
	}

	@Override
	public synchronized boolean open(String host, int port)
	{
		_hold = false;
		_held.clear();
		_board = null;
		return super.open(host, port);
	}

	//--------------------------------------------------------------------------------------------
	// Buffer of the packets held for a starting game
	//--------------------------------------------------------------------------------------------
	public boolean isBuffer()
	{
		return !_held.isEmpty();
	}

	/** Next held packet, header at index 0. */
	public byte[] getBuffer()
	{
		return _held.peek();
	}

	/** Drops the packet getBuffer returned. */
	public void completeGetBuffer(int size)
	{
		_held.poll();
	}

	//--------------------------------------------------------------------------------------------
	// Requests
	//--------------------------------------------------------------------------------------------
	void sendHead(int kind)
	{
		Protocol.THeadPacket h = new Protocol.THeadPacket();
		h.PktKind = (char) kind;
		h.PktSize = Protocol.THeadPacket.SIZE;
		h.IUID = CMyInfo._IUID;
		send(h.setpack(h.PktSize), h.PktSize);
	}

	void sendPara(int kind, int para)
	{
		Protocol.TOWPaPacket op = new Protocol.TOWPaPacket();
		op.PktKind = (char) kind;
		op.PktSize = Protocol.TOWPaPacket.SIZE;
		op.IUID = CMyInfo._IUID;
		op.Para = (char) para;
		send(op.setpack(op.PktSize), op.PktSize);
	}

	void sendLogin(int kind, String name, String nick)
	{
		Protocol.TUserPacket u = new Protocol.TUserPacket();
		u.PktKind = (char) kind;
		u.PktSize = Protocol.TUserPacket.SIZE;
		u.Name = name;
		u.Nick = nick;
		send(u.setpack(u.PktSize), u.PktSize);
	}

	/** Member login with the account the DB server returned. Reply 22020. */
	public void loginMo()
	{
		sendLogin(K_LOGIN_MO, CMyInfo._dbi.Name, CMyInfo._dbi.Nick);
	}

	/** Guest login; the server names the guest. Reply 36005. */
	public void loginGuest()
	{
		sendLogin(K_LOGIN_GUEST, "", "");
	}

	public void startPing()
	{
		CScheduler.getInstance().start_p();
	}

	/** Timer thread. Reply 11005. */
	public void ping()
	{
		sendHead(K_PING);
	}

	/**
	 * Loads the user list now and, with b or the auto-update setting, every scheduler period.
	 */
	public void startUpdateUsers(boolean b)
	{
		if (b || CSetting.isAutoUpdate()) {
			CScheduler.getInstance().start_u();
			loadUsers();
		}
	}

	public void stopUpdateUsers()
	{
		CScheduler.getInstance().stop_u();
	}

	/** Reply 36035, 36045 x n, 36040. */
	public void loadUsers()
	{
		sendHead(K_LOAD_USERS);
	}

	public void startUpdateGames()
	{
		CScheduler.getInstance().start_g();
		loadGames();
	}

	public void stopUpdateGames()
	{
		CScheduler.getInstance().stop_g();
	}

	/** Reply 36015, 36025 x n, 36020. */
	public void loadGames()
	{
		sendHead(K_LOAD_GAMES);
	}

	public void loadLives()
	{
		sendHead(K_LOAD_LIVES);
	}

	public void startUpdateSlotUsers()
	{
		CScheduler.getInstance().start_s();
		loadSlotUsers();
	}

	public void stopUpdateSlotUsers()
	{
		CScheduler.getInstance().stop_s();
	}

	/** Users of my room. Reply 36110, 36120 x n, 36115. */
	public void loadSlotUsers()
	{
		sendPara(K_LOAD_SLOT, CMyInfo._Slot);
	}

	/** Enters room slot to watch it, or the waiting room for 0. */
	public void enterRoom(int slot)
	{
		sendPara(K_ENTER_ROOM, slot);
	}

	public void leaveRoom()
	{
		sendPara(K_LEAVE_ROOM, CMyInfo._groom);
	}

	public void leaveCast()
	{
		sendHead(K_LEAVE_CAST);
	}

	/** Channel 0 is the broadcast chat, 1 the room chat. */
	public void chatOn(int channel, boolean on)
	{
		Protocol.TParaPacket pp = new Protocol.TParaPacket();
		pp.PktKind = K_CHAT_ON;
		pp.PktSize = Protocol.TParaPacket.SIZE;
		pp.IUID = CMyInfo._IUID;
		pp.WPara = (char) channel;
		pp.BPara = (char) (on ? 1 : 0);
		send(pp.setpack(pp.PktSize), pp.PktSize);
	}

	/** Chat text to the current room; the server sends it back to the room as 36095. */
	public void sendChat(String text)
	{
		Protocol.TMOWCPacket cp = new Protocol.TMOWCPacket();
		cp.PktKind = K_CHAT;
		cp.PktSize = (char) (Protocol.TMOWCPacket.SIZE + text.getBytes(Protocol.charset()).length + 1);
		cp.Lang = (byte) CMyInfo._dbi.Lang;
		cp.Glvl = CMyInfo._Glvl;
		cp.Name = CMyInfo.getMyName();
		cp.Nick = CMyInfo._dbi.Nick;
		cp.Text = text;
		send(cp.setpack(cp.PktSize), cp.PktSize);
	}

	public void sendAuto()
	{
		sendHead(K_AUTO);
	}

	/** Reply 24010. */
	public void makeSlot()
	{
		sendHead(K_MAKE_SLOT);
	}

	/** Levels of the players of game. Reply 36075. */
	public void getGlvl(int game)
	{
		sendPara(K_GET_GLVL, game);
	}

	/**
	 * Sends text as a memo to an operator online; false when none is.
	 */
	public boolean callOperator(String text)
	{
		TMODURec op = CUserMgr.getInstance().lookupOperator();
		if (op == null) return false;

		Protocol.TMemoPacket mp = new Protocol.TMemoPacket();
		mp.PktKind = K_OPERATOR;
		mp.PktSize = (char) (Protocol.TMemoPacket.SIZE + text.getBytes(Protocol.charset()).length + 1);
		mp.SUID = op.IUID;
		mp.Content = text;
		send(mp.setpack(mp.PktSize), mp.PktSize);
		return true;
	}

	/** Reports a completed purchase. */
	public void sendPayOk()
	{
		sendHead(K_PAY_OK);
	}

	//--------------------------------------------------------------------------------------------
	// Events
	//--------------------------------------------------------------------------------------------
	@Override
	void onOpen(boolean ok)
	{
		CBaseActivity act = COroBaduk.__getNetAct();
		if (act == null) return;

		if (ok)
			act.net_onOpen(0);
		else
			act.net_onClose();
	}

	@Override
	void onClose(boolean forcibly)
	{
		if (forcibly) CScheduler.getInstance().stop();

		CBaseActivity act = COroBaduk.__getNetAct();
		if (act == null) return;

		if (forcibly)
			act.net_onCloseForcibly();
		else
			act.net_onClose();
	}

	@Override
	void onReceive(byte[] pkt, int kind)
	{
		CBaseActivity act = COroBaduk.__getNetAct();
		// The board took the held packets in its onCreate.
		if (_hold && act instanceof CDaegukBoard) _hold = false;
		if (_board != null) {
			if (act == _board) _board = null;
			else act = _board;
		}

		switch (kind) {
		case K_PING_OK:
			CScheduler.getInstance().resetPingElapsedTime();
			break;
		case K_LOGIN_MO_OK:
			CMyInfo.setMyInfo(pkt);
			break;
		case K_LOGIN_GS_OK:
			CMyInfo.setGuestInfo(pkt);
			break;
		case K_USERS_START:
			CUserMgr.getInstance().clear();
			break;
		case K_USERS:
			addUsers(pkt);
			break;
		case K_USER_CHANGED:
			CUserMgr.getInstance().change(pkt);
			break;
		case K_CHAT:
			keepChat(pkt, act);
			break;
		case 31010: {
			// A call: I set the rules and propose them to the caller.
			Protocol.TCallPacket cp = new Protocol.TCallPacket();
			cp.unpack(pkt);
			if (!_hold) openRule(act, 0, cp.CUID);
		} break;
		case 45000:
			_gh.unpack(pkt);
			if (!_hold) openRule(act, 1, _gh.IUID);
			break;
		case 32040:
		case 32050:
			if (act instanceof CGameRule) act.finish();
			break;
		case 45010:
			if (!_hold && !(act instanceof CDaegukBoard) && isMyGame(pkt)) act = startGame(act);
			break;
		}

		if (_hold) {
			_held.add(pkt);
		} else if (act != null) {
			act.net_handleData(pkt);
			act.net_handleUI(kind);
		}
	}

	/** Adds the records of a user list packet to CUserMgr. */
	void addUsers(byte[] pkt)
	{
		Protocol.TMODUPacket mp = new Protocol.TMODUPacket();
		mp.unpack(pkt);

		byte[] rb = new byte[TMODURec.SIZE];
		int pos = Protocol.TMODUPacket.SIZE;
		for (int i = 0; i < mp.nUser && pos + TMODURec.SIZE <= pkt.length; i++) {
			System.arraycopy(pkt, pos, rb, 0, TMODURec.SIZE);
			TMODURec rc = new TMODURec();
			rc.unpack(rb);
			CUserMgr.getInstance().add(rc);
			pos += TMODURec.SIZE;
		}
	}

	/** Keeps a chat line: game chat (2) on the game board, watching chat (3), else waiting room (1). */
	void keepChat(byte[] pkt, CBaseActivity act)
	{
		Protocol.TMOWCPacket cp = new Protocol.TMOWCPacket();
		cp.unpack(pkt);

		int type = (act instanceof CDaegukBoard) ? 2 : (act instanceof CWatchBoard) ? 3 : 1;
		CMyInfo.getChatArray(type).add(cp.Name + " : " + cp.Text);
	}

	boolean isMyGame(byte[] pkt)
	{
		Protocol.TGameHPacket gh = new Protocol.TGameHPacket();
		gh.unpack(pkt);
		return gh.Pairs[0].IUID == CMyInfo._IUID || gh.Pairs[1].IUID == CMyInfo._IUID;
	}

	/**
	 * Opens the rule screen against user iuid; state 0 to propose, 1 for a received proposal.
	 * Nothing opens for a user not in the user list.
	 */
	void openRule(CBaseActivity act, int state, int iuid)
	{
		if (CUserMgr.getInstance().lookup(iuid) == null) return;

		Context c = (act != null) ? act : COroBaduk.__getRootActivity();
		if (c == null) return;

		if (act instanceof CGameRule) act.finish();

		Intent it = new Intent(c, CGameRule.class);
		it.putExtra("state", state);
		it.putExtra("iuid", iuid);
		c.startActivity(it);
	}

	/**
	 * Leaves the room or watched game, closes the rule screen, opens the game board and holds the
	 * packets from this one on for it. A board already open under the rule screen plays the game
	 * itself. Returns the screen that gets this packet.
	 */
	CBaseActivity startGame(CBaseActivity act)
	{
		CMyInfo._gmode = 2;

		CBaseActivity p = COroBaduk.__getParentAct();
		if (act instanceof CGameRule && p instanceof CDaegukBoard) {
			act.finish();
			_board = p;
			return p;
		}

		Context c = (act != null) ? act : COroBaduk.__getRootActivity();
		if (c == null) return act;

		if (act instanceof CWatchBoard)
			((CWatchBoard) act).leaveForcibly();
		else if (act instanceof CLiveBoard)
			((CLiveBoard) act).leaveForcibly();
		else if (act instanceof CRoomMaker)
			((CRoomMaker) act).leaveForcibly();
		else if (act instanceof CGameRule)
			act.finish();

		_hold = true;
		c.startActivity(new Intent(c, CDaegukBoard.class));
		return act;
	}
}
