package com.sylazo.mygibo;

import java.util.ArrayList;

/**
 * Rows of the game records stored on the DB server, as received since the last clear. Pages are
 * appended; the _no of the last row is the cursor for the next page.
 */
public class CServerGiboMgr
{
	/** One stored record, as listed by the DB server. */
	public static class CServerGibo
	{
		public int _no;
		public String _date = "";
		public String _time = "";
		public String _players = "";
		public String _result = "";
		public int _KomiV;
		public String _bname = "";
		public String _bglvl = "";
		public String _wname = "";
		public String _wglvl = "";
		public int _BSize = 19;
		public int _Handi;
	}

	private static CServerGiboMgr _instance = null;

	ArrayList<CServerGibo> _gibos = new ArrayList<CServerGibo>();

	public static CServerGiboMgr getInstance()
	{
		if (_instance == null) _instance = new CServerGiboMgr();
		return _instance;
	}

	public void clear()
	{
		_gibos.clear();
	}

	public void add(CServerGibo g)
	{
		_gibos.add(g);
	}

	public ArrayList<CServerGibo> getGibos()
	{
		return _gibos;
	}

	/**
	 * null when nothing has been received.
	 */
	public CServerGibo getLastGibo()
	{
		return _gibos.isEmpty() ? null : _gibos.get(_gibos.size() - 1);
	}
}
