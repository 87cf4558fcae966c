/*
 * Keeps one lazily opened SQLite connection, reached through the singleton and db(), which opens
 * it again on demand with the root activity as Context, so COroBaduk must set its root before the
 * first call. Each gibo, chatwords and problems method runs one query or write and closes its
 * cursor before returning; reads either append to a caller's list or fill a caller's object.
 * CHelper builds the tables and seed rows from three assets when SQLiteOpenHelper creates the
 * database file. Problem rows are stored as strings, and decodeProblem turns them into stone
 * arrays when a problem is loaded.
 */
package com.sylazo.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylazo.COroBaduk;
import com.sylazo.chat.CChatSentence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The shared local SQLite database: saved games (gibo), chat phrases and coded sentences, and the
 * life-and-death problems with their states. On first use the tables come from assets/schema.sql
 * and the rows from assets/chatwords.txt and assets/problems.txt.
 */
public class CDBHandler
{
	/**
	 * SQLiteOpenHelper compares DB_VERSION with the version stored in the file; CHelper.onUpgrade
	 * is empty, so raising it leaves existing tables as they are.
	 */
	static final String DB_NAME    = "sylazo.db";
	static final int    DB_VERSION = 1;

	/**
	 * readGibo reads by position, so this column order must match its indexes 0 to 17.
	 */
	static final String GIBO_COLS = "ID, TE, RD, PC, TM, LT, LC, KO, RE, PB, BR, PW, WR, GK, TC, GIBO, board_type, handi";

	private static CDBHandler _instance = null;

	SQLiteDatabase _db = null;

	public static CDBHandler getInstance()
	{
		if( _instance == null ) _instance = new CDBHandler();
		return _instance;
	}

	public boolean isOpen()
	{
		return _db != null && _db.isOpen();
	}

	/**
	 * Opens the database with the root activity as Context, creating it on first use.
	 */
	public void openDB()
	{
		if( isOpen() ) return;
		// getWritableDatabase runs CHelper.onCreate when the file does not exist yet;
		// COroBaduk.onCreate sets the root before it calls this.
		_db = new CHelper(COroBaduk.__getRootActivity()).getWritableDatabase();
	}

	SQLiteDatabase db()
	{
		// Callers go through db() rather than _db, so a closed connection is reopened instead of
		// being used.
		if( !isOpen() ) openDB();
		return _db;
	}

	//--------------------------------------------------------------------------------------------
	// 기보
	//--------------------------------------------------------------------------------------------
	public void saveGibo(CGibo g)
	{
		ContentValues v = new ContentValues();
		v.put("TE", g._TE);
		v.put("RD", g._RD);
		v.put("PC", g._PC);
		v.put("TM", g._TM);
		v.put("LT", g._LT);
		v.put("LC", g._LC);
		v.put("KO", g._KO);
		v.put("RE", g._RE);
		v.put("PB", g._PB);
		v.put("BR", g._BR);
		v.put("PW", g._PW);
		v.put("WR", g._WR);
		v.put("GK", g._GK);
		v.put("TC", g._TC);
		v.put("GIBO", g._GIBO);
		v.put("board_type", g._board_type);
		v.put("handi", g._handi);
		// ID is left out so the table assigns it; insert returns the new row id, or -1 when the
		// insert fails, and that value is stored in g._ID.
		g._ID = (int) db().insert("gibo", null, v);
	}

	/**
	 * Appends every saved game, newest first.
	 */
	public void queryGiboList(ArrayList<CGibo> out)
	{
		Cursor c = db().rawQuery("SELECT " + GIBO_COLS + " FROM gibo ORDER BY ID DESC", null);
		while( c.moveToNext() ) {
			CGibo g = new CGibo();
			readGibo(c, g);
			out.add(g);
		}
		c.close();
	}

	/**
	 * Reloads row g._ID into g; false when there is no such row.
	 */
	public boolean queryGibo(CGibo g)
	{
		Cursor c = db().rawQuery("SELECT " + GIBO_COLS + " FROM gibo WHERE ID = ?", new String[] { String.valueOf(g._ID) });
		// With no matching row, g keeps the values it had.
		boolean found = c.moveToFirst();
		if( found ) readGibo(c, g);
		c.close();
		return found;
	}

	public boolean deleteGibo(int id)
	{
		// True when at least one row was removed.
		return db().delete("gibo", "ID = ?", new String[] { String.valueOf(id) }) > 0;
	}

	void readGibo(Cursor c, CGibo g)
	{
		// Getters use the positions of GIBO_COLS: 0 is ID, 15 is GIBO, and 16 and 17 are the two
		// int columns.
		g._ID = c.getInt(0);
		g._TE = c.getString(1);
		g._RD = c.getString(2);
		g._PC = c.getString(3);
		g._TM = c.getString(4);
		g._LT = c.getString(5);
		g._LC = c.getString(6);
		g._KO = c.getString(7);
		g._RE = c.getString(8);
		g._PB = c.getString(9);
		g._BR = c.getString(10);
		g._PW = c.getString(11);
		g._WR = c.getString(12);
		g._GK = c.getString(13);
		g._TC = c.getString(14);
		g._GIBO = c.getString(15);
		g._board_type = c.getInt(16);
		g._handi = c.getInt(17);
	}

	//--------------------------------------------------------------------------------------------
	// 대화지원
	//--------------------------------------------------------------------------------------------
	/**
	 * Appends the phrases of type (0 = lobby, 1 = game boards) and step, in stored order.
	 */
	public void queryChatwords(ArrayList<CChatSentence> out, int type, int step)
	{
		Cursor c = db().rawQuery("SELECT pk, type, step, text FROM chatwords WHERE type = ? AND step = ? ORDER BY pk",
				new String[] { String.valueOf(type), String.valueOf(step) });
		while( c.moveToNext() ) {
			CChatSentence cs = new CChatSentence();
			cs._pk = c.getInt(0);
			cs._type = c.getInt(1);
			cs._step = c.getInt(2);
			cs._text = c.getString(3);
			out.add(cs);
		}
		c.close();
	}

	/**
	 * Text of the sentence sent as a code (type 9); "" for an unknown code.
	 */
	public String querySentense(int code, int type, int step)
	{
		Cursor c = db().rawQuery("SELECT text FROM chatwords WHERE pk = ? AND type = ? AND step = ?",
				new String[] { String.valueOf(code), String.valueOf(type), String.valueOf(step) });
		// A missing row gives "" rather than null, so callers can append the result directly.
		String text = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return text;
	}

	/**
	 * Adds a phrase and returns its key (db_id).
	 */
	public int insertChatword(String text, int type, int step)
	{
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("step", step);
		v.put("text", text);
		// The long row id is cast to int; a failed insert gives -1.
		return (int) db().insert("chatwords", null, v);
	}

	public boolean updateChatword(int pk, String text)
	{
		ContentValues v = new ContentValues();
		v.put("text", text);
		// False when no row has this pk.
		return db().update("chatwords", v, "pk = ?", new String[] { String.valueOf(pk) }) > 0;
	}

	//--------------------------------------------------------------------------------------------
	// 사활
	//--------------------------------------------------------------------------------------------
	/**
	 * Problems of a level in the "+" pack (type 1).
	 */
	public int queryProblemCount(int level)
	{
		// Type and mode are fixed here (type 1, mode 0), whatever pack the caller is showing.
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM problems WHERE level = ? AND type = 1 AND mode = 0",
				new String[] { String.valueOf(level) });
		// COUNT(*) always returns one row; the 0 fallback only covers an empty cursor.
		int n = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return n;
	}

	public void queryProblems(ArrayList<CProblem> out, int level, int type, int mode)
	{
		Cursor c = db().rawQuery("SELECT id, no, type, state, level, ltime FROM problems WHERE level = ? AND type = ? AND mode = ? ORDER BY no",
				new String[] { String.valueOf(level), String.valueOf(type), String.valueOf(mode) });
		while( c.moveToNext() ) {
			CProblem p = new CProblem();
			p._id = c.getInt(0);
			p._no = c.getInt(1);
			p._type = c.getInt(2);
			p._state = c.getInt(3);
			p._level = c.getInt(4);
			p._ltime = c.getInt(5);
			out.add(p);
		}
		c.close();
	}

	/**
	 * Loads problem id of mode into out: question, base stones and answer diagrams.
	 */
	public void queryProblemByKey(int id, CProblem.TProblem out, int mode)
	{
		Cursor c = db().rawQuery("SELECT no, level, title, quest, ltime, base_n, base, diag_n, diagrams, type FROM problems WHERE id = ? AND mode = ?",
				new String[] { String.valueOf(id), String.valueOf(mode) });
		// An unknown id or mode leaves out untouched.
		if( c.moveToFirst() ) {
			CProblem.TDbProblem r = new CProblem.TDbProblem();
			r.no = c.getInt(0);
			r.level = c.getInt(1);
			r.title = c.getString(2);
			r.quest = c.getString(3);
			r.ltime = c.getInt(4);
			r.base_n = c.getInt(5);
			r.base = c.getString(6);
			r.diag_n = c.getInt(7);
			r.diagrams = c.getString(8);
			r.type = c.getInt(9);
			decodeProblem(r, out);
		}
		c.close();
	}

	public void updateProblemState(int mode, int id, int state)
	{
		ContentValues v = new ContentValues();
		v.put("state", state);
		// Returns nothing, so updating a missing row goes unnoticed.
		db().update("problems", v, "id = ? AND mode = ?", new String[] { String.valueOf(id), String.valueOf(mode) });
	}

	/**
	 * Row strings to stones (format in assets/problems.txt): base "x,y,s x,y,s ..."; diagrams
	 * "result:x,y,s ...[:comment]" joined by "/".
	 */
	static void decodeProblem(CProblem.TDbProblem r, CProblem.TProblem out)
	{
		out.no = r.no;
		out.level = r.level;
		out.title = r.title;
		out.quest = r.quest;
		out.ltime = r.ltime;
		out.type = r.type;
		out.base_n = decodeStones(r.base, out.base);
		// diag_n is reset because out may be reused; the base and diagram arrays are filled in
		// place, and more entries than they hold throws an index exception.
		out.diag_n = 0;
		// Example: "1:3,4,1 3,5,2:good/0:4,4,1" gives two diagrams; the first has result 1, two
		// stones and comment "good". The limit of 3 keeps any further ':' inside the comment.
		for( String d : r.diagrams.split("/") ) {
			String[] f = d.split(":", 3);
			// Pieces without a ':' are skipped and use no diagram slot.
			if( f.length < 2 ) continue;
			CProblem.TResDiag rd = out.diagrams[ out.diag_n++ ];
			rd.result = Integer.parseInt(f[0].trim());
			rd.n = decodeStones(f[1], rd.diag);
			rd.comment = (f.length > 2) ? f[2] : "";
		}
	}

	static int decodeStones(String s, CProblem.KStone[] out)
	{
		int n = 0;
		// An empty or blank string yields one empty token, which has fewer than three fields, so n
		// stays 0.
		for( String t : s.trim().split("\\s+") ) {
			String[] v = t.split(",");
			if( v.length < 3 ) continue;
			CProblem.KStone st = out[n++];
			st.x = Integer.parseInt(v[0]);
			st.y = Integer.parseInt(v[1]);
			// A digit is read as a number; any other marker keeps its char code, for example
			// "3,4,A" gives s = 65.
			st.s = Character.isDigit(v[2].charAt(0)) ? Integer.parseInt(v[2]) : v[2].charAt(0);
		}
		return n;
	}

	//--------------------------------------------------------------------------------------------
	// Creation
	//--------------------------------------------------------------------------------------------
	static class CHelper extends SQLiteOpenHelper
	{
		Context _ctx;

		CHelper(Context ctx)
		{
			// A null factory gives the default cursors.
			super(ctx, DB_NAME, null, DB_VERSION);
			_ctx = ctx;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			StringBuilder sql = new StringBuilder();
			// Only whole lines starting with "--" are dropped; a trailing "--" comment after SQL
			// stays in the statement.
			for( String line : readAsset("schema.sql") ) {
				if( !line.trim().startsWith("--") ) sql.append(line).append('\n');
			}
			// Statements are split at every ';', so a ';' inside a string literal in schema.sql
			// would cut that statement in two.
			for( String st : sql.toString().split(";") ) {
				if( st.trim().length() > 0 ) db.execSQL(st);
			}

			// Each line holds pk, type, step and text separated by tabs; a line with fewer than
			// four fields throws and stops the creation.
			for( String line : readAsset("chatwords.txt") ) {
				String[] f = line.split("\t");
				db.execSQL("INSERT INTO chatwords (pk, type, step, text) VALUES (?, ?, ?, ?)",
						new Object[] { Integer.valueOf(f[0]), Integer.valueOf(f[1]), Integer.valueOf(f[2]), f[3] });
			}

			// Fields are id, mode, type, level, no, ltime, title, quest, base and diagrams. state
			// is not inserted, so it gets the schema's default.
			for( String line : readAsset("problems.txt") ) {
				String[] f = line.split("\t");
				// The counts follow decodeStones and decodeProblem: "3,4,1 3,5,2" gives base_n 2,
				// and "a/b" gives diag_n 2, because split drops trailing empty pieces.
				int base_n = f[8].trim().split("\\s+").length;
				int diag_n = f[9].split("/").length;
				db.execSQL("INSERT INTO problems (id, mode, type, level, no, ltime, title, quest, base_n, base, diag_n, diagrams)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { Integer.valueOf(f[0]), Integer.valueOf(f[1]), Integer.valueOf(f[2]), Integer.valueOf(f[3]),
								Integer.valueOf(f[4]), Integer.valueOf(f[5]), f[6], f[7], base_n, f[8], diag_n, f[9] });
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}

		/**
		 * Lines of a UTF-8 asset, without blank lines and '#' comments.
		 */
		ArrayList<String> readAsset(String name)
		{
			ArrayList<String> lines = new ArrayList<String>();
			try {
				// SQLiteOpenHelper runs onCreate inside a transaction, so the RuntimeException
				// raised here rolls back all tables created so far.
				BufferedReader br = new BufferedReader(new InputStreamReader(_ctx.getAssets().open(name), "UTF-8"));
				String line;
				while( (line = br.readLine()) != null ) {
					// The '#' test uses the untrimmed line, so an indented '#' line is kept as
					// data.
					if( line.trim().length() > 0 && !line.startsWith("#") ) lines.add(line);
				}
				br.close();
			} catch( IOException e ) {
				throw new RuntimeException(e);
			}
			return lines;
		}
	}
}
