/*
 * A tab view that lists game records saved in the local database. load() keeps the activity and
 * title bar, reads every record through CDBHandler into _gibos, then rebuilds the CMyGiboList with
 * one row per record keyed by its _ID and refreshes the title with the row count. Tapping a row
 * maps the key back to a record with findGibo, queries it again and starts CGiboBoard with the
 * record's fields as extras; _selectLock blocks further launches until resume() clears it. The
 * title bar's right button toggles edit mode, in which a row's delete button removes the record
 * from the database, from _gibos and from the list.
 */
package com.sylazo.mygibo;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sylazo.CBaseActivity;
import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CGibo;
import com.sylazo.base.CUtils;
import com.sylazo.common.CMessageBox;
import com.sylazo.control.CTitleBar;
import com.sylazo.gibo.CGiboBoard;

import java.util.ArrayList;

public class CMyGiboTabLocal extends LinearLayout  {
	public CBaseActivity _parent = null;
	public FrameLayout _mainFrm = null;
	public CTitleBar _titleBar = null;
	public CMyGiboList _list = null;
	
	private String _title = "";
	private String _subTitle = "";
	
	boolean _giboEdit = false;
	
	/**
	 * Holds the records read by readMyGiboDb; list rows are keyed by each record's _ID, which
	 * findGibo maps back to an entry here.
	 */
	ArrayList<CGibo> _gibos = new ArrayList<CGibo>();
	
	View.OnClickListener _clickDel = null;
	
	/**
	 * Set when a board activity is started and cleared only by resume(), so further taps start no
	 * second board until the host resumes this tab.
	 */
	boolean _selectLock = false;

	public CMyGiboTabLocal(Context context){
		super(context);
		initGUI(context);
	}
	
	public CMyGiboTabLocal(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI(context);
	}
	
	public void initGUI(Context context){
		//// init self
		setBackgroundColor(0xffd1d1d1);
		_mainFrm = new FrameLayout(context);
		_mainFrm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		addView(_mainFrm);
		
		
		//// for list	
		_list = new CMyGiboList(context);
		_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		_mainFrm.addView(_list);
		_list.setListClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The list's own click handling runs before the selected key is read and passed to
				// onSelectedItem.
				_list.onItemClick(arg0, arg1, arg2, arg3);
				onSelectedItem(_list.getSelectItemKey());
			}
		});
		_list.setDeleteBtnListener(new View.OnClickListener() {
			public void onClick(View view) {
				CMyGiboList.ListItem itm = (CMyGiboList.ListItem)view.getTag();
				// The row leaves the list only when the database delete succeeded and its stored
				// position is not -1; the title count is refreshed in every case.
				if(onDeleteGibo(itm._nKey))
				if(itm._listPos != -1) 
					_list.remove(itm._listPos);
				updateTitle();
			}	
		});
		
		//// event
		_clickDel = new OnClickListener() {
			// One listener serves both the edit and done states; onEdit swaps only the button
			// label.
			@Override
			public void onClick(View v) {
				onEdit();
			}
		};
	}

	public void resume(){
		_selectLock = false;
	}
	/**
	 * The title bar must be non-null, because setRightButton is called on it without a check; the
	 * list is emptied and refilled on every call.
	 */
	public void load(CBaseActivity _view, CTitleBar title)
	{		
		_parent = _view;		
		setTitleBar(title);
		readMyGiboDb();
		
		String s = CUtils.localString(R.string.BTN_EDIT, "편집");
		_titleBar.setRightButton(s, 0, _clickDel);		
		
		///// add
		if(_list.getCount() > 0) _list.removeAll();
	
		for(int i=0; i < _gibos.size(); i++) {
			CGibo _g = _gibos.get(i);
			// _RD is split at its first space, so "a b c" gives date "a" and time "b c"; _RD must
			// contain a space for the substring bounds to hold.
			int end = _g._RD.indexOf(" ", 0);
			String date = _g._RD.substring(0, end);
			String time = _g._RD.substring(end+1);
			// Row text has the form "PB BR - PW WR", the black player and rank, then the white
			// player and rank.
			String players = _g._PB + " " + _g._BR + " - " + _g._PW + " " + _g._WR;
			if(_list != null){
				AddList(_g._ID, date, time, players, _g._RE, null);
			}
		}
		updateTitle();
	}	
	/**
	 * Does nothing until a title bar is set; the subtitle reads "[ total : n ] " with n the
	 * current row count, so it follows deletions.
	 */
	public void updateTitle(){
		if(_titleBar != null){
			int count = _list.getCount();
			String s = CUtils.localString(R.string.TIT_MY_STORAGE, "내기보함");
			String s2 = "[ " + CUtils.localString(R.string.L_TOTAL, "전체");
			s2 += " : " + count;
			s2 += " ] ";
			
			_title = s;
			_subTitle = s2;
			_titleBar.showRightButton();
			_titleBar.setTitle(_title, _subTitle);
		}
	}
	
	public void setTitleBar(CTitleBar title){
		_titleBar = title;
	}	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE)
			eventEnable();
	}
	public void eventEnable(){
		updateTitle();
	}
	/**
	 * Ignored while locked, when the key matches no record, or when queryGibo returns false; the
	 * lock is set only just before the activity starts.
	 */
	public void onSelectedItem(int key){
		if(!_selectLock)
		{
			CGibo g = findGibo(key);
			if(g != null){
				if(CDBHandler.getInstance().queryGibo(g)) //아래 명령어를 호출하기 위해 질의 한번 더함.
				{
					_selectLock = true;
					Intent it = new Intent(getContext(), CGiboBoard.class);
					it.putExtra("gtype", CGiboBoard.TYPE_MYGIBO_LOCAL); //1 : local, 2: remote
					it.putExtra("ID", g._ID);
					it.putExtra("RD", g._RD);
					it.putExtra("PC", g._PC);
					it.putExtra("TM", g._TM);
					it.putExtra("LT", g._LT);
					it.putExtra("LC", g._LC);
					it.putExtra("KO", g._KO);
					it.putExtra("RE", g._RE);
					it.putExtra("PB", g._PB);
					it.putExtra("BR", g._BR);
					it.putExtra("PW", g._PW);
					it.putExtra("WR", g._WR);
					it.putExtra("GK", g._GK);
					it.putExtra("TC", g._TC);
					it.putExtra("GIBO", g._GIBO);
					it.putExtra("board_type", g._board_type);
					it.putExtra("handi", g._handi);
					// TE carries the komi text built from the handicap and komi values.
					String s = CUtils.getKomivString(g._handi, g._KO);
					it.putExtra("TE", s);
				    it.putExtra("ptitle", this._titleBar.getTitle());
					
					getContext().startActivity(it);
				}
			}
		}
	}
	/**
	 * Returns false when the key is unknown or the database delete fails; _gibos is changed only
	 * after a successful delete, which keeps it in step with the database.
	 */
	public boolean onDeleteGibo(int key){
		boolean ret = false;
		CGibo _g = findGibo(key);
		if(_g != null){
			if(CDBHandler.getInstance().deleteGibo(_g._ID)){
				_gibos.remove(_g);
				ret = true;
			}			
		}
		return ret;
	}
	/**
	 * Linear search by _ID that returns the first match, or null when none matches.
	 */
	private CGibo findGibo(int id){
		for(int i=0; i<_gibos.size(); i++){
			CGibo g = _gibos.get(i);
			if(g._ID == id){
				return g;
			}
		}
		return null;
	}
	/**
	 * Flips _giboEdit and shows or hides the rows' delete buttons; reinstalling _clickDel makes
	 * the next tap flip it back.
	 */
	void onEdit(){
		String s;
		if(_giboEdit){
			_giboEdit = false;
			_list.hideDeleteBtn();
			s = CUtils.localString(R.string.BTN_EDIT, "편집"); 
			_titleBar.setRightButton(s, 0, _clickDel);
		}else{
			_giboEdit = true;
			_list.showDeleteBtn();
			s = CUtils.localString(R.string.BTN_DONE, "완료");
			_titleBar.setRightButton(s, 0, _clickDel);
		}
	}



	/**
	 * Opens the database if it is closed and replaces the contents of _gibos; an empty result
	 * shows a notice, and the title strings set here are overwritten by the updateTitle call in
	 * load.
	 */
	public void readMyGiboDb(){
		CDBHandler _db = CDBHandler.getInstance();
		if(!_db.isOpen()) _db.openDB();
		
		if(!_gibos.isEmpty()) _gibos.clear();
		CDBHandler.getInstance().queryGiboList(_gibos);
		
		int count = _gibos.size();
		if(count == 0){
			String str = CUtils.localString(R.string.MSG_NOT_FOUND_GIBO2, "로컬에 저장된 기보가 없습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, str);
			mbox.show();
		}
		 
		String s = CUtils.localString(R.string.TIT_MY_STORAGE, "내기보함");
		String s2 = "[ " + CUtils.localString(R.string.L_TOTAL, "전체");
		s2 += " : " + count;
		s2 += " ] ";		
		_title = s;
		_subTitle = s2;
	}

	/**
	 * Callers pass the record _ID as key so selection and deletion can find the record again.
	 */
	public void AddList(int key, String ymd, String time, String data, String result, Object obj){		
		if(_list != null) _list.addList(key,  ymd,  time, data,  result, obj);
	}
	public int  GetCount(){
		return _list.getCount();
	}
	public void RemoveAll(){
    	_list.removeAll();
	}
	public void SetListClickListener(AdapterView.OnItemClickListener lis){
		_list.setListClickListener(lis);
	}
	public void SetDeleteBtnListener(OnClickListener lis){
		_list.setDeleteBtnListener(lis);
	}
	public void setRightGagePer(float per){
		
	}  
	public void onClick(View v){
		
	}
}
