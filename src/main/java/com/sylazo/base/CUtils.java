package com.sylazo.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.sylazo.COroBaduk;
import com.sylazo.R;

import java.util.ArrayList;

/**
 * Static helpers: resource strings, the protocol encoding, level texts, flags, screen sizes, game
 * record decoders and the chat message type.
 */
public class CUtils
{
	/** Level byte: 1..25 are 1..25 급, 33..40 are 1..8 단 (32 + 단), above 40 is pro. */
	static final int LVL_MAX_GYUP = 25;
	static final int LVL_DAN_BASE = 32;
	static final int LVL_MAX_DAN  = 8;

	//--------------------------------------------------------------------------------------------
	// Strings / encoding
	//--------------------------------------------------------------------------------------------
	/**
	 * String resource id read through the root activity. An id of 0, an unknown id or no root yet
	 * gives def; an existing empty resource comes back empty.
	 */
	public static String localString(int id, String def)
	{
		Activity act = COroBaduk.__getRootActivity();
		if( id == 0 || act == null ) return def;
		try {
			return act.getResources().getString(id);
		} catch( Resources.NotFoundException e ) {
			return def;
		}
	}

	/**
	 * 언어별 인코딩: charset name of the strings sent to and read from the servers.
	 */
	public static String getEncoder()
	{
		switch( CMyInfo._lang ) {
		case CMyInfo.LANG_SIMPIFIED_CHINESE:	return "GBK";
		case CMyInfo.LANG_JAPAN:				return "Shift_JIS";
		default:								return "EUC-KR";
		}
	}

	//--------------------------------------------------------------------------------------------
	// Levels
	//--------------------------------------------------------------------------------------------
	/**
	 * Display text of a level byte: "5급", "3단", "P" for pro, "" for an unknown value.
	 */
	public static String glvl2str(int glvl)
	{
		if( glvl >= 1 && glvl <= LVL_MAX_GYUP )
			return glvl + localString(R.string.LVL_GYUP, "급");
		if( glvl > LVL_DAN_BASE && glvl <= LVL_DAN_BASE+LVL_MAX_DAN )
			return (glvl-LVL_DAN_BASE) + localString(R.string.LVL_DAN, "단");
		if( glvl > LVL_DAN_BASE+LVL_MAX_DAN )
			return "P";
		return "";
	}

	/**
	 * Group key of the user lists: "nK", "nD" or "P". Unknown levels fall into "25K".
	 */
	public static String getIndexLvl(int glvl)
	{
		if( glvl >= 1 && glvl <= LVL_MAX_GYUP )
			return glvl + "K";
		if( glvl > LVL_DAN_BASE && glvl <= LVL_DAN_BASE+LVL_MAX_DAN )
			return (glvl-LVL_DAN_BASE) + "D";
		if( glvl > LVL_DAN_BASE+LVL_MAX_DAN )
			return "P";
		return "25K";
	}

	/**
	 * Strength index, one step per stone and growing with strength: 25급 = 1, 1급 = 25, 1단 = 26,
	 * 8단 = 33, pro = 34. Unknown levels give 0.
	 */
	public static int lvlValue(int glvl)
	{
		if( glvl >= 1 && glvl <= LVL_MAX_GYUP )
			return LVL_MAX_GYUP+1 - glvl;
		if( glvl > LVL_DAN_BASE && glvl <= LVL_DAN_BASE+LVL_MAX_DAN )
			return LVL_MAX_GYUP + (glvl-LVL_DAN_BASE);
		if( glvl > LVL_DAN_BASE+LVL_MAX_DAN )
			return LVL_MAX_GYUP + LVL_MAX_DAN + 1;
		return 0;
	}

	/**
	 * Physical level (급수) to the logical go level (바둑레벨), the scale of lvlValue.
	 */
	public static int GLvl2GoLv(int glvl)
	{
		return lvlValue(glvl);
	}

	/**
	 * Level byte one stone stronger than glvl (1급 goes to 1단); the strongest levels stay.
	 */
	public static int getHiLvl(int glvl)
	{
		if( glvl > 1 && glvl <= LVL_MAX_GYUP ) return glvl-1;
		if( glvl == 1 ) return LVL_DAN_BASE+1;
		if( glvl > LVL_DAN_BASE && glvl < LVL_DAN_BASE+LVL_MAX_DAN ) return glvl+1;
		return glvl;
	}

	/**
	 * Whether the user can be invited: open is the user's invite setting (0 on, 5 off) and both
	 * levels must be known ones.
	 */
	public static boolean isInviteState(int open, int myGoLvl, int targetGlvl)
	{
		return open == 0 && myGoLvl > 0 && GLvl2GoLv(targetGlvl) > 0;
	}

	//--------------------------------------------------------------------------------------------
	// Flags
	//--------------------------------------------------------------------------------------------
	/**
	 * Suffix of the flag drawable "nflag"+suffix for a country index (server Lang - 1):
	 * 0 gives "01", 98 gives "99". A negative index gives "" (no drawable).
	 */
	public static String nationFlag(int idx)
	{
		if( idx < 0 ) return "";
		return String.format("%02d", idx+1);
	}

	//--------------------------------------------------------------------------------------------
	// Screen / drawing
	//--------------------------------------------------------------------------------------------
	public static int getDiptoPx(Context context, float dip)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Display density multiplier (1.0 at 160 dpi).
	 */
	public static float getDensity()
	{
		Activity act = COroBaduk.__getRootActivity();
		Resources res = (act != null) ? act.getResources() : Resources.getSystem();
		return res.getDisplayMetrics().density;
	}

	/**
	 * Screen diagonal in inches.
	 */
	public static double getScreenSize(Activity act)
	{
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		return Math.sqrt(x+y);
	}

	/**
	 * Width and height in px left for a board screen: the window minus the status bar.
	 */
	public static Point getBoardRealSize(Activity act)
	{
		Resources res = act.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Point p = new Point(dm.widthPixels, dm.heightPixels);
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		if( id > 0 ) p.y -= res.getDimensionPixelSize(id);
		return p;
	}

	//--------------------------------------------------------------------------------------------
	// Game records
	//--------------------------------------------------------------------------------------------
	/**
	 * A decoded record: header texts (never null) and the moves of the main line.
	 */
	public static class TGibo
	{
		public String TE = "", RD = "", PC = "", TM = "", LT = "", LC = "", KO = "", RE = "";
		public String PB = "", BR = "", PW = "", WR = "", GK = "", TC = "", HD = "0";

		/**
		 * One move on board indexes (1-based); x 0 is a pass.
		 */
		public static class CStone
		{
			int _x;
			int _y;

			CStone(int x, int y)
			{
				_x = x;
				_y = y;
			}
			public int getX() { return _x; }
			public int getY() { return _y; }
		}

		ArrayList<CStone> _stones = new ArrayList<CStone>();

		public int getSize()
		{
			return _stones.size();
		}
		public CStone getStone(int i)
		{
			return _stones.get(i);
		}
	}

	/**
	 * Decodes a downloaded record (SGF text): the root node gives the header, the main line gives
	 * the moves. Besides the record's own keys (TE, RD, PC, TM, LT, LC, KO, RE, PB, BR, PW, WR, GK,
	 * TC, HD) the standard GN, DT, KM and HA fill TE, RD, KO and HD.
	 */
	public static void setGiboAndRefSgf(String text, TGibo out)
	{
		decodeSGF(text, out, true);
	}

	/**
	 * Decodes the moves of a locally saved record (CGibo._GIBO, written by CBoard.makeSGF):
	 * SGF move nodes ";B[xy]" / ";W[xy]", x and y 'a' = 1, "[]" or "[tt]" a pass. Parentheses and
	 * other properties may be present; setup stones (AB/AW) are not moves.
	 */
	public static void decordSGF2(String data, TGibo out)
	{
		decodeSGF(data, out, false);
	}

	/**
	 * Decodes the move list of a server-stored record (TDBGiboCPkt.MoveP): one char per byte, two
	 * per entry; entry 0 is not a move, then x,y of each move, 0,0 for a pass.
	 */
	public static void decordSGibo(String data, TGibo out)
	{
		out._stones.clear();
		if( data == null ) return;
		for( int i = 2; i+1 < data.length(); i += 2 )
			out._stones.add(new TGibo.CStone(data.charAt(i) & 0xff, data.charAt(i+1) & 0xff));
	}

	/**
	 * Main line of an SGF text: everything before the first ')' (the end of the first leaf).
	 */
	static void decodeSGF(String data, TGibo out, boolean header)
	{
		out._stones.clear();
		if( data == null ) return;

		int len = data.length();
		int node = 0;
		StringBuilder key = new StringBuilder();
		boolean inKey = false;
		int i = 0;
		while( i < len ) {
			char ch = data.charAt(i);
			if( ch == ')' && node > 0 ) break;
			if( ch == ';' ) {
				node++;
				key.setLength(0);
				inKey = false;
			} else if( ch >= 'A' && ch <= 'Z' ) {
				if( !inKey ) key.setLength(0);
				key.append(ch);
				inKey = true;
			} else if( ch == '[' ) {
				StringBuilder val = new StringBuilder();
				for( i++; i < len && data.charAt(i) != ']'; i++ ) {
					if( data.charAt(i) == '\\' && i+1 < len ) i++;
					val.append(data.charAt(i));
				}
				inKey = false;
				setProperty(out, key.toString(), val.toString(), header && node == 1);
			}
			i++;
		}
	}

	static void setProperty(TGibo g, String key, String val, boolean header)
	{
		if( key.equals("B") || key.equals("W") ) {
			int x = 0, y = 0;
			if( val.length() >= 2 ) {
				x = val.charAt(0) - 'a' + 1;
				y = val.charAt(1) - 'a' + 1;
				if( x < 1 || x > 19 || y < 1 || y > 19 ) { x = 0; y = 0; }
			}
			g._stones.add(new TGibo.CStone(x, y));
			return;
		}
		if( !header ) return;

		val = val.trim();
		switch( key ) {
		case "TE": case "GN":	if( g.TE.length() == 0 ) g.TE = val; break;
		case "RD": case "DT":	if( g.RD.length() == 0 ) g.RD = val; break;
		case "KO": case "KM":	if( g.KO.length() == 0 ) g.KO = val; break;
		case "HD": case "HA":	g.HD = val; break;
		case "PC":	g.PC = val; break;
		case "TM":	g.TM = val; break;
		case "LT":	g.LT = val; break;
		case "LC":	g.LC = val; break;
		case "RE":	g.RE = val; break;
		case "PB":	g.PB = val; break;
		case "BR":	g.BR = val; break;
		case "PW":	g.PW = val; break;
		case "WR":	g.WR = val; break;
		case "GK":	g.GK = val; break;
		case "TC":	g.TC = val; break;
		}
	}

	/**
	 * Title of a local record from its handicap and komi (integer part), as the game title shows
	 * it: "호선 (흑 6.5)", "정선 (공제없음)", "3점 접".
	 */
	public static String getKomivString(int handi, String komi)
	{
		if( handi == 0 )
			return localString(R.string.RUL_HANDI_0, "호선") + " (" + localString(R.string.MSG_BLACK, "흑") + " " + komi + ".5)";
		if( handi == 1 )
			return localString(R.string.RUL_HANDI_1, "정선") + " (" + localString(R.string.MSG_NO_HANDICAP, "공제없음") + ")";
		return handi + localString(R.string.RUL_HANDI, "점 접");
	}

	//--------------------------------------------------------------------------------------------
	// Chat
	//--------------------------------------------------------------------------------------------
	/**
	 * One chat line kept for the chat view: head "name [level]", body the text.
	 */
	public static class TChatMsg
	{
		public static final int NORMAL = 0;
		public static final int MASTER = 1;     // 운영자 메모

		public String head;
		public String body;
		public int    mode;

		public TChatMsg(String head, String body)
		{
			this(head, body, NORMAL);
		}
		public TChatMsg(String head, String body, int mode)
		{
			this.head = head;
			this.body = body;
			this.mode = mode;
		}
	}
}
