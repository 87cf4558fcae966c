// Stand-in for the game server (port 7002): a plain loopback server for login, ping, the user and games lists, rooms, invitations, games and room chat.
package stubs;

import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers member login (22020 with the member's level and record), guest login (36005, the
 * server names the guest), the ping (11005), the user list of the logged-in clients (36035,
 * 36045 x n, 36040) and the games list of the running games and _games (36015, 36025 x n,
 * 36020). Keeps rooms: a made room (24005 → 24010) gets the lowest free number, 32010 moves a
 * user into a room (0 = waiting room), 32020 back out, 36105 lists a room's users (36110,
 * 36120 x n, 36115; the maker first). Keeps the invitation flag (26010) and relays a call (31010)
 * to its target unless the target turned invitations off. Sends chat (36095) to everyone in the
 * sender's room whose room chat is on (36090), the sender included.
 * Games: a rule proposal (45000) goes to the other player, a cancel (32040) to the one the
 * sender was negotiating with. An accepted header (45005) starts a game: a number, a room for
 * both players (the proposer's room, else a new one), 33050 and the header as 45010 to both.
 * Play messages are relayed as the app expects them (see relay()); the clocks are the players'
 * own, so the server only notes the times each move carries. The count result (47100) is the
 * territory of the board the agreeing player sent; the first result report of a game (48000) gets
 * the players' levels and records (48005). A player who drops out of a running game leaves the
 * other a stop (45025) and, after _discWaitMs, the time-out result (50040). With _operatorOn an
 * operator is listed, and a report to him (23005) is answered with a memo (23010).
 * Watching: entering the room of a running game (32010) gives its header (45010) and moves so far
 * (45015), then the room's relays; a room in _closedRooms answers 24030 and is not entered. The
 * commentary broadcast (_live, fed from data/live.txt) is joined with 62060 and left with 62065.
 * Other requests are kept in the client's _kinds and get no answer.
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
	public static final int K_CODED_CHAT  = 36100;
	public static final int K_MEMO        = 23010;
	public static final int K_PROPOSE     = 45000;
	public static final int K_ACCEPT      = 45005;
	public static final int K_GAME_HEAD   = 45010;
	public static final int K_GAME_MOVES  = 45015;
	public static final int K_CANCEL      = 32040;
	public static final int K_REJECT      = 32050;
	public static final int K_GAME_ON     = 33050;
	public static final int K_COUNT       = 47100;
	public static final int K_RESULT      = 48000;
	public static final int K_LEVEL       = 48005;
	public static final int K_ONEMORE     = 50025;
	public static final int K_ONEMORE_OK  = 50030;
	public static final int K_BACK_TO_PLAY = 50060;
	public static final int K_PRIVATE     = 24030;
	public static final int K_JOIN_CAST   = 62060;
	/** Largest packet the app reads */
	static final int MAX_PKT = 8192;
	/** Name every operator's name starts with (Korean build) */
	public static final String OPERATOR = "운영자";
	/** Code of a stop (45025) for a player who dropped out */
	static final int STOP_DISCONNECT = 1;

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
		/** Player this one is negotiating a game with */
		public User _partner = null;
		/** Last game this one played */
		public Game _game = null;
	}

	/** A game: its room, black and white, the header and the moves so far. */
	public static class Game
	{
		public int _no;
		public int _slot;
		/** Black, white */
		public final User[] _p = new User[2];
		public final Protocol.TGameHPacket _gh = new Protocol.TGameHPacket();
		/** Moves played (x 0 = pass) */
		public final List<Protocol.TMove> _moves = new ArrayList<Protocol.TMove>();
		/** Counting requests refused so far */
		public int _refusals = 0;
		/** Result known */
		public boolean _over = false;
		/** Result report (48000) answered */
		boolean _reported = false;

		User other(User us)
		{
			return (_p[0] == us) ? _p[1] : _p[0];
		}
	}

	final Members _members;
	int _lastIuid = 0;

	/** false: pings go unanswered, as from a server that hangs */
	public volatile boolean _answerPing = true;
	/** An operator is online */
	public volatile boolean _operatorOn = false;
	/** How long a player who dropped out of a game has to come back, ms */
	public volatile long _discWaitMs = 5 * 60 * 1000;
	/** The operator, listed while _operatorOn */
	final User _operator = new User();
	int _lastGame = 0;
	final Timer _timer = new Timer("game server", true);

	/** Games listed besides the running ones (TMODSRec), for the games list */
	public final List<Protocol.TMODSRec> _games = new CopyOnWriteArrayList<Protocol.TMODSRec>();
	/** Games started; a finished one leaves at the next games list */
	public final List<Game> _running = new CopyOnWriteArrayList<Game>();
	/** Rooms whose players admit no watchers */
	public final Set<Integer> _closedRooms = ConcurrentHashMap.newKeySet();
	/** The commentary broadcast */
	public final LiveCast _live;

	/** Rooms by number, each with its users in order of entry (the maker first) */
	final Map<Integer, List<User>> _rooms = new LinkedHashMap<Integer, List<User>>();

	public GameServer(Members members) throws IOException
	{
		_members = members;
		_live = new LiveCast(new File(members._file.getParentFile(), "live.txt"), _timer);
		_operator._iuid = 30000;
		_operator._name = _operator._nick = OPERATOR;
		_operator._glvl = 40;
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
		_live.leave(c);
		if (c._user == null) return;
		User us = (User) c._user;
		final Game g = us._game;
		// A game both players have left is over.
		if (g != null && lookup(g.other(us)._iuid) == null) g._over = true;
		if (g != null && !g._over) {
			// The other player waits for him; then he has lost on time.
			Protocol.TStopPacket sp = new Protocol.TStopPacket();
			sp.PktKind = 45025;
			sp.PktSize = Protocol.TStopPacket.SIZE;
			sp.Code = STOP_DISCONNECT;
			sendTo(g, true, sp.setpack(sp.PktSize), g.other(us));
			final int winner = (g._p[0] == us) ? 2 : 1;
			_timer.schedule(new TimerTask() {
				public void run()
				{
					timeOut(g, winner);
				}
			}, _discWaitMs);
		}
		enter(us, 0);
	}

	/** Result of a game whose player did not come back: winner 1 black, 2 white. */
	void timeOut(Game g, int winner)
	{
		synchronized (g) {
			if (g._over) return;
			g._over = true;
		}
		Protocol.TCTopPacket ct = new Protocol.TCTopPacket();
		ct.PktKind = 50040;
		ct.PktSize = Protocol.TCTopPacket.SIZE;
		ct.Pairs[0].IUID = (char) g._p[0]._iuid;
		ct.Pairs[0].Name = g._p[0]._name;
		ct.Pairs[1].IUID = (char) g._p[1]._iuid;
		ct.Pairs[1].Name = g._p[1]._name;
		ct.Winer = (byte) winner;
		sendTo(g, true, ct.setpack(ct.PktSize), g._p);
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
			if (_operatorOn) recs.add(record(_operator));
			sendList(c, CNetwork.K_USERS_START, CNetwork.K_USERS, CNetwork.K_USERS_END, recs,
					Protocol.TMODURec.SIZE);
		} break;

		case CNetwork.K_LOAD_GAMES: {
			List<byte[]> recs = new ArrayList<byte[]>();
			for (Game g : _running) {
				if (g._over) _running.remove(g);
				else recs.add(listRecord(g).setpack(Protocol.TMODSRec.SIZE));
			}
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
			if (_closedRooms.contains((int) op.Para)) {
				sendHead(c, K_PRIVATE);
				break;
			}
			Game g = roomGame(op.Para);
			if (g == null || g._p[0] == me || g._p[1] == me) {
				enter(me, op.Para);
				break;
			}
			// A watcher: the header and the moves so far, before any move relayed to the room.
			synchronized (g) {
				enter(me, op.Para);
				c.send(g._gh.setpack(g._gh.PktSize), g._gh.PktSize);
				byte[] b = movesPacket(g);
				c.send(b, b.length);
			}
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
			// A user who turned invitations off (26010) gets no call.
			if (to != null && ((User) to._user)._open == 0) {
				partners(me, (User) to._user);
				to.send(pkt, pkt.length);
			}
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
			toRoom(me, cp.setpack(cp.PktSize), cp.PktSize);
		} break;

		case K_CODED_CHAT: {
			// A sentence by its code, under the sender's own name, nickname and level.
			Protocol.TMOLCPacket lp = new Protocol.TMOLCPacket();
			lp.unpack(pkt);
			lp.Lang = 1;
			lp.Glvl = (byte) me._glvl;
			lp.Name = me._name;
			lp.Nick = me._nick;
			lp.PktSize = Protocol.TMOLCPacket.SIZE;
			toRoom(me, lp.setpack(lp.PktSize), lp.PktSize);
		} break;

		case K_JOIN_CAST:
			_live.join(c);
			break;

		case CNetwork.K_LEAVE_CAST:
			_live.leave(c);
			break;

		case CNetwork.K_OPERATOR: {
			Protocol.TMemoPacket mp = new Protocol.TMemoPacket();
			mp.unpack(pkt);
			if (!_operatorOn || mp.SUID != _operator._iuid) break;
			mp.PktKind = K_MEMO;
			mp.Content = "[" + me._name + "] " + mp.Content;
			mp.PktSize = (char) (Protocol.TMemoPacket.SIZE + mp.Content.getBytes(Protocol.charset()).length + 1);
			c.send(mp.setpack(mp.PktSize), mp.PktSize);
		} break;

		default:
			handleGame(c, me, kind, pkt);
			break;
		}
	}

	/** To everyone in the room of us whose room chat is on, us included. */
	void toRoom(User me, byte[] b, int size) throws IOException
	{
		for (Conn to : _conns) {
			User us = (User) to._user;
			if (us != null && us._slot == me._slot && us._chat) to.send(b, size);
		}
	}

	static void partners(User a, User b)
	{
		a._partner = b;
		b._partner = a;
	}

	//--------------------------------------------------------------------------------------------
	// Rules and games
	//--------------------------------------------------------------------------------------------
	void handleGame(Conn c, User me, int kind, byte[] pkt) throws IOException
	{
		switch (kind) {
		case K_PROPOSE: {
			Protocol.TGameHPacket gh = new Protocol.TGameHPacket();
			gh.unpack(pkt);
			int other = (gh.Pairs[0].IUID == me._iuid) ? gh.Pairs[1].IUID : gh.Pairs[0].IUID;
			Conn to = lookup(other);
			if (to == null) break;
			partners(me, (User) to._user);
			to.send(pkt, pkt.length);
		} break;

		case K_ACCEPT:
			startGame(pkt);
			break;

		case K_CANCEL: {
			User p = me._partner;
			me._partner = null;
			if (p == null) break;
			if (p._partner == me) p._partner = null;
			Conn to = lookup(p._iuid);
			if (to != null) to.send(pkt, pkt.length);
		} break;

		case K_REJECT:
		case K_ONEMORE:
		case K_ONEMORE_OK: {
			// Refusal: to IUID; one more and its acceptance: to Para.
			Protocol.TOWPaPacket op = new Protocol.TOWPaPacket();
			op.unpack(pkt);
			Conn to = lookup((kind == K_REJECT) ? op.IUID : op.Para);
			if (to != null) to.send(pkt, pkt.length);
		} break;

		default:
			Game g = me._game;
			if (g != null) relay(g, me, kind, pkt);
			break;
		}
	}

	/**
	 * Starts the game of an accepted header: a new number, the room, 33050 and 45010 to both
	 * players.
	 */
	void startGame(byte[] pkt) throws IOException
	{
		Game g = new Game();
		g._gh.unpack(pkt);
		Conn b = lookup(g._gh.Pairs[0].IUID);
		Conn w = lookup(g._gh.Pairs[1].IUID);
		if (b == null || w == null) return;
		g._p[0] = (User) b._user;
		g._p[1] = (User) w._user;

		synchronized (this) {
			g._no = ++_lastGame;
			g._slot = g._gh.GSlot;
			if (g._slot == 0) g._slot = makeRoom(g._p[0]);
			enter(g._p[0], g._slot);
			enter(g._p[1], g._slot);
		}
		for (User us : g._p) {
			us._game = g;
			us._partner = null;
		}
		_running.add(g);
		g._gh.PktKind = K_GAME_HEAD;
		g._gh.PktSize = Protocol.TGameHPacket.SIZE;
		g._gh.Game = (char) g._no;
		g._gh.GSlot = (short) g._slot;
		g._gh.Mode = 2;
		gameOn(g);
	}

	/** 33050 and the header (45010) to both players, the move list (45015) too once there are moves. */
	void gameOn(Game g) throws IOException
	{
		Protocol.THeadPacket h = new Protocol.THeadPacket();
		h.PktKind = K_GAME_ON;
		h.PktSize = Protocol.THeadPacket.SIZE;
		h.IUID = g._no;
		sendTo(g, false, h.setpack(h.PktSize), g._p);
		sendTo(g, false, g._gh.setpack(g._gh.PktSize), g._p);
		if (g._moves.isEmpty()) return;

		sendTo(g, false, movesPacket(g), g._p);
	}

	/** The moves of g so far (45015; MoveP[1..MoveS]). */
	static byte[] movesPacket(Game g)
	{
		Protocol.TGameIPacket gi = new Protocol.TGameIPacket();
		gi.PktKind = K_GAME_MOVES;
		gi.PktSize = (char) (Protocol.TGameIPacket.SIZE + 2 * (g._moves.size() + 1));
		gi.Game = g._no;
		gi.MoveS = (char) g._moves.size();
		for (int i = 0; i < g._moves.size(); i++) {
			gi.MoveP[i + 1].x = g._moves.get(i).x;
			gi.MoveP[i + 1].y = g._moves.get(i).y;
		}
		return gi.setpack(gi.PktSize);
	}

	/** The running game of room slot, or null. */
	Game roomGame(int slot)
	{
		Game found = null;
		for (Game g : _running)
			if (g._slot == slot && !g._over) found = g;
		return found;
	}

	/** Games list record of g: room, number, users in the room, moves, players. */
	Protocol.TMODSRec listRecord(Game g)
	{
		Protocol.TMODSRec r = new Protocol.TMODSRec();
		r.SlotN = (char) g._slot;
		r.GameN = (char) g._no;
		r.nUser = (char) roomUsers(g._slot).size();
		r.MoveS = (char) g._moves.size();
		r.Handi = g._gh.Handi;
		r.BLang = r.WLang = 1;
		r.BGlvl = (byte) g._p[0]._glvl;
		r.WGlvl = (byte) g._p[1]._glvl;
		r.BName = g._p[0]._name;
		r.WName = g._p[1]._name;
		r.BNick = g._p[0]._nick;
		r.WNick = g._p[1]._nick;
		return r;
	}

	/**
	 * A play message of a player of game g: to the players and watchers the app expects it at.
	 */
	void relay(Game g, User me, int kind, byte[] pkt) throws IOException
	{
		User[] both = g._p;
		User[] other = { g.other(me) };
		switch (kind) {
		case 45020: {
			// Everyone; the mover takes his clock from the echo. A watcher who enters meanwhile
			// gets it with the moves so far.
			Protocol.TGameMPacket gm = new Protocol.TGameMPacket();
			gm.unpack(pkt);
			synchronized (g) {
				g._moves.add(gm.MoveP);
				if (gm.Stone == 0) {
					g._gh.BTime = gm.NTime.RTime;
					g._gh.BTick = gm.NTime.TickC;
					g._gh.BTicO = gm.NTime.TickO;
				} else {
					g._gh.WTime = gm.NTime.RTime;
					g._gh.WTick = gm.NTime.TickC;
					g._gh.WTicO = gm.NTime.TickO;
				}
				sendTo(g, true, pkt, both);
			}
		} break;

		case 46000:         // resignation
		case 46010:         // stop agreed
		case 46070:         // lost on time
			g._over = true;
			sendTo(g, true, pkt, both);
			break;

		case 46055:         // final marks accepted: each player reports the result
			g._over = true;
			sendTo(g, true, pkt, both);
			break;

		case 46050:         // marks
			sendTo(g, true, pkt, other);
			break;

		case 46005:         // stop request and its refusal, marks refused, back to play and its refusal
		case 46015:
		case 46060:
		case 46085:
		case 46090:
			sendTo(g, false, pkt, other);
			break;

		case 46020: {
			// The request tells how often counting was refused already.
			Protocol.TGEndPacket ge = new Protocol.TGEndPacket();
			ge.unpack(pkt);
			ge.ICnt = (byte) g._refusals;
			sendTo(g, false, ge.setpack(ge.PktSize), other);
		} break;

		case 46025:         // counting agreed: the watchers only
			sendTo(g, true, pkt);
			break;

		case 46030: {
			// The third refusal leaves the decision pending.
			Protocol.TGEndPacket ge = new Protocol.TGEndPacket();
			ge.unpack(pkt);
			ge.ICnt = (byte) ++g._refusals;
			sendTo(g, false, ge.setpack(ge.PktSize), other);
			if (g._refusals >= 3) {
				g._over = true;
				ge.PktKind = 46095;
				sendTo(g, true, ge.setpack(ge.PktSize), both);
			}
		} break;

		case 46065:         // final marks: the sender takes his own list back too
			sendTo(g, true, pkt, both);
			break;

		case K_BACK_TO_PLAY:
			gameOn(g);
			break;

		case K_COUNT: {
			Protocol.TGegaPacket gp = new Protocol.TGegaPacket();
			gp.unpack(pkt);
			count(gp);
			g._over = true;
			sendTo(g, true, gp.setpack(gp.PktSize), both);
		} break;

		case K_RESULT: {
			synchronized (g) {
				if (g._reported) break;
				g._reported = true;
			}
			Protocol.TSEndPacket se = new Protocol.TSEndPacket();
			se.unpack(pkt);
			for (int i = 0; i < 2; i++) {
				User us = g._p[i];
				// 1 win, 2 loss, 3 draw; none for a decision pending (WKind 100)
				int r = (se.WKind == 100) ? 0 : (se.Winer == 1 || se.Winer == 2) ? ((se.Winer == i + 1) ? 1 : 2) : 3;
				if (r == 1) us._win++;
				else if (r == 2) us._lose++;
				else if (r == 3) us._draw++;

				Protocol.TGlvlPacket gp = new Protocol.TGlvlPacket();
				gp.PktKind = K_LEVEL;
				gp.PktSize = Protocol.TGlvlPacket.SIZE;
				gp.IUID = (char) us._iuid;
				gp.Glvl = (byte) us._glvl;
				gp.Trgm = (byte) r;
				sendTo(g, false, gp.setpack(gp.PktSize), both);
			}
		} break;
		}
	}

	/**
	 * Counts the board of a count agreement (one byte a point: 0 empty, 1 black, 2 white, on a
	 * 19-wide grid): each empty area that touches stones of one colour only is that colour's
	 * territory. Black and White get the territories, Board the owner of every point.
	 */
	static void count(Protocol.TGegaPacket gp)
	{
		int n = gp.BSize;
		byte[] own = new byte[gp.Board.length];
		boolean[] seen = new boolean[gp.Board.length];
		int black = 0, white = 0;
		for (int i = 0; i < n * n; i++) {
			int p = (i / n) * 19 + i % n;
			if (gp.Board[p] != 0) {
				own[p] = gp.Board[p];
				continue;
			}
			if (seen[p]) continue;
			List<Integer> area = new ArrayList<Integer>();
			List<Integer> todo = new ArrayList<Integer>();
			todo.add(p);
			seen[p] = true;
			int touch = 0;
			while (!todo.isEmpty()) {
				int q = todo.remove(todo.size() - 1);
				area.add(q);
				int x = q % 19, y = q / 19;
				int[][] nb = { { x - 1, y }, { x + 1, y }, { x, y - 1 }, { x, y + 1 } };
				for (int[] a : nb) {
					if (a[0] < 0 || a[1] < 0 || a[0] >= n || a[1] >= n) continue;
					int r = a[1] * 19 + a[0];
					if (gp.Board[r] != 0) touch |= gp.Board[r];
					else if (!seen[r]) {
						seen[r] = true;
						todo.add(r);
					}
				}
			}
			if (touch == 1 || touch == 2) {
				for (int q : area) own[q] = (byte) touch;
				if (touch == 1) black += area.size();
				else white += area.size();
			}
		}
		gp.PktKind = K_COUNT;
		gp.Black = (char) black;
		gp.White = (char) white;
		gp.Board = own;
	}

	/**
	 * Sends pkt to users (of game g) and, with watchers, to everyone else in the game's room.
	 */
	void sendTo(Game g, boolean watchers, byte[] pkt, User... users)
	{
		for (Conn c : _conns) {
			User us = (User) c._user;
			if (us == null) continue;
			boolean to = false;
			for (User u : users)
				if (u == us) to = true;
			if (watchers && us._slot == g._slot && us != g._p[0] && us != g._p[1]) to = true;
			if (!to) continue;
			try {
				c.send(pkt, pkt.length);
			} catch (IOException e) {
			}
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
