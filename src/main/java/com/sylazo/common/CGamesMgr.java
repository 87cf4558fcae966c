/*
 * Holds a shared, lazily created list of Protocol.TMODSRec records that callers fill, read by
 * index and search by slot number.
 */
package com.sylazo.common;

import com.sylazo.network.Protocol;

import java.util.ArrayList;

public class CGamesMgr {

	static CGamesMgr			_instance = null;
	public ArrayList<Protocol.TMODSRec>	_games;
	
	public CGamesMgr() {
		_games = new ArrayList<Protocol.TMODSRec>();
	}
	static public CGamesMgr getInstance() {
		// Created on the first call; later calls get the same object.
		if (_instance == null) {
			_instance = new CGamesMgr();
		}
		return _instance;
	}
	
	public void		clear() {
		if (_games != null) {
			_games.clear();
		}
	}
	public int		count() {
		return _games.size();
	}
	public boolean	isEmpty() {
		return _games.isEmpty();
	}
	public void		add(Protocol.TMODSRec game) {
		_games.add(game);
	}
	public Protocol.TMODSRec	get2(int n) {
		return _games.get(n);
	}
	public Protocol.TMODSRec lookup(int slotn) {
		Protocol.TMODSRec rc = null;

		// A linear scan returns the first record whose SlotN matches, or null when none does.
		for (int i = 0; i < _games.size(); i++) {
			rc = _games.get(i);

			if (rc.SlotN == slotn) return rc;
		}
		return null;
	}
}
