// Stand-in for the game server's live commentary broadcast: a game record with comments read from data/live.txt, put on air move by move.
package stubs;

import com.sylazo.network.Protocol;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The commentary broadcast of the stand-in game server. The record file gives the header, the
 * moves with their comments (62005) and reference diagrams (62000), and the result (62080); its
 * first "onair" moves are played when the broadcast starts. A client who joins gets the header
 * (62010), then the backlog between 62030 and 62035: the position (62020) and the comments so far,
 * and the result once it is out. Then each step puts the next move (62015, its comments after
 * it) or the result on air to every viewer: every _stepMs by the server's timer, or by next().
 */
public class LiveCast
{
	public static final int K_COMMENT_REF  = 62000;
	public static final int K_COMMENT      = 62005;
	public static final int K_HEAD         = 62010;
	public static final int K_MOVE         = 62015;
	public static final int K_POSITION     = 62020;
	public static final int K_DUMP_START   = 62030;
	public static final int K_DUMP_END     = 62035;
	public static final int K_RESULT       = 62080;

	/** One move of the record and the comments on it */
	static class Move
	{
		Protocol.TMove _p = new Protocol.TMove();
		/** Mover's time left, s */
		int _secs;
		final List<byte[]> _notes = new ArrayList<byte[]>();
	}

	/** Header; the clocks and Ended follow the moves on air */
	final Protocol.TGCastPacket _head = new Protocol.TGCastPacket();
	final List<Move> _moves = new ArrayList<Move>();
	Protocol.TGRsltPacket _result = null;
	int _start = 0;
	/** Steps on air: moves, then the result */
	int _onair = 0;
	long _last = System.currentTimeMillis();

	/** Time between two steps, ms; 0: only next() steps */
	public volatile long _stepMs = 20000;
	/** Clients watching */
	final List<StandIn.Conn> _viewers = new CopyOnWriteArrayList<StandIn.Conn>();

	public LiveCast(File file, Timer timer) throws IOException
	{
		load(file);
		restart();
		timer.schedule(new TimerTask() {
			public void run()
			{
				long ms = _stepMs;
				if (ms > 0 && System.currentTimeMillis() - _last >= ms) next();
			}
		}, 1000, 1000);
	}

	/**
	 * Reads the record: lines "key values"; title, black/white (name nick level language), rules
	 * (board-state handicap komi), time (base byo-yomi-seconds byo-yomi-periods), onair (moves
	 * played at the start), move (SGF point, tt = pass; mover's seconds left), note / diagram
	 * (text, on the last move), result (kind winner difference).
	 */
	void load(File file) throws IOException
	{
		Protocol.TGCastPacket h = _head;
		h.PktKind = K_HEAD;
		h.SLang = 1;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			String[] f = line.split("\\s+", 2);
			String rest = (f.length > 1) ? f[1] : "";
			String[] v = rest.split("\\s+");
			switch (f[0]) {
			case "title":
				h.GInfo = rest;
				break;
			case "black":
				h.BName = v[0];
				h.BNick = v[1];
				h.BGlvl = (byte) Integer.parseInt(v[2]);
				h.BLang = (byte) Integer.parseInt(v[3]);
				break;
			case "white":
				h.WName = v[0];
				h.WNick = v[1];
				h.WGlvl = (byte) Integer.parseInt(v[2]);
				h.WLang = (byte) Integer.parseInt(v[3]);
				break;
			case "rules":
				h.ParaB = (byte) Integer.parseInt(v[0]);
				h.Handi = (byte) Integer.parseInt(v[1]);
				h.KomiV = (char) Integer.parseInt(v[2]);
				break;
			case "time":
				h.BaseT = (char) Integer.parseInt(v[0]);
				h.TickT = (char) Integer.parseInt(v[1]);
				h.TickC = (byte) Integer.parseInt(v[2]);
				break;
			case "onair":
				_start = Integer.parseInt(v[0]);
				break;
			case "move": {
				Move m = new Move();
				if (!v[0].equals("tt")) {
					m._p.x = (byte) (v[0].charAt(0) - 'a' + 1);
					m._p.y = (byte) (v[0].charAt(1) - 'a' + 1);
				}
				m._secs = Integer.parseInt(v[1]);
				_moves.add(m);
			} break;
			case "note":
			case "diagram": {
				Protocol.THelpPacket hp = new Protocol.THelpPacket();
				hp.PktKind = (char) (f[0].equals("note") ? K_COMMENT : K_COMMENT_REF);
				hp.PktSize = (char) (Protocol.THelpPacket.SIZE + rest.getBytes(Protocol.charset()).length + 1);
				hp.SeqN = _moves.size();
				hp.Text = rest;
				_moves.get(_moves.size() - 1)._notes.add(hp.setpack(hp.PktSize));
			} break;
			case "result":
				_result = new Protocol.TGRsltPacket();
				_result.PktKind = K_RESULT;
				_result.PktSize = Protocol.TGRsltPacket.SIZE;
				_result.RKind = (byte) Integer.parseInt(v[0]);
				_result.Winer = (byte) Integer.parseInt(v[1]);
				_result.DiffV = Integer.parseInt(v[2]);
				break;
			}
		}
	}

	/** The broadcast starts over: its first moves on air, the viewers stay. */
	public synchronized void restart()
	{
		_onair = _start;
		_last = System.currentTimeMillis();
	}

	/** Puts the next move or the result on air; false when all is out. */
	public synchronized boolean next()
	{
		_last = System.currentTimeMillis();
		List<byte[]> out = new ArrayList<byte[]>();
		if (_onair < _moves.size()) {
			out.add(movePacket(_onair));
			out.addAll(_moves.get(_onair)._notes);
		} else if (_onair == _moves.size() && _result != null) {
			out.add(_result.setpack(_result.PktSize));
		} else {
			return false;
		}
		_onair++;
		for (StandIn.Conn c : _viewers)
			for (byte[] b : out)
				send(c, b);
		return true;
	}

	/** c joins: the header, the backlog, then every step. */
	public synchronized void join(StandIn.Conn c)
	{
		_viewers.add(c);
		int n = Math.min(_onair, _moves.size());
		send(c, header(n));
		send(c, head(K_DUMP_START));

		Protocol.TGameIPacket gi = new Protocol.TGameIPacket();
		gi.PktKind = K_POSITION;
		gi.PktSize = (char) (Protocol.TGameIPacket.SIZE + 2 * (n + 1));
		gi.MoveS = (char) n;
		for (int i = 0; i < n; i++)
			gi.MoveP[i + 1] = _moves.get(i)._p;
		send(c, gi.setpack(gi.PktSize));
		for (int i = 0; i < n; i++)
			for (byte[] b : _moves.get(i)._notes)
				send(c, b);

		send(c, head(K_DUMP_END));
		if (_onair > _moves.size()) send(c, _result.setpack(_result.PktSize));
	}

	/** c leaves the broadcast. */
	public void leave(StandIn.Conn c)
	{
		_viewers.remove(c);
	}

	/** Header with the clocks after the first n moves. */
	byte[] header(int n)
	{
		Protocol.TGCastPacket h = _head;
		h.BTime = h.WTime = h.BaseT;
		h.BTick = h.WTick = h.TickC;
		for (int i = 0; i < n; i++) {
			if (stone(i) == 0) h.BTime = (char) _moves.get(i)._secs;
			else h.WTime = (char) _moves.get(i)._secs;
		}
		h.MoveS = (char) n;
		h.Ended = (byte) ((_onair > _moves.size()) ? 1 : 0);
		h.PktSize = (char) (Protocol.TGCastPacket.SIZE + h.GInfo.getBytes(Protocol.charset()).length + 1);
		return h.setpack(h.PktSize);
	}

	/** Colour of move i: 0 black, 1 white (white starts a handicap game). */
	int stone(int i)
	{
		return (i + ((_head.Handi > 1) ? 1 : 0)) % 2;
	}

	/** Move i as 62015, MoveS its number, with the mover's clock. */
	byte[] movePacket(int i)
	{
		Protocol.TGameMPacket gm = new Protocol.TGameMPacket();
		gm.PktKind = K_MOVE;
		gm.PktSize = Protocol.TGameMPacket.SIZE;
		gm.NTurn = gm.Stone = (byte) stone(i);
		gm.MoveS = (char) (i + 1);
		gm.MoveP = _moves.get(i)._p;
		gm.NTime.RTime = (char) _moves.get(i)._secs;
		gm.NTime.TickC = _head.TickC;
		return gm.setpack(gm.PktSize);
	}

	static byte[] head(int kind)
	{
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.PktKind = (char) kind;
		h.PktSize = Protocol.THeadPkt.SIZE;
		return h.setpack(h.PktSize);
	}

	static void send(StandIn.Conn c, byte[] b)
	{
		try {
			c.send(b, b.length);
		} catch (IOException e) {
		}
	}
}
