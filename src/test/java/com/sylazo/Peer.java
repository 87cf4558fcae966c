package com.sylazo;

import static org.junit.Assert.fail;

import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import stubs.StandIn;
import stubs.StandIns;

/**
 * Test peer: a second client of the stand-in game server (127.0.0.1:7002) speaking the app's
 * packets, for the jobs that need two players while the app holds the one logged-in user of the
 * JVM. A reader thread keeps every packet received; waitFor takes them out by kind.
 */
public class Peer implements AutoCloseable
{
	/** Default wait for a packet, ms */
	public static final int WAIT_MS = 10000;

	final Socket _s;
	final OutputStream _out;
	/** Packets received and not taken yet, oldest first (header at index 0) */
	final List<byte[]> _rcv = new ArrayList<byte[]>();

	/** Id the server gave this client at login */
	public int _iuid;
	public String _name;

	Peer() throws IOException
	{
		_s = new Socket("127.0.0.1", StandIns.GAME_PORT);
		_out = _s.getOutputStream();
		Thread t = new Thread("peer reader") {
			public void run()
			{
				read();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Connects and logs in as member id (22015); returns once the server answered 22020. */
	public static Peer login(String id) throws IOException
	{
		Peer p = new Peer();
		p.sendLogin(CNetwork.K_LOGIN_MO, id);
		Protocol.TMOLogOKPkt ok = new Protocol.TMOLogOKPkt();
		ok.unpack(p.waitFor(CNetwork.K_LOGIN_MO_OK));
		p._iuid = ok.IUID;
		p._name = id;
		return p;
	}

	/** Connects and logs in as a guest (36000); the server names it (36005). */
	public static Peer guest() throws IOException
	{
		Peer p = new Peer();
		p.sendLogin(CNetwork.K_LOGIN_GUEST, "");
		Protocol.TUserPacket ok = new Protocol.TUserPacket();
		ok.unpack(p.waitFor(CNetwork.K_LOGIN_GS_OK));
		p._iuid = ok.IUID;
		p._name = ok.Name;
		return p;
	}

	void read()
	{
		try {
			DataInputStream in = new DataInputStream(_s.getInputStream());
			byte[] pkt;
			while ((pkt = StandIn.readPacket(in, new Protocol.THeadPkt())) != null) {
				synchronized (_rcv) {
					_rcv.add(pkt);
					_rcv.notifyAll();
				}
			}
		} catch (IOException e) {
		}
	}

	//--------------------------------------------------------------------------------------------
	// Receiving
	//--------------------------------------------------------------------------------------------
	/** Takes the oldest packet of kind received; fails the test after WAIT_MS. */
	public byte[] waitFor(int kind)
	{
		return waitFor(kind, WAIT_MS);
	}

	/** Takes the oldest packet of kind received, waiting up to ms; fails the test after that. */
	public byte[] waitFor(int kind, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		synchronized (_rcv) {
			while (true) {
				byte[] p = take(kind);
				if (p != null) return p;
				long left = end - System.currentTimeMillis();
				if (left <= 0) break;
				try {
					_rcv.wait(left);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		fail("peer " + _name + ": no packet " + kind + " within " + ms + " ms");
		return null;
	}

	/** Takes the oldest packet of kind received, or null when none is there. */
	public byte[] take(int kind)
	{
		synchronized (_rcv) {
			for (int i = 0; i < _rcv.size(); i++) {
				byte[] p = _rcv.get(i);
				if (kindOf(p) == kind) return _rcv.remove(i);
			}
		}
		return null;
	}

	static int kindOf(byte[] p)
	{
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(p);
		return h.PktKind;
	}

	//--------------------------------------------------------------------------------------------
	// Sending
	//--------------------------------------------------------------------------------------------
	/** Sends a packet whose PktKind and PktSize are set. */
	public void send(Protocol.THeadPkt p) throws IOException
	{
		send(p.setpack(p.PktSize), p.PktSize);
	}

	public synchronized void send(byte[] b, int size) throws IOException
	{
		_out.write(b, 0, size);
		_out.flush();
	}

	void sendLogin(int kind, String name) throws IOException
	{
		Protocol.TUserPacket u = new Protocol.TUserPacket();
		u.PktKind = (char) kind;
		u.PktSize = Protocol.TUserPacket.SIZE;
		u.Name = name;
		send(u);
	}

	/** THeadPacket of kind with my id (e.g. 36030 user list, 24005 make a room). */
	public void sendHead(int kind) throws IOException
	{
		Protocol.THeadPacket h = new Protocol.THeadPacket();
		h.PktKind = (char) kind;
		h.PktSize = Protocol.THeadPacket.SIZE;
		h.IUID = _iuid;
		send(h);
	}

	/** TOWPaPacket of kind with my id and para (e.g. 32010 enter room). */
	public void sendPara(int kind, int para) throws IOException
	{
		Protocol.TOWPaPacket op = new Protocol.TOWPaPacket();
		op.PktKind = (char) kind;
		op.PktSize = Protocol.TOWPaPacket.SIZE;
		op.IUID = (char) _iuid;
		op.Para = (char) para;
		send(op);
	}

	/** Calls user iuid to a game (31010), as the app's screens do. */
	public void call(int iuid) throws IOException
	{
		Protocol.TCallPacket cp = new Protocol.TCallPacket();
		cp.PktKind = 31010;
		cp.PktSize = Protocol.TCallPacket.SIZE;
		cp.CUID = (char) _iuid;
		cp.CCID = 1;
		cp.TUID = (char) iuid;
		cp.TCID = 1;
		send(cp);
	}

	/** Enters room slot (32010; 0 = the waiting room). */
	public void enterRoom(int slot) throws IOException
	{
		sendPara(CNetwork.K_ENTER_ROOM, slot);
	}

	/** Room chat on or off (36090, channel 1). */
	public void chatOn(boolean on) throws IOException
	{
		Protocol.TParaPacket pp = new Protocol.TParaPacket();
		pp.PktKind = CNetwork.K_CHAT_ON;
		pp.PktSize = Protocol.TParaPacket.SIZE;
		pp.IUID = (char) _iuid;
		pp.WPara = 1;
		pp.BPara = (char) (on ? 1 : 0);
		send(pp);
	}

	/** Chat line to my room (36095). */
	public void chat(String text) throws IOException
	{
		Protocol.TMOWCPacket cp = new Protocol.TMOWCPacket();
		cp.PktKind = CNetwork.K_CHAT;
		cp.PktSize = (char) (Protocol.TMOWCPacket.SIZE + text.getBytes(Protocol.charset()).length + 1);
		cp.Name = _name;
		cp.Text = text;
		send(cp);
	}

	/** Accepts invitations or not (26010, BPara 0 / 5), as the settings screen sends it. */
	public void setInvite(boolean on) throws IOException
	{
		Protocol.TParaPacket pp = new Protocol.TParaPacket();
		pp.PktKind = 26010;
		pp.PktSize = Protocol.TParaPacket.SIZE;
		pp.IUID = (char) _iuid;
		pp.BPara = (char) (on ? 0 : 5);
		send(pp);
	}

	/** Returns once the server has handled everything sent before (a ping and its answer). */
	public void sync() throws IOException
	{
		sendHead(CNetwork.K_PING);
		waitFor(CNetwork.K_PING_OK);
	}

	@Override
	public void close()
	{
		try {
			_s.close();
		} catch (IOException e) {
		}
	}

	//--------------------------------------------------------------------------------------------
	// Games
	//--------------------------------------------------------------------------------------------
	/**
	 * Game header of kind (45000 propose, 45005 accept) against user other, who plays black when
	 * otherBlack: a friendly game (GKind 1) of board state (0:19 .. 2:9), no handicap, komi 6,
	 * help and estimate allowed, base time baseT s, byo-yomi tickC x tickT s.
	 */
	public Protocol.TGameHPacket header(int kind, int other, String otherName, boolean otherBlack, int state,
			int baseT, int tickT, int tickC)
	{
		Protocol.TGameHPacket gh = new Protocol.TGameHPacket();
		gh.PktKind = (char) kind;
		gh.PktSize = Protocol.TGameHPacket.SIZE;
		gh.IUID = (char) _iuid;
		gh.Lang = 1;
		gh.GKind = 1;
		gh.RKind = 0x30;
		gh.State = (byte) state;
		gh.KomiV = 6;
		gh.BaseT = gh.BTime = gh.WTime = (char) baseT;
		gh.TickT = (char) tickT;
		gh.TickC = gh.BTick = gh.WTick = (byte) tickC;
		gh.nGoer = 2;
		int b = otherBlack ? 0 : 1;
		gh.Pairs[b].IUID = (char) other;
		gh.Pairs[b].Name = otherName;
		gh.Pairs[1 - b].IUID = (char) _iuid;
		gh.Pairs[1 - b].Name = _name;
		return gh;
	}

	/** Move (45020) of game by stone (0 black, 1 white) as move seq; x 0 is a pass. */
	public void move(int game, int stone, int seq, int x, int y) throws IOException
	{
		send(movePacket(game, stone, seq, x, y));
	}

	Protocol.TGameMPacket movePacket(int game, int stone, int seq, int x, int y)
	{
		Protocol.TGameMPacket gm = new Protocol.TGameMPacket();
		gm.PktKind = 45020;
		gm.PktSize = Protocol.TGameMPacket.SIZE;
		gm.Game = game;
		gm.IUID = _iuid;
		gm.NTurn = gm.Stone = (byte) stone;
		gm.MoveS = (char) seq;
		gm.MoveP.x = (byte) x;
		gm.MoveP.y = (byte) y;
		return gm;
	}

	/** End request or answer (TGEndPacket, 46000-46095) of game by side indx (0 black, 1 white). */
	public void end(int kind, int game, int indx) throws IOException
	{
		Protocol.TGEndPacket ge = new Protocol.TGEndPacket();
		ge.PktKind = (char) kind;
		ge.PktSize = Protocol.TGEndPacket.SIZE;
		ge.IUID = (char) _iuid;
		ge.Game = (char) game;
		ge.Indx = (char) indx;
		send(ge);
	}

	/** Coded chat line (36100): the sentence of code. */
	public void chatCode(int code) throws IOException
	{
		Protocol.TMOLCPacket lp = new Protocol.TMOLCPacket();
		lp.PktKind = 36100;
		lp.PktSize = Protocol.TMOLCPacket.SIZE;
		lp.Name = _name;
		lp.Code = (char) code;
		send(lp);
	}

	/**
	 * Starts a game against white on a 19x19 board with me as black, base time baseT s: I propose,
	 * white accepts. Returns the header both got (45010).
	 */
	public Protocol.TGameHPacket playAgainst(Peer white, int baseT) throws IOException
	{
		send(header(45000, white._iuid, white._name, false, 0, baseT, 30, 3));
		Protocol.TGameHPacket gh = new Protocol.TGameHPacket();
		gh.unpack(white.waitFor(45000));
		gh.PktKind = 45005;
		gh.IUID = (char) white._iuid;
		white.send(gh);
		white.waitFor(45010);
		gh.unpack(waitFor(45010));
		return gh;
	}

	/** Move (45020) as move(), the mover having secs seconds left. */
	public void move(int game, int stone, int seq, int x, int y, int secs) throws IOException
	{
		Protocol.TGameMPacket gm = movePacket(game, stone, seq, x, y);
		gm.NTime.RTime = (char) secs;
		gm.NTime.TickC = 3;
		send(gm);
	}
}
