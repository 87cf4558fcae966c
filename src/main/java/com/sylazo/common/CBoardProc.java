package com.sylazo.common;

import java.util.ArrayList;

import com.sylazo.network.Protocol;

/**
 * Rules of Go and the linear move record behind CBoard. Points are 1-based (x column, y row,
 * (1,1) top left); x 0 is a pass. Colours: 0 empty, 1 black, 2 white.
 */
public class CBoardProc
{
	public static final int EMPTY = 0;
	public static final int BLACK = 1;
	public static final int WHITE = 2;

	/** Mark values: a neutral empty point, a dead black stone, a dead white stone. */
	public static final int MARK_NEUTRAL = 650;
	public static final int MARK_DEAD_B = 651;
	public static final int MARK_DEAD_W = 652;

	static final int EDGE = 3;

	/**
	 * One move of the record. px 0 is a pass. caps holds the captured points as x,y pairs so the
	 * move can be taken back and played again.
	 */
	public static class TMoveRec
	{
		public int px, py;
		public int stone;
		int[] caps;
		int koX, koY;		// ko point before this move
		int nkoX, nkoY;		// ko point after this move
	}

	int _size = 19;
	int[][] _b;
	int[][] _mark;
	boolean[][] _key;
	ArrayList<TMoveRec> _moves = new ArrayList<TMoveRec>();
	int _seq = 0;
	int _turn = BLACK;
	int _capB = 0, _capW = 0;
	int _koX = 0, _koY = 0;

	public CBoardProc()
	{
		init(19, 0);
	}

	/**
	 * Empty board of size lines. Handi 2-9 puts the handicap stones down and gives white the first
	 * move; otherwise black starts.
	 */
	public void init(int size, int handi)
	{
		_size = size;
		_b = new int[size + 2][size + 2];
		for (int i = 0; i < size + 2; i++) {
			_b[i][0] = _b[i][size + 1] = _b[0][i] = _b[size + 1][i] = EDGE;
		}
		_mark = new int[size + 2][size + 2];
		_key = new boolean[size + 2][size + 2];
		_moves.clear();
		_seq = 0;
		_capB = _capW = 0;
		_koX = _koY = 0;
		_turn = BLACK;
		if (handi >= 2 && handi <= 9 && size >= 9) {
			int[][] hp = handiPoints(size, handi);
			for (int[] p : hp) _b[p[0]][p[1]] = BLACK;
			_turn = WHITE;
		}
	}

	/** Handicap points: the corners first, then the sides, the centre for odd counts. */
	static int[][] handiPoints(int size, int handi)
	{
		int l = (size >= 13) ? 4 : 3, m = (size + 1) / 2, h = size + 1 - l;
		int[][] corner = { {h, l}, {l, h}, {h, h}, {l, l} };
		int[][] side = { {l, m}, {h, m}, {m, l}, {m, h} };
		ArrayList<int[]> r = new ArrayList<int[]>();
		for (int i = 0; i < Math.min(handi, 4); i++) r.add(corner[i]);
		if (handi >= 6) {
			r.add(side[0]);
			r.add(side[1]);
		}
		if (handi >= 8) {
			r.add(side[2]);
			r.add(side[3]);
		}
		if (handi % 2 == 1 && handi >= 5) r.add(new int[] {m, m});
		return r.toArray(new int[0][]);
	}

	/** A copy holding the position and the record up to the current move (for trial play). */
	public CBoardProc copyToCurrent()
	{
		CBoardProc p = new CBoardProc();
		p._size = _size;
		p._b = new int[_size + 2][];
		p._mark = new int[_size + 2][_size + 2];
		p._key = new boolean[_size + 2][_size + 2];
		for (int i = 0; i < _size + 2; i++) p._b[i] = _b[i].clone();
		p._moves.addAll(_moves.subList(0, _seq));
		p._seq = _seq;
		p._turn = _turn;
		p._capB = _capB;
		p._capW = _capW;
		p._koX = _koX;
		p._koY = _koY;
		return p;
	}

	public int getSize() { return _size; }

	public boolean IsValidXY(int x, int y)
	{
		return x >= 1 && x <= _size && y >= 1 && y <= _size;
	}

	/** 0/1/2, or -1 off the board. */
	public int getStone(int x, int y)
	{
		return IsValidXY(x, y) ? _b[x][y] : -1;
	}

	/** Set-up stone: no move is recorded and the turn stays. */
	public void setStone(int x, int y, int c)
	{
		if (IsValidXY(x, y)) _b[x][y] = c;
	}

	public int getCurTurn() { return _turn; }
	public int getSeqNo() { return _seq; }
	public int getMaxSeqNo() { return _moves.size(); }
	public boolean canBackward() { return _seq > 0; }
	public boolean canForeward() { return _seq < _moves.size(); }

	/** Stones taken by colour c (black takes white stones and the other way round). */
	public int getCaptures(int c) { return (c == BLACK) ? _capB : _capW; }

	/** The move that led to the current position, or null at the start. */
	public TMoveRec getLastMove()
	{
		return (_seq > 0) ? _moves.get(_seq - 1) : null;
	}

	public TMoveRec getMove(int i) { return _moves.get(i); }

	/**
	 * Plays the side to move at (x,y). Refused (false) off the board, on a stone, on the ko point
	 * and for suicide. Later moves of the record are dropped.
	 */
	public boolean play(int x, int y)
	{
		if (!IsValidXY(x, y) || _b[x][y] != EMPTY) return false;
		if (x == _koX && y == _koY) return false;
		int c = _turn, o = 3 - c;
		_b[x][y] = c;
		ArrayList<int[]> caps = new ArrayList<int[]>();
		int[][] nb = neighbours(x, y);
		for (int[] n : nb) {
			if (_b[n[0]][n[1]] == o && liberties(n[0], n[1]) == 0) removeGroup(n[0], n[1], caps);
		}
		if (caps.isEmpty() && liberties(x, y) == 0) {
			_b[x][y] = EMPTY;
			return false;
		}
		TMoveRec m = new TMoveRec();
		m.px = x;
		m.py = y;
		m.stone = c;
		m.caps = new int[caps.size() * 2];
		for (int i = 0; i < caps.size(); i++) {
			m.caps[2 * i] = caps.get(i)[0];
			m.caps[2 * i + 1] = caps.get(i)[1];
		}
		m.koX = _koX;
		m.koY = _koY;
		// A single stone that took a single stone and has one liberty left makes a ko.
		if (caps.size() == 1 && liberties(x, y) == 1 && groupSize(x, y) == 1) {
			m.nkoX = caps.get(0)[0];
			m.nkoY = caps.get(0)[1];
		}
		addMove(m);
		return true;
	}

	/** Records a pass: the turn switches and any ko ends. */
	public void pass()
	{
		TMoveRec m = new TMoveRec();
		m.stone = _turn;
		m.caps = new int[0];
		m.koX = _koX;
		m.koY = _koY;
		addMove(m);
	}

	void addMove(TMoveRec m)
	{
		while (_moves.size() > _seq) _moves.remove(_moves.size() - 1);
		_moves.add(m);
		if (m.stone == BLACK) _capB += m.caps.length / 2; else _capW += m.caps.length / 2;
		_koX = m.nkoX;
		_koY = m.nkoY;
		_turn = 3 - m.stone;
		_seq++;
	}

	public boolean goBackward()
	{
		if (_seq <= 0) return false;
		TMoveRec m = _moves.get(--_seq);
		if (m.px != 0) _b[m.px][m.py] = EMPTY;
		for (int i = 0; i < m.caps.length; i += 2) _b[m.caps[i]][m.caps[i + 1]] = 3 - m.stone;
		if (m.stone == BLACK) _capB -= m.caps.length / 2; else _capW -= m.caps.length / 2;
		_koX = m.koX;
		_koY = m.koY;
		_turn = m.stone;
		return true;
	}

	public boolean goForeward()
	{
		if (_seq >= _moves.size()) return false;
		TMoveRec m = _moves.get(_seq++);
		if (m.px != 0) _b[m.px][m.py] = m.stone;
		for (int i = 0; i < m.caps.length; i += 2) _b[m.caps[i]][m.caps[i + 1]] = EMPTY;
		if (m.stone == BLACK) _capB += m.caps.length / 2; else _capW += m.caps.length / 2;
		_koX = m.nkoX;
		_koY = m.nkoY;
		_turn = 3 - m.stone;
		return true;
	}

	int[][] neighbours(int x, int y)
	{
		return new int[][] { {x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1} };
	}

	/** Points of the chain at (x,y) (same colour, connected). */
	ArrayList<int[]> group(int x, int y)
	{
		int c = _b[x][y];
		boolean[][] seen = new boolean[_size + 2][_size + 2];
		ArrayList<int[]> g = new ArrayList<int[]>();
		g.add(new int[] {x, y});
		seen[x][y] = true;
		for (int i = 0; i < g.size(); i++) {
			for (int[] n : neighbours(g.get(i)[0], g.get(i)[1])) {
				if (!seen[n[0]][n[1]] && _b[n[0]][n[1]] == c) {
					seen[n[0]][n[1]] = true;
					g.add(n);
				}
			}
		}
		return g;
	}

	int groupSize(int x, int y) { return group(x, y).size(); }

	int liberties(int x, int y)
	{
		boolean[][] seen = new boolean[_size + 2][_size + 2];
		int n = 0;
		for (int[] p : group(x, y)) {
			for (int[] q : neighbours(p[0], p[1])) {
				if (_b[q[0]][q[1]] == EMPTY && !seen[q[0]][q[1]]) {
					seen[q[0]][q[1]] = true;
					n++;
				}
			}
		}
		return n;
	}

	void removeGroup(int x, int y, ArrayList<int[]> caps)
	{
		for (int[] p : group(x, y)) {
			_b[p[0]][p[1]] = EMPTY;
			caps.add(p);
		}
	}

	// ---- dead-stone marks and counting ----

	public int getMarkV(int x, int y)
	{
		return IsValidXY(x, y) ? _mark[x][y] : 0;
	}

	public void clearMarkB()
	{
		_mark = new int[_size + 2][_size + 2];
		_key = new boolean[_size + 2][_size + 2];
	}

	/**
	 * Toggles the mark at (x,y). A stone marks or unmarks its whole chain; the chain is listed by
	 * the point it was marked from, which goes to key (x,y; left 0,0 when it is (x,y) itself). An
	 * empty point toggles a neutral mark. Returns the number of points changed, -1 off the board.
	 */
	public int assignSasuk(int x, int y, int[] key)
	{
		if (!IsValidXY(x, y)) return -1;
		int c = _b[x][y];
		if (c == EMPTY) {
			_mark[x][y] = (_mark[x][y] == MARK_NEUTRAL) ? 0 : MARK_NEUTRAL;
			return 1;
		}
		ArrayList<int[]> g = group(x, y);
		if (_mark[x][y] != 0) {
			for (int[] p : g) {
				if (_key[p[0]][p[1]] && (p[0] != x || p[1] != y)) {
					key[0] = p[0];
					key[1] = p[1];
				}
				_mark[p[0]][p[1]] = 0;
				_key[p[0]][p[1]] = false;
			}
		} else {
			for (int[] p : g) _mark[p[0]][p[1]] = (c == BLACK) ? MARK_DEAD_B : MARK_DEAD_W;
			_key[x][y] = true;
		}
		return g.size();
	}

	/**
	 * Count with the current marks: territory plus prisoners (captures and marked dead stones).
	 * Returns {black, white}. Neutral points and regions touching both colours count for nobody.
	 */
	public int[] gaega()
	{
		int[][] own = territory();
		int[] r = { _capB, _capW };
		for (int x = 1; x <= _size; x++) {
			for (int y = 1; y <= _size; y++) {
				if (own[x][y] == BLACK || own[x][y] == WHITE) r[own[x][y] - 1]++;
				if (_mark[x][y] == MARK_DEAD_W) r[0]++;
				else if (_mark[x][y] == MARK_DEAD_B) r[1]++;
			}
		}
		return r;
	}

	/**
	 * Owner of each point that is empty or holds a marked dead stone: 1/2 when its region touches
	 * only that colour's live stones, 0 otherwise (neutral marks are always 0). Live stones get -1.
	 */
	public int[][] territory()
	{
		int[][] own = new int[_size + 2][_size + 2];
		boolean[][] seen = new boolean[_size + 2][_size + 2];
		for (int x = 1; x <= _size; x++) {
			for (int y = 1; y <= _size; y++) {
				if (isLive(x, y)) {
					own[x][y] = -1;
					continue;
				}
				if (seen[x][y]) continue;
				ArrayList<int[]> reg = new ArrayList<int[]>();
				reg.add(new int[] {x, y});
				seen[x][y] = true;
				int border = 0;
				for (int i = 0; i < reg.size(); i++) {
					for (int[] n : neighbours(reg.get(i)[0], reg.get(i)[1])) {
						int v = _b[n[0]][n[1]];
						if (v == EDGE || seen[n[0]][n[1]]) continue;
						if (isLive(n[0], n[1])) {
							border |= v;
						} else {
							seen[n[0]][n[1]] = true;
							reg.add(n);
						}
					}
				}
				for (int[] p : reg) {
					own[p[0]][p[1]] = (border == BLACK || border == WHITE) && _mark[p[0]][p[1]] != MARK_NEUTRAL ? border : 0;
				}
			}
		}
		return own;
	}

	boolean isLive(int x, int y)
	{
		int v = _b[x][y];
		return (v == BLACK || v == WHITE) && _mark[x][y] == 0;
	}

	/**
	 * Rough estimate of the position: each empty point goes to the side whose stones within
	 * distance 3 weigh more (weight 4 - distance), by at least 2. Fills own (1/2, 0 undecided,
	 * -1 stone) and returns {black, white} as territory plus captures.
	 */
	public int[] estimate(int[][] own)
	{
		int[] r = { _capB, _capW };
		for (int x = 1; x <= _size; x++) {
			for (int y = 1; y <= _size; y++) {
				if (_b[x][y] != EMPTY) {
					own[x][y] = -1;
					continue;
				}
				int f = 0;
				for (int i = Math.max(1, x - 3); i <= Math.min(_size, x + 3); i++) {
					for (int j = Math.max(1, y - 3); j <= Math.min(_size, y + 3); j++) {
						int d = Math.abs(i - x) + Math.abs(j - y);
						if (d > 3 || _b[i][j] == EMPTY) continue;
						f += (_b[i][j] == BLACK) ? (4 - d) : -(4 - d);
					}
				}
				own[x][y] = (f >= 2) ? BLACK : (f <= -2) ? WHITE : 0;
				if (own[x][y] > 0) r[own[x][y] - 1]++;
			}
		}
		return r;
	}

	/**
	 * Record for the appeal packet: entry 0 unused, then one entry per move up to the current one
	 * (pass = 0,0).
	 */
	public Protocol.TMove[] setGibo()
	{
		Protocol.TMove[] mv = new Protocol.TMove[_seq + 1];
		for (int i = 0; i <= _seq; i++) {
			mv[i] = new Protocol.TMove();
			if (i > 0) {
				mv[i].x = (byte) _moves.get(i - 1).px;
				mv[i].y = (byte) _moves.get(i - 1).py;
			}
		}
		return mv;
	}
}
