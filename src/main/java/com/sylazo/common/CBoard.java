package com.sylazo.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.network.Protocol;
import com.sylazo.setting.CSetting;

/**
 * Go board view. Draws lines, stones and marks with plain shapes, keeps the real record in a
 * CBoardProc and a second one for trial play (analysis). Points are 1-based, x 0 is a pass.
 * Touches are left to the scroll views of the host, so the view stays non-clickable.
 */
public class CBoard extends View
{
	static final int COLOR_BOARD = 0xFFDCB35C;
	static final int[] BOARD_LINES = { 19, 13, 9, 7, 5 };

	public int _screen_w = 0, _screen_h = 0;
	public float _scale = 1.0f;

	CBoardActivity _host = null;
	int _side = 0;							// unzoomed board side in pixels
	int _board_type = 0, _handi = 0, _my_stone = 0;
	CBoardProc _proc = new CBoardProc();	// real record
	CBoardProc _trial = null;				// trial play while analysis is on
	boolean _analysis = false;
	int _analysis_count = 0;
	boolean _show_est = false;
	int[][] _est = null;					// owners from doAnalysis
	int[][] _gega = null;					// owners from the server count
	Point _eval = null;
	boolean _number_tag = false;
	Point _rsv = new Point(0, 0);
	Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CBoard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Board sized to the smaller side of the display. */
	public void init(CBoardActivity host, int kind, boolean flag)
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		init(host, kind, dm.widthPixels, dm.heightPixels, flag);
	}

	/** Square board of the smaller of w and h. */
	public void init(CBoardActivity host, int kind, int w, int h, boolean flag)
	{
		_host = host;
		_side = Math.min(w, h);
		_screen_w = _screen_h = _side;
		_scale = 1.0f;
		host.setBoardBackground(COLOR_BOARD);
	}

	public int getBoardW() { return _side; }
	public int getBoardH() { return _side; }

	/** Empty board of board type (0:19 1:13 2:9 3:7 4:5) with the handicap stones. */
	public void setInitValue(int boardType, int handi, boolean flag)
	{
		_board_type = boardType;
		_handi = handi;
		_proc.init(BOARD_LINES[(boardType >= 0 && boardType < BOARD_LINES.length) ? boardType : 0], handi);
		_trial = _analysis ? _proc.copyToCurrent() : null;
		_est = null;
		_gega = null;
		_eval = null;
		_rsv.set(0, 0);
		setNeedsDisplay();
	}

	public void setInitValueForDaeguk(int boardType, int handi, int myStone)
	{
		_my_stone = myStone;
		setInitValue(boardType, handi, false);
	}

	/** Replays MoveP[1..MoveS] of a game in progress from the initial position. */
	public void initBoard(Protocol.TGameIPacket gi)
	{
		_proc.init(_proc.getSize(), _handi);
		for (int i = 1; i <= gi.MoveS && i < gi.MoveP.length; i++) {
			if (gi.MoveP[i].x == 0) _proc.pass();
			else _proc.play(gi.MoveP[i].x, gi.MoveP[i].y);
		}
		if (_analysis) _trial = _proc.copyToCurrent();
	}

	public void initLiveBoard(Protocol.TGameIPacket gi)
	{
		initBoard(gi);
	}

	/** The record shown: the trial one while analysis is on. */
	CBoardProc cur() { return (_trial != null) ? _trial : _proc; }

	public CBoardProc getBoardProc() { return _proc; }

	public boolean putStone(Point p) { return cur().play(p.x, p.y); }

	public void passMove() { cur().pass(); }

	/** A server move played at the current position (x 0 = pass). */
	public void onGameMove(int x, int y)
	{
		if (x == 0) _proc.pass();
		else _proc.play(x, y);
	}

	/** A server move during analysis: added at the end of the real record. */
	public void onGameMove2(int x, int y)
	{
		while (_proc.canForeward()) _proc.goForeward();
		onGameMove(x, y);
	}

	public int getCurTurn() { return cur().getCurTurn(); }
	public int getCurTurn2() { return _proc.getCurTurn(); }

	public void setStone(int x, int y, int c) { cur().setStone(x, y, c); }
	public int getStoneXY(Point p) { return cur().getStone(p.x, p.y); }
	public boolean isEmpty(Point p) { return getStoneXY(p) == CBoardProc.EMPTY; }
	public CBoardProc.TMoveRec getLastStone() { return cur().getLastMove(); }

	public boolean isLastStone(Point p)
	{
		CBoardProc.TMoveRec m = getLastStone();
		return m != null && m.px != 0 && m.px == p.x && m.py == p.y;
	}

	/** x: white stones taken by black, y: black stones taken by white. */
	public Point getSasukCount()
	{
		return new Point(cur().getCaptures(CBoardProc.BLACK), cur().getCaptures(CBoardProc.WHITE));
	}

	public int getBoardSize() { return _proc.getSize(); }

	public String handiString(int handi)
	{
		if (handi == 0) return CUtils.localString(R.string.RUL_HANDI_0, "호선");
		if (handi == 1) return CUtils.localString(R.string.INF_HADNI_1, "정선");
		return handi + " " + CUtils.localString(R.string.INF_HADNI_2, "점 접바둑");
	}

	/** The whole real record as SGF: SZ, HA, then ;B[..];W[..] nodes, a pass as B[] / W[]. */
	public String makeSGF()
	{
		StringBuilder sb = new StringBuilder("(;GM[1]FF[4]SZ[" + _proc.getSize() + "]HA[" + _handi + "]");
		for (int i = 0; i < _proc.getMaxSeqNo(); i++) {
			CBoardProc.TMoveRec m = _proc.getMove(i);
			sb.append(m.stone == CBoardProc.BLACK ? ";B[" : ";W[");
			if (m.px != 0) sb.append((char) ('a' + m.px - 1)).append((char) ('a' + m.py - 1));
			sb.append(']');
		}
		return sb.append(')').toString();
	}

	// ---- navigation ----

	public int getSeqNo() { return cur().getSeqNo(); }
	public int getMaxSeqNo() { return cur().getMaxSeqNo(); }
	public boolean canBackward() { return cur().canBackward(); }
	public boolean canForeward() { return cur().canForeward(); }
	public void goBackward() { goBackward__(); setNeedsDisplay(); }
	public void goForeward() { goForeward__(); setNeedsDisplay(); }
	public void goBackward__() { cur().goBackward(); }
	public void goForeward__() { cur().goForeward(); }

	// ---- analysis and estimate ----

	public boolean isAnalysisMode() { return _analysis; }

	/** On: trial moves start from the current position. Off: the real record comes back. */
	public void setAnalysisMode(boolean on)
	{
		_analysis = on;
		_trial = on ? _proc.copyToCurrent() : null;
		setNeedsDisplay();
	}

	public void showAnalysisResult(boolean show) { _show_est = show; }

	public int getAnalysisCount() { return _analysis_count; }

	/** Estimates the shown position and returns the text for the message box. */
	public String doAnalysis()
	{
		_analysis_count++;
		int n = cur().getSize();
		_est = new int[n + 2][n + 2];
		int[] r = cur().estimate(_est);
		setNeedsDisplay();
		String fmt = CUtils.localString(R.string.BRD_EST_RESULT, "흑 %1$d집, 백 %2$d집 (덤 제외)");
		return String.format(fmt, r[0], r[1]);
	}

	// ---- counting and dead stones ----

	/** Toggles a dead/neutral mark; kp gets the listed point of the chain if it is not (x,y). */
	public int assignSasuk(int x, int y, Point kp)
	{
		int[] key = { kp.x, kp.y };
		int r = _proc.assignSasuk(x, y, key);
		kp.set(key[0], key[1]);
		return r;
	}

	/** x = black, y = white: territory plus prisoners with the current marks. */
	public Point gaega()
	{
		int[] r = _proc.gaega();
		_eval = new Point(r[0], r[1]);
		return _eval;
	}

	public Point getEvalResult() { return (_eval != null) ? _eval : gaega(); }

	public void drawMarkedSasuks(Canvas c)
	{
		int n = _proc.getSize();
		float r = cell() * 0.3f;
		for (int x = 1; x <= n; x++) {
			for (int y = 1; y <= n; y++) {
				int m = _proc.getMarkV(x, y);
				if (m == 0) continue;
				float px = pos(x), py = pos(y);
				if (m == CBoardProc.MARK_NEUTRAL) {
					_paint.setStyle(Paint.Style.FILL);
					_paint.setColor(Color.GRAY);
					c.drawCircle(px, py, r * 0.5f, _paint);
				} else {
					_paint.setStyle(Paint.Style.STROKE);
					_paint.setStrokeWidth(Math.max(2, cell() / 10));
					_paint.setColor(Color.RED);
					c.drawLine(px - r, py - r, px + r, py + r, _paint);
					c.drawLine(px - r, py + r, px + r, py - r, _paint);
				}
			}
		}
	}

	/** Board bytes of the count request: stone 0/1/2 at (y-1)*19 + (x-1). */
	public void setGegaBoard(Protocol.TGegaPacket gp)
	{
		int n = _proc.getSize();
		for (int y = 1; y <= n; y++) {
			for (int x = 1; x <= n; x++) gp.Board[(y - 1) * 19 + (x - 1)] = (byte) _proc.getStone(x, y);
		}
	}

	/** Shows the server's count: each byte is the owner (1/2) of that point, same layout. */
	public void drawAutoGegaResult(Protocol.TGegaPacket gp)
	{
		int n = _proc.getSize();
		_gega = new int[n + 2][n + 2];
		for (int y = 1; y <= n; y++) {
			for (int x = 1; x <= n; x++) _gega[x][y] = gp.Board[(y - 1) * 19 + (x - 1)];
		}
		setNeedsDisplay();
	}

	// ---- reserve (preview) stone ----

	/** True when p already holds the preview or previews are off; otherwise moves it to p. */
	public boolean putReserveStone(Point p)
	{
		if (!CSetting.isRsvStone() || (_rsv.x == p.x && _rsv.y == p.y)) return true;
		_rsv.set(p.x, p.y);
		return false;
	}

	public void clearReserveStone() { _rsv.set(0, 0); }

	public Point getPntReserveStone() { return _rsv; }

	public boolean putReserveStone2_test(Point p)
	{
		if (!CSetting.isTest()) return false;
		_rsv.set(p.x, p.y);
		return true;
	}

	public void drawReservedStone(Canvas c)
	{
		if (cur().getStone(_rsv.x, _rsv.y) != CBoardProc.EMPTY) return;
		drawStone(c, _rsv.x, _rsv.y, cur().getCurTurn(), 0x90);
	}

	// ---- geometry, zoom and touch ----

	float cell() { return _side * _scale / cur().getSize(); }
	float pos(int i) { return (i - 0.5f) * cell(); }

	/** Zoom factor for this board; 1 when the board is too small to zoom. */
	float zoomScale()
	{
		int n = _proc.getSize();
		return (n >= 13) ? n / 9.0f : 1.0f;
	}

	/** True when a tap may place a stone: zoomed, or zooming is off or not possible. */
	public boolean isZoomIn()
	{
		return _scale > 1.0f || !CSetting.isZoomIn() || zoomScale() <= 1.0f;
	}

	/** Zooms in around pix and returns the scroll position, or null if there is no zoom. */
	public Point prepareZoomIn(Point pix)
	{
		float z = zoomScale();
		if (z <= 1.0f || _scale > 1.0f) return null;
		_scale = z;
		return scrollFor(pix.x * z, pix.y * z);
	}

	public boolean prepareZoomOut()
	{
		if (_scale <= 1.0f) return false;
		_scale = 1.0f;
		return true;
	}

	Point scrollFor(float cx, float cy)
	{
		int max = getBoardWidth() - _screen_w;
		int x = Math.max(0, Math.min(max, (int) (cx - _screen_w / 2)));
		int y = Math.max(0, Math.min(getBoardHeight() - _screen_h, (int) (cy - _screen_h / 2)));
		return new Point(x, y);
	}

	/** Scroll position that centres board point idx at the current zoom. */
	public Point setViewport(Point idx) { return scrollFor(pos(idx.x), pos(idx.y)); }

	public int getBoardWidth() { return (int) (_side * _scale); }
	public int getBoardHeight() { return (int) (_side * _scale); }
	public int getCurrentCell() { return (int) cell(); }

	/** A tap: down and up lie within half a cell of each other. */
	public boolean canTouch(Point down, Point up)
	{
		float h = cell() / 2;
		return Math.abs(down.x - up.x) <= h && Math.abs(down.y - up.y) <= h;
	}

	public Point cvtPixToIdx(Point pix)
	{
		float c = cell();
		return new Point((int) Math.floor(pix.x / c) + 1, (int) Math.floor(pix.y / c) + 1);
	}

	public void refresh2()
	{
		requestLayout();
		invalidate();
	}

	public void setNeedsDisplay() { postInvalidate(); }

	public void setNumberTag(boolean on)
	{
		_number_tag = on;
		setNeedsDisplay();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(resolveSize(getBoardWidth(), widthMeasureSpec), resolveSize(getBoardHeight(), heightMeasureSpec));
	}

	// ---- drawing ----

	@Override
	protected void onDraw(Canvas c)
	{
		CBoardProc b = cur();
		int n = b.getSize();
		float cl = cell();
		c.drawColor(COLOR_BOARD);
		_paint.setColor(Color.BLACK);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(Math.max(1, cl / 30));
		for (int i = 1; i <= n; i++) {
			c.drawLine(pos(1), pos(i), pos(n), pos(i), _paint);
			c.drawLine(pos(i), pos(1), pos(i), pos(n), _paint);
		}
		_paint.setStyle(Paint.Style.FILL);
		int l = (n >= 13) ? 4 : 3, m = (n + 1) / 2;
		int[] star = (n >= 9) ? new int[] { l, m, n + 1 - l } : new int[] { m };
		for (int sx : star) {
			for (int sy : star) {
				if (n == 13 && (sx == m) != (sy == m)) continue;
				c.drawCircle(pos(sx), pos(sy), Math.max(2, cl / 10), _paint);
			}
		}

		int[][] num = _number_tag ? moveNumbers(b) : null;
		for (int x = 1; x <= n; x++) {
			for (int y = 1; y <= n; y++) {
				int s = b.getStone(x, y);
				if (s == CBoardProc.EMPTY) continue;
				drawStone(c, x, y, s, 0xFF);
				if (num != null && num[x][y] > 0) drawLabel(c, x, y, s, String.valueOf(num[x][y]));
			}
		}
		CBoardProc.TMoveRec last = b.getLastMove();
		if (!_number_tag && last != null && last.px != 0) {
			_paint.setStyle(Paint.Style.FILL);
			_paint.setColor(Color.RED);
			c.drawCircle(pos(last.px), pos(last.py), cl / 7, _paint);
		}

		if (CMyInfo._gmode == 4) drawMarkedSasuks(c);
		if (_gega != null) drawOwners(c, _gega);
		if (_show_est && _est != null) drawOwners(c, _est);

		if (_host != null) _host.board_onDraw(c);
	}

	/** Number of the move that put each stone still on the board. */
	int[][] moveNumbers(CBoardProc b)
	{
		int n = b.getSize();
		int[][] num = new int[n + 2][n + 2];
		for (int i = 0; i < b.getSeqNo(); i++) {
			CBoardProc.TMoveRec m = b.getMove(i);
			if (m.px != 0) num[m.px][m.py] = i + 1;
		}
		for (int x = 1; x <= n; x++) {
			for (int y = 1; y <= n; y++) {
				if (b.getStone(x, y) == CBoardProc.EMPTY) num[x][y] = 0;
			}
		}
		return num;
	}

	void drawStone(Canvas c, int x, int y, int s, int alpha)
	{
		float r = cell() * 0.48f;
		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(s == CBoardProc.BLACK ? Color.BLACK : Color.WHITE);
		_paint.setAlpha(alpha);
		c.drawCircle(pos(x), pos(y), r, _paint);
		if (s == CBoardProc.WHITE) {
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setStrokeWidth(1);
			_paint.setColor(Color.BLACK);
			_paint.setAlpha(alpha);
			c.drawCircle(pos(x), pos(y), r, _paint);
		}
		_paint.setAlpha(0xFF);
	}

	/** Small squares on the points owned by a side (territory, or a stone of the other side). */
	void drawOwners(Canvas c, int[][] own)
	{
		CBoardProc b = cur();
		float h = cell() / 5;
		_paint.setStyle(Paint.Style.FILL);
		for (int x = 1; x <= b.getSize(); x++) {
			for (int y = 1; y <= b.getSize(); y++) {
				int o = own[x][y];
				if ((o != CBoardProc.BLACK && o != CBoardProc.WHITE) || b.getStone(x, y) == o) continue;
				_paint.setColor(o == CBoardProc.BLACK ? Color.BLACK : Color.WHITE);
				c.drawRect(pos(x) - h, pos(y) - h, pos(x) + h, pos(y) + h, _paint);
			}
		}
	}

	void drawLabel(Canvas c, int x, int y, int stone, String t)
	{
		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(stone == CBoardProc.BLACK ? Color.WHITE : Color.BLACK);
		_paint.setTextSize(cell() * (t.length() > 2 ? 0.4f : 0.5f));
		_paint.setTextAlign(Paint.Align.CENTER);
		c.drawText(t, pos(x), pos(y) - (_paint.ascent() + _paint.descent()) / 2, _paint);
	}

	/** Character label; codes 130-138 are the digits 1-9. */
	public void drawChar(Canvas c, Point idx, int stone, char ch)
	{
		String t = (ch >= 130 && ch <= 138) ? String.valueOf(ch - 129) : String.valueOf(ch);
		if (stone == CBoardProc.EMPTY) {
			_paint.setStyle(Paint.Style.FILL);
			_paint.setColor(COLOR_BOARD);
			c.drawCircle(pos(idx.x), pos(idx.y), cell() * 0.3f, _paint);
		}
		drawLabel(c, idx.x, idx.y, stone, t);
	}

	/**
	 * Mark on a point: codes 5/6 triangle, 7/8 square, 9/10 circle, 11/12 cross over a stone;
	 * 690 triangle, 691 hint, 692 square, 693 cross on an empty point.
	 */
	public void drawSymbol(Canvas c, Point idx, int stone, int code)
	{
		// 0 triangle, 1 square, 2 cross, 3 hint (filled circle), 4 circle
		int shape = (code >= 690) ? new int[] { 0, 3, 1, 2 }[(code - 690) & 3] : new int[] { 0, 1, 4, 2 }[((code - 5) / 2) & 3];
		float px = pos(idx.x), py = pos(idx.y), r = cell() * 0.3f;
		_paint.setStrokeWidth(Math.max(2, cell() / 12));
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setColor(stone == CBoardProc.BLACK ? Color.WHITE : (stone == CBoardProc.WHITE ? Color.BLACK : Color.RED));
		switch (shape) {
		case 0:
			c.drawLine(px, py - r, px - r, py + r * 0.7f, _paint);
			c.drawLine(px - r, py + r * 0.7f, px + r, py + r * 0.7f, _paint);
			c.drawLine(px + r, py + r * 0.7f, px, py - r, _paint);
			break;
		case 1:
			c.drawRect(px - r * 0.8f, py - r * 0.8f, px + r * 0.8f, py + r * 0.8f, _paint);
			break;
		case 2:
			c.drawLine(px - r, py - r, px + r, py + r, _paint);
			c.drawLine(px - r, py + r, px + r, py - r, _paint);
			break;
		case 3:
			_paint.setStyle(Paint.Style.FILL);
			c.drawCircle(px, py, r, _paint);
			break;
		default:
			c.drawCircle(px, py, r, _paint);
			break;
		}
	}
}
