// Stand-in for the game server (port 7002): a plain loopback server for login, ping and the user and games lists.
package stubs;

import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers member login (22020 with the member's level and record), guest login (36005, the
 * server names the guest), the ping (11005), the user list of the logged-in clients (36035,
 * 36045 x n, 36040) and the games list (36015, 36025 x n, 36020). Other requests are kept in
 * the client's _kinds and get no answer.
 */
public class GameServer extends StandIn
{
	public static final int K_GAMES_START = 36015;
	public static final int K_GAMES       = 36025;
	public static final int K_GAMES_END   = 36020;
	/** Largest packet the app reads */
	static final int MAX_PKT = 8192;

	/** A logged-in client */
	public static class User
	{
		public int _iuid;
		public String _name;
		public String _nick;
		public int _glvl;
		public int _win;
		public int _lose;
		public int _draw;
		public boolean _guest;
		/** 0: open to invitations */
		public int _open = 0;
	}

	final Members _members;
	int _lastIuid = 0;

	/** false: pings go unanswered, as from a server that hangs */
	public volatile boolean _answerPing = true;

	/** Games running (TMODSRec), for the games list */
	public final List<Protocol.TMODSRec> _games = new CopyOnWriteArrayList<Protocol.TMODSRec>();

	public GameServer(Members members)
	{
		_members = members;
	}

	synchronized int newIuid()
	{
		return ++_lastIuid;
	}

	/** Logged-in clients */
	public List<User> users()
	{
		List<User> l = new ArrayList<User>();
		for (Conn c : _conns)
			if (c._user != null) l.add((User) c._user);
		return l;
	}

	public int userCount()
	{
		return users().size();
	}

	/** Connection of the logged-in user name, or null. */
	public Conn lookup(String name)
	{
		for (Conn c : _conns)
			if (c._user != null && ((User) c._user)._name.equals(name)) return c;
		return null;
	}

	@Override
	protected void handle(Conn c, int kind, byte[] pkt) throws IOException
	{
		switch (kind) {
		case CNetwork.K_LOGIN_MO: {
			Protocol.TUserPacket u = new Protocol.TUserPacket();
			u.unpack(pkt);
			Members.Member m = _members.get(u.Name);
			if (m == null) {
				c.close();
				return;
			}
			User us = new User();
			us._iuid = newIuid();
			us._name = m._id;
			us._nick = m._nick;
			us._glvl = m._level;
			us._win = m._win;
			us._lose = m._lose;
			us._draw = m._draw;
			c._user = us;

			Protocol.TMOLogOKPkt p = new Protocol.TMOLogOKPkt();
			p.PktKind = CNetwork.K_LOGIN_MO_OK;
			p.PktSize = Protocol.TMOLogOKPkt.SIZE;
			p.IUID = (char) us._iuid;
			p.CUID = 1;
			p.Glvl = (byte) us._glvl;
			p.Twgm = (char) us._win;
			p.Tlgm = (char) us._lose;
			p.Tegm = (char) us._draw;
			c.send(p);
		} break;

		case CNetwork.K_LOGIN_GUEST: {
			User us = new User();
			us._iuid = newIuid();
			us._name = us._nick = "guest" + us._iuid;
			us._glvl = 25;
			us._guest = true;
			c._user = us;

			Protocol.TUserPacket p = new Protocol.TUserPacket();
			p.PktKind = CNetwork.K_LOGIN_GS_OK;
			p.PktSize = Protocol.TUserPacket.SIZE;
			p.IUID = (char) us._iuid;
			p.CUID = 1;
			p.Name = us._name;
			p.Nick = us._nick;
			c.send(p);
		} break;

		case CNetwork.K_PING: {
			if (!_answerPing) break;
			Protocol.THeadPacket p = new Protocol.THeadPacket();
			p.unpack(pkt);
			p.PktKind = CNetwork.K_PING_OK;
			c.send(p);
		} break;

		case CNetwork.K_LOAD_USERS: {
			List<byte[]> recs = new ArrayList<byte[]>();
			for (User us : users()) {
				Protocol.TMODURec r = new Protocol.TMODURec();
				r.IUID = (char) us._iuid;
				r.CUID = 1;
				r.Glvl = (byte) us._glvl;
				r.Lang = 1;
				r.Open = (byte) us._open;
				r.Twgm = (char) us._win;
				r.Tlgm = (char) us._lose;
				r.Name = us._name;
				recs.add(r.setpack(Protocol.TMODURec.SIZE));
			}
			sendList(c, CNetwork.K_USERS_START, CNetwork.K_USERS, CNetwork.K_USERS_END, recs,
					Protocol.TMODURec.SIZE);
		} break;

		case CNetwork.K_LOAD_GAMES: {
			List<byte[]> recs = new ArrayList<byte[]>();
			for (Protocol.TMODSRec g : _games)
				recs.add(g.setpack(Protocol.TMODSRec.SIZE));
			sendList(c, K_GAMES_START, K_GAMES, K_GAMES_END, recs, Protocol.TMODSRec.SIZE);
		} break;
		}
	}

	/**
	 * Start packet, the records in chunks (count at offset 4, records from offset 6, each chunk
	 * within MAX_PKT), end packet.
	 */
	void sendList(Conn c, int start, int data, int end, List<byte[]> recs, int recSize) throws IOException
	{
		sendHead(c, start);

		int per = (MAX_PKT - Protocol.TMODUPacket.SIZE) / recSize;
		for (int i = 0; i < recs.size(); i += per) {
			int n = Math.min(per, recs.size() - i);
			Protocol.TMODUPacket p = new Protocol.TMODUPacket();
			p.PktKind = (char) data;
			p.PktSize = (char) (Protocol.TMODUPacket.SIZE + n * recSize);
			p.nUser = (char) n;
			byte[] b = p.setpack(p.PktSize);
			for (int k = 0; k < n; k++)
				System.arraycopy(recs.get(i + k), 0, b, Protocol.TMODUPacket.SIZE + k * recSize, recSize);
			c.send(b, p.PktSize);
		}

		sendHead(c, end);
	}

	void sendHead(Conn c, int kind) throws IOException
	{
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.PktKind = (char) kind;
		h.PktSize = Protocol.THeadPkt.SIZE;
		c.send(h);
	}
}
