/*
 * Activity listing problems for the type, level and mode passed in its Intent. onCreate reads
 * those extras and wires list clicks to onSelectedItem. It then calls loadData, which fills
 * _problems from the database and adds one CProblemsViewList row per problem, keyed by its index.
 * Picking a row saves the scroll position and starts CSahwalBoard for that problem.
 * getPrevIndexPath and getNextIndexPath move _sel_index and fill an Intent for the neighbouring
 * problem, and addProbState writes a new state into both the row and the problem. _selectLock
 * allows one launch until onResume clears it.
 */
package com.sylazo.problems;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CProblem;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;
import com.sylazo.setting.CSetting;

import java.util.ArrayList;

public class CProblemsView extends CBaseActivity {
	CTitleBar				_titleBar = null;
	CProblemsViewList		_list = null;
	String					_url = "";
	int						_mode = 0;
	
	int						_type, _level;
	/**
	 * Set by the first accepted tap and cleared in onResume, so repeated taps before returning
	 * start at most one board.
	 */
	boolean					_selectLock = false;
	
	ArrayList<CProblem>		_problems = new ArrayList<CProblem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cproblemsview);
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		String	title = "";
		Intent	in = getIntent();
		_type = in.getIntExtra("type", 0);
		_level = in.getIntExtra("level", 0);
		_mode = in.getIntExtra("mode", 0);

		// Levels outside 0 to 6 leave the title empty; either way, updateTitle called from
		// loadData later replaces this title.
		switch(_level) {
		case 0:	title = CUtils.localString(R.string.PRO_LEVEL0, ""); break;
		case 1: title = CUtils.localString(R.string.PRO_LEVEL1, ""); break;
		case 2: title = CUtils.localString(R.string.PRO_LEVEL2, ""); break;
		case 3: title = CUtils.localString(R.string.PRO_LEVEL3, ""); break;
		case 4: title = CUtils.localString(R.string.PRO_LEVEL4, ""); break;
		case 5: title = CUtils.localString(R.string.PRO_LEVEL5, "고급 상"); break;
		case 6: title = CUtils.localString(R.string.PRO_LEVEL6, "고급 하"); break;
		}
		_titleBar.setTitle(title, "");
		setTitleText(title);
		_list = (CProblemsViewList)findViewById(R.id.cproblemsviewlist);
		_list.setListClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				_list.onItemClick(arg0, arg1, arg2, arg3);
				// The key is the row index that loadProblems gave the row, so it also indexes
				// _problems.
				onSelectedItem(_list.GetSelectItemKey());
			}
		});
		
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		COroBaduk.__setTopActivity(this, true);
		
		_selectLock = false;
	}
	
	int						_sel_index;
	public void onSelectedItem(int key) {
		if( _list == null ) return;
		if( _selectLock ) return;
		// The lock is taken before the access checks, so a refused check leaves it set until the
		// next onResume.
		_selectLock = true;
		
		// When _lang is 2, every type needs access 13; otherwise only types above 0 need it.
		if( CMyInfo._lang == 2 ) { 
			if( CMyInfo.canAccess(13) == false ) return;
		} else {
		if( _type > 0 ) {
			if( CMyInfo.canAccess(13) == false ) return;
		}
		}
		
		int	curscrsiz = _list.getCurScrollSiz();
		// The scroll position is saved per type and level, and loadProblems restores it when the
		// list is built.
		CMyInfo.saveSahwalPos(_type, _level, curscrsiz);
		_sel_index = key;
		Intent		it = new Intent(this, CSahwalBoard.class);
		CProblem	p = _problems.get(key);
		// The label is "BP", then (level+1)%7, then the 1-based index padded to four digits. For
		// example, index 4 at level 2 gives "BP30005", and level 6 gives digit 0.
		int			_idx = (p._level+1)%7;
		String		no = String.format("%04d", _sel_index+1);
		String		s1 = "BP"+_idx+no;
		String		t1 = CUtils.localString(R.string.PRO_TYPE0, "흑선");
		it.putExtra("state", p._state);
		it.putExtra("id", p._id);
		it.putExtra("level", t1);
		it.putExtra("no", s1);
		it.putExtra("mode", _mode);
		startActivity(it);
	}
	
	void updateTitle() {
		String		pkName = CSetting.getPackageName_();
		// The title string is found by name from _level; getIdentifier gives 0 when no such string
		// exists.
		int			id = getResources().getIdentifier("PRO_LEVEL"+_level, "string", pkName);
		String		tit = CUtils.localString(id, "");
		String		sub = "[ "+CUtils.localString(R.string.L_TOTAL2, "전체")+": "+_problems.size()+" ]";

		// In mode 1 a fixed title replaces the level title, while the total count is still shown.
		if( _mode == 1 ) tit = CUtils.localString(R.string.PRO_LEVEL_HIGH, "고급");
		
		_titleBar.setTitle(tit, sub);
		setTitleText(tit);
	}
	public boolean getPrevIndexPath(Intent it) {
		// This stops at the first problem and then returns false without touching the Intent.
		// Unlike onSelectedItem, neither this method nor getNextIndexPath puts a "mode" extra.
		if( _sel_index > 0 ) {
			_sel_index--;
		} else {
			return false;
		}
		CProblem	p = _problems.get(_sel_index);
		int			_idx = (p._level+1)%7;
		String		no = String.format("%04d", _sel_index+1);
		String		s1 = "BP"+_idx+no;
		String		t1 = CUtils.localString(R.string.PRO_TYPE0, "흑선");
		it.putExtra("state", p._state);
		it.putExtra("id", p._id);
		it.putExtra("level", t1);
		it.putExtra("no", s1);
		return true;		
	}
	public boolean getNextIndexPath(Intent it) {
		// This stops at the last index, so with an empty list it returns false at once.
		if( _sel_index < _problems.size()-1 ) {
			_sel_index++;
		} else {
			return false;
		}
		CProblem	p = _problems.get(_sel_index);
		int			_idx = (p._level+1)%7;
		String		no = String.format("%04d", _sel_index+1);
		String		s1 = "BP"+_idx+no;
		String		t1 = CUtils.localString(R.string.PRO_TYPE0, "흑선");
		it.putExtra("state", p._state);
		it.putExtra("id", p._id);
		it.putExtra("level", t1);
		it.putExtra("no", s1);
		return true;
	}
	
	void loadData() {
		CDBHandler		db = CDBHandler.getInstance();
		if( db.isOpen() ) {
			int		lvl;
			// Screen level 0 queries database level 6, and other levels query _level-1 (for
			// example 3 gives 2). For problems at the queried level, the label digit (lvl+1)%7 is
			// _level again.
			if( _level == 0 ) lvl = 6; else lvl = _level-1;
			db.queryProblems(_problems, lvl, _type, _mode);
		}
		
		// This also runs when the database is closed, which gives an empty list and a total of 0.
		loadProblems();
		updateTitle();
	}
	
	void loadProblems() {
		String		pkName = CSetting.getPackageName_();
		for( int i = 0; i < _problems.size(); i++ ) {
			CProblem	pro = _problems.get(i);
			int			_idx = (pro._level+1)%7;
			String		no = String.format("%04d", i+1);
			String		s1 = "BP"+_idx+no;
			int			id = getResources().getIdentifier("PRO_TYPE0", "string", pkName);
			String		t1 = CUtils.localString(id, "");

			// A stored state s is shown as s+1, which matches the list's icon cases 1 to 3.
			_list.AddList(i, pro._state+1, s1, t1);
		}
		int		curscrsiz = CMyInfo.getSahwalPos(_type, _level);
		_list.setScrollPosToItemPos(curscrsiz);
	}
	public void addProbState(int state) {
		// The same +1 offset as in loadProblems is applied before the row is redrawn.
		_list.UpdateItem(_sel_index, state+1);
		// Kept in the row too, so reopening it (tap, prev or next) starts from the saved state.
		_problems.get(_sel_index)._state = state;
	}

}
