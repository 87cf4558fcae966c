package com.sylazo.network;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.mygibo.CServerGiboMgr;

import java.nio.ByteBuffer;

/**
 * Client of the DB server (accounts, server list, stored game records). Its address is the
 * DBSVR_ADDR / DBSVR_PORT string setting. Each packet goes to the network screen as
 * netdb_handleData then netdb_handleUI; the member record, the server list and the record rows
 * are stored first.
 * Record requests, the appeal and the game-request update open the connection themselves when it
 * is closed; they are sent once it is ready.
 */
public class CNetworkDB extends CBaseNet
{
	// requests
	public static final int K_LOGIN        = 10000;  // TDBReqPkt ID, PWD
	public static final int K_LEVEL        = 10025;  // TDBReqPkt ID, Para = level
	public static final int K_GREQ         = 10030;  // TDBReqPkt ID, Para = game requests left
	public static final int K_GIBO_LIST    = 20010;  // TDBGiboLPkt Name = me, No = cursor
	public static final int K_GIBO_FIND    = 20015;  // TDBGiboLPkt Name = player, No = cursor
	public static final int K_GIBO_GET     = 20030;  // TDBGiboLPkt No = record
	public static final int K_SVR_INFO     = 53025;  // THeadPkt
	// replies
	public static final int K_CODE         = 10015;  // TDBCodePkt
	public static final int K_MEMBER       = 10020;  // TDBMOUIPkt
	public static final int K_GIBO_ROW     = 20020;  // TDBGiboRPkt, one per record
	public static final int K_GIBO_END     = 20025;
	public static final int K_GIBO         = 20035;  // TDBGiboCPkt
	public static final int K_SVR_LIST     = 53030;  // TDBNowIPkt

	private static CNetworkDB _instance = null;

	/** Mode of the last open(mode); kept after close */
	int _mode = 0;
	/** false for a connection opened by a request, which reports no netdb_onOpen */
	boolean _notify = false;

	public static CNetworkDB getInstance()
	{
		if (_instance == null) _instance = new CNetworkDB();
		return _instance;
	}

	/**
	 * Connects; netdb_onOpen(mode) follows, or netdb_onOpen(0) when the connection fails.
	 * false when the device has no network.
	 */
	public boolean open(int mode)
	{
		if (!CNetwork.canOpenNetwork()) return false;

		_mode = mode;
		_notify = true;
		return open(getAddr(), getPort());
	}

	public int getOpenMode()
	{
		return _mode;
	}

	static String getAddr()
	{
		return CUtils.localString(R.string.DBSVR_ADDR, "127.0.0.1");
	}

	static int getPort()
	{
		return Integer.parseInt(CUtils.localString(R.string.DBSVR_PORT, "7001").trim());
	}

	/** Opens a connection for a request when none is open. */
	void connect()
	{
		if (!isOpen()) {
			_notify = false;
			open(getAddr(), getPort());
		}
	}

	//--------------------------------------------------------------------------------------------
	// Requests
	//--------------------------------------------------------------------------------------------
	public void getSvrInfo()
	{
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.PktKind = K_SVR_INFO;
		h.PktSize = Protocol.THeadPkt.SIZE;
		send(h.setpack(h.PktSize), h.PktSize);
	}

	public void loginDbMo(String id, String pwd)
	{
		sendReq(K_LOGIN, id, pwd, 0);
	}

	public void updateLevel(String id, int level)
	{
		sendReq(K_LEVEL, id, "", level);
	}

	/**
	 * Uses up one game request of a free member and reports the count left.
	 */
	public void updateGReqToDB()
	{
		if (CMyInfo.updateGReq())
			sendReq(K_GREQ, CMyInfo.getMyName(), "", CMyInfo._GReq);
	}

	void sendReq(int kind, String id, String pwd, int para)
	{
		TDBReqPkt p = new TDBReqPkt();
		p.PktKind = (char) kind;
		p.PktSize = TDBReqPkt.SIZE;
		p.ID = id;
		p.PWD = pwd;
		p.Para = (char) para;
		send(p.setpack(p.PktSize), p.PktSize);
	}

	/** My own records, from the one after lastNo (0 = first page). */
	public void getGiboList(int lastNo)
	{
		sendGibo(K_GIBO_LIST, CMyInfo.getMyName(), lastNo);
	}

	/** Records of the player name, from the one after lastNo (0 = first page). */
	public void getGiboList(String name, int lastNo)
	{
		sendGibo(K_GIBO_FIND, name, lastNo);
	}

	public void getGibo(int no)
	{
		sendGibo(K_GIBO_GET, "", no);
	}

	void sendGibo(int kind, String name, int no)
	{
		TDBGiboLPkt p = new TDBGiboLPkt();
		p.PktKind = (char) kind;
		p.PktSize = TDBGiboLPkt.SIZE;
		p.Name = name;
		p.No = no;
		send(p.setpack(p.PktSize), p.PktSize);
	}

	/**
	 * Opens a connection first when none is open.
	 */
	@Override
	public synchronized void send(byte[] buf, int size)
	{
		connect();
		super.send(buf, size);
	}

	//--------------------------------------------------------------------------------------------
	// Events
	//--------------------------------------------------------------------------------------------
	@Override
	void onOpen(boolean ok)
	{
		if (!_notify) return;

		CBaseActivity act = COroBaduk.__getNetAct();
		if (act != null) act.netdb_onOpen(ok ? _mode : 0);
	}

	@Override
	void onReceive(byte[] pkt, int kind)
	{
		switch (kind) {
		case K_MEMBER:
			CMyInfo.setDbInfo(pkt);
			break;
		case K_SVR_LIST:
			CMyInfo.setDbInfo2(pkt);
			break;
		case K_GIBO_ROW:
			TDBGiboRPkt r = new TDBGiboRPkt();
			r.unpack(pkt);
			CServerGiboMgr.getInstance().add(r.toGibo());
			break;
		}

		CBaseActivity act = COroBaduk.__getNetAct();
		if (act != null) {
			act.netdb_handleData(pkt);
			act.netdb_handleUI(kind);
		}
	}

	@Override
	void onClose(boolean forcibly)
	{
		CBaseActivity act = COroBaduk.__getNetAct();
		if (act == null) return;

		if (forcibly)
			act.netdb_onCloseForcibly();
		else
			act.netdb_onClose();
	}

	//--------------------------------------------------------------------------------------------
	// Packets of the DB requests; strings are fixed-width as in Protocol
	//--------------------------------------------------------------------------------------------
	/** Account request: ID and password, or ID and a value. */
	public static class TDBReqPkt extends Protocol.THeadPkt
	{
		public static final int SIZE = 4 + 2 * Protocol.NAME_LEN + 2;

		public String ID = "";
		public String PWD = "";
		public char Para;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			ID = Protocol.getStr(b, Protocol.NAME_LEN);
			PWD = Protocol.getStr(b, Protocol.NAME_LEN);
			Para = b.getChar();
		}

		void write(ByteBuffer b)
		{
			Protocol.putStr(b, ID, Protocol.NAME_LEN);
			Protocol.putStr(b, PWD, Protocol.NAME_LEN);
			b.putChar(Para);
		}
	}

	/** Record request: player name and record number (cursor). */
	public static class TDBGiboLPkt extends Protocol.THeadPkt
	{
		public static final int SIZE = 4 + Protocol.NAME_LEN + 4;

		public String Name = "";
		public int No;

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			Name = Protocol.getStr(b, Protocol.NAME_LEN);
			No = b.getInt();
		}

		void write(ByteBuffer b)
		{
			Protocol.putStr(b, Name, Protocol.NAME_LEN);
			b.putInt(No);
		}
	}

	/** One row of a record list (20020). */
	public static class TDBGiboRPkt extends Protocol.THeadPkt
	{
		public static final int SIZE = 4 + 4 + 10 + 8 + 2 * Protocol.NAME_LEN + 2 + 2 + 2 + 16;

		public int No;
		public String Date = "";     // e.g. 2024.05.01
		public String Time = "";     // e.g. 14:20
		public String BName = "";
		public byte BGlvl;
		public String WName = "";
		public byte WGlvl;
		public byte BSize;
		public byte Handi;
		public char KomiV;
		public String Result = "";

		int fixed() { return SIZE; }

		void read(ByteBuffer b)
		{
			No = b.getInt();
			Date = Protocol.getStr(b, 10);
			Time = Protocol.getStr(b, 8);
			BName = Protocol.getStr(b, Protocol.NAME_LEN);
			BGlvl = b.get();
			WName = Protocol.getStr(b, Protocol.NAME_LEN);
			WGlvl = b.get();
			BSize = b.get();
			Handi = b.get();
			KomiV = b.getChar();
			Result = Protocol.getStr(b, 16);
		}

		void write(ByteBuffer b)
		{
			b.putInt(No);
			Protocol.putStr(b, Date, 10);
			Protocol.putStr(b, Time, 8);
			Protocol.putStr(b, BName, Protocol.NAME_LEN);
			b.put(BGlvl);
			Protocol.putStr(b, WName, Protocol.NAME_LEN);
			b.put(WGlvl);
			b.put(BSize);
			b.put(Handi);
			b.putChar(KomiV);
			Protocol.putStr(b, Result, 16);
		}

		CServerGiboMgr.CServerGibo toGibo()
		{
			CServerGiboMgr.CServerGibo g = new CServerGiboMgr.CServerGibo();
			g._no = No;
			g._date = Date;
			g._time = Time;
			g._bname = BName;
			g._bglvl = CUtils.glvl2str(BGlvl & 0xff);
			g._wname = WName;
			g._wglvl = CUtils.glvl2str(WGlvl & 0xff);
			g._players = g._bname + " " + g._bglvl + " - " + g._wname + " " + g._wglvl;
			g._result = Result;
			g._KomiV = KomiV;
			g._BSize = BSize;
			g._Handi = Handi;
			return g;
		}
	}
}
