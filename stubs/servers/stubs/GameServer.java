// Stand-in for the game server (port 7002): a plain loopback server for login, ping, the user and games lists, rooms, invitations and room chat.
package stubs;

import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers member login (22020 with the member's level and record), guest login (36005, the
 * server names the guest), the ping (11005), the user list of the logged-in clients (36035,
 * 36045 x n, 36040) and the games list (36015, 36025 x n, 36020). Keeps rooms: a made room
 * (24005 → 24010) gets the lowest free number, 32010 moves a user into a room (0 = waiting room),
 * 32020 back out, 36105 lists a room's users (36110, 36120 x n, 36115; the maker first). Relays a
 * call (31010) to its target, sends chat (36095) to everyone in the sender's room whose room chat
 * is on (36090), the sender included, and keeps the invitation flag (26010). Other requests are
 * kept in the client's _kinds and get no answer.
 */
public class GameServer extends StandIn
{
	public static final int K_GAMES_START = 36015;
	public static final int K_GAMES       = 36025;
	public static final int K_GAMES_END   = 36020;
	public static final int K_MADE_SLOT   = 24010;
	public static final int K_INVITE_FLAG = 26010;
	public static final int K_CALL        = 31010;
	public static final int K_SLOT_START  = 36110;
	public static final int K_SLOT_USERS  = 36120;
	public static final int K_SLOT_END    = 36115;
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
		/** Room the user is in; 0 = waiting room */
		public int _slot = 0;
		/** Room chat on */
		public boolean _chat = false;
	}

	final Members _members;
	int _lastIuid = 0;

	/** false: pings go unanswered, as from a server that hangs */
	public volatile boolean _answerPing = true;

	/** Games running (TMODSRec), for the games list */
	public final List<Protocol.TMODSRec> _games = new CopyOnWriteArrayList<Protocol.TMODSRec>();

	/** Rooms by number, each with its users in order of entry (the maker first) */
	final Map<Integer, List<User>> _rooms = new LinkedHashMap<Integer, List<User>>();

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

	/** Connection of the logged-in user iuid, or null. */
	public Conn lookup(int iuid)
	{
		for (Conn c : _conns)
			if (c._user != null && ((User) c._user)._iuid == iuid) return c;
		return null;
	}

	/** Users in room slot, the maker first. */
	public synchronized List<User> roomUsers(int slot)
	{
		List<User> l = _rooms.get(slot);
		return (l == null) ? new ArrayList<User>() : new ArrayList<User>(l);
	}

	/** Opens a room with the lowest number no room or game has, and puts us in it. */
	synchronized int makeRoom(User us)
	{
		int slot = 1;
		while (_rooms.containsKey(slot) || gameSlot(slot)) slot++;
		enter(us, slot);
		return slot;
	}

	boolean gameSlot(int slot)
	{
		for (Protocol.TMODSRec g : _games)
			if (g.SlotN == slot) return true;
		return false;
	}

	/** Moves us from its room to room slot (0 = waiting room); a room left empty goes. */
	synchronized void enter(User us, int slot)
	{
		List<User> l = _rooms.get(us._slot);
		if (l != null) {
			l.remove(us);
			if (l.isEmpty()) _rooms.remove(us._slot);
		}
		us._slot = slot;
		if (slot == 0) return;

		l = _rooms.get(slot);
		if (l == null) {
			l = new ArrayList<User>();
			_rooms.put(slot, l);
		}
		l.add(us);
	}

	@Override
	protected void onClose(Conn c)
	{
		if (c._user != null) enter((User) c._user, 0);
	}

	/** User list record of us */
	static byte[] record(User us)
	{
		Protocol.TMODURec r = new Protocol.TMODURec();
		r.IUID = (char) us._iuid;
		r.CUID = 1;
		r.Glvl = (byte) us._glvl;
		r.Lang = 1;
		r.Open = (byte) us._open;
		r.Twgm = (char) us._win;
		r.Tlgm = (char) us._lose;
		r.Name = us._name;
		return r.setpack(Protocol.TMODURec.SIZE);
	}

	@Override
	protected void handle(Conn c, int kind, byte[] pkt) throws IOException
	{
		User me = (User) c._user;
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
			for (User us : users())
				recs.add(record(us));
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

		if (me != null) handleUser(c, me, kind, pkt);
	}

	/** Requests of a logged-in user */
	void handleUser(Conn c, User me, int kind, byte[] pkt) throws IOException
	{
		switch (kind) {
		case CNetwork.K_MAKE_SLOT: {
			Protocol.TMakeSPacket p = new Protocol.TMakeSPacket();
			p.PktKind = K_MADE_SLOT;
			p.PktSize = Protocol.TMakeSPacket.SIZE;
			p.Maker = (char) me._iuid;
			p.SlotN = (char) makeRoom(me);
			c.send(p);
		} break;

		case CNetwork.K_ENTER_ROOM: {
			Protocol.TOWPaPacket op = new Protocol.TOWPaPacket();
			op.unpack(pkt);
			enter(me, op.Para);
		} break;

		case CNetwork.K_LEAVE_ROOM:
			enter(me, 0);
			break;

		case CNetwork.K_LOAD_SLOT: {
			Protocol.TOWPaPacket op = new Protocol.TOWPaPacket();
			op.unpack(pkt);
			List<byte[]> recs = new ArrayList<byte[]>();
			for (User us : roomUsers(op.Para))
				recs.add(record(us));
			sendList(c, K_SLOT_START, K_SLOT_USERS, K_SLOT_END, recs, Protocol.TMODURec.SIZE);
		} break;

		case K_CALL: {
			Protocol.TCallPacket cp = new Protocol.TCallPacket();
			cp.unpack(pkt);
			Conn to = lookup(cp.TUID);
			if (to != null) to.send(pkt, pkt.length);
		} break;

		case K_INVITE_FLAG: {
			Protocol.TParaPacket pp = new Protocol.TParaPacket();
			pp.unpack(pkt);
			me._open = pp.BPara;
		} break;

		case CNetwork.K_CHAT_ON: {
			Protocol.TParaPacket pp = new Protocol.TParaPacket();
			pp.unpack(pkt);
			if (pp.WPara == 1) me._chat = pp.BPara != 0;
		} break;

		case CNetwork.K_CHAT: {
			// The line goes out under the sender's own name, nickname and level.
			Protocol.TMOWCPacket cp = new Protocol.TMOWCPacket();
			cp.unpack(pkt);
			cp.Lang = 1;
			cp.Glvl = (byte) me._glvl;
			cp.Name = me._name;
			cp.Nick = me._nick;
			cp.PktSize = (char) (Protocol.TMOWCPacket.SIZE + cp.Text.getBytes(Protocol.charset()).length + 1);
			byte[] b = cp.setpack(cp.PktSize);
			for (Conn to : _conns) {
				User us = (User) to._user;
				if (us != null && us._slot == me._slot && us._chat) to.send(b, cp.PktSize);
			}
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
