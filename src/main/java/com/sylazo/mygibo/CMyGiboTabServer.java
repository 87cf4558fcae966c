/*
 * A tab view that pages through game records fetched from a server. Requests go out through
 * CNetworkDB, for the first page, for the next page from the last record's _no, or for a name
 * search, while a loading indicator runs; endReceive() then stops the indicator, and update()
 * redraws the list from the CServerGiboMgr collection while keeping the scroll position. Selecting
 * a row asks the server for that record's moves, and loadGibo() later takes the returned packet
 * and starts CGiboBoard. The first time the tab becomes visible it loads the first page, and
 * _isSearchByName decides whether paging continues the name search or the plain listing.
 */
package com.sylazo.mygibo;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;
import com.sylazo.gibo.CGiboBoard;
import com.sylazo.network.CNetworkDB;
import com.sylazo.network.Protocol;
import com.sylazo.setting.CSetting;

import java.util.ArrayList;

public class CMyGiboTabServer extends LinearLayout {
	public CBaseActivity _parent = null;
	public FrameLayout _mainFrm = null;
	public CTitleBar _titleBar = null;
	public LinearLayout _listLayout = null;
	public CMyGiboList _list = null;
	public CMyGiboCmdBar _cmdBar = null;

	//
	ArrayList<CServerGiboMgr.CServerGibo> _gibos = null;	
	/**
	 * Record picked by onSelectedItem; loadGibo reads its header fields when the moves packet
	 * arrives.
	 */
	CServerGiboMgr.CServerGibo _selGibo = null;
	
	private String _subTitle = "";
	private boolean _isSearchByName = false;
	private String _searchTxt = "";
	/**
	 * Cleared after eventEnable triggers the first loadData, so later visibility changes only
	 * refresh the title.
	 */
	public boolean _firstLoad = true;
	
	boolean _selectLock = false;

	public CMyGiboTabServer(Context context){
		super(context);
		initGUI(context);
	}
	public CMyGiboTabServer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI(context);
	}	
	
	public void initGUI(Context context){
		
		//
		setBackgroundColor(0xffd1d1d1);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xffffff00);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setGravity(Gravity.BOTTOM);
		LayoutParams par;
		
		//list
		{
			//////////////////////////////////////////////////////////	
			par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			par.topMargin = CSetting.getDiptoPx(getContext(), 48);

			//
			_list = new CMyGiboList(context);
			_list.setLayoutParams(par);
			_list.setListClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					_list.onItemClick(arg0, arg1, arg2, arg3);
					
					// The row tag's _item is the object update() passed to addList, which
					// onSelectedItem casts to CServerGibo.
					CMyGiboList.ListItem itm = (CMyGiboList.ListItem)arg1.getTag();
					onSelectedItem(itm._item);
				}
			});
			
			addView(_list);
		}		
		
		//CmdBar
		{
			_cmdBar = new CMyGiboCmdBar(context);
			_cmdBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, CSetting.getDiptoPx(getContext(), 52)));
			_cmdBar.setSearchKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// A search starts only on release of Enter; returning false leaves the key
					// event to the text field as well.
					if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
						searchEvt();
					}
					return false;
				}
			});
			_cmdBar.setSearchBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchEvt();
				}
			});
			_cmdBar.setFirstBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
			_cmdBar.setNextBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextEvt();
				}
			});
			addView(_cmdBar);
		}

	}

	public void resume(){
		_selectLock = false;
	}
	
	
	
	public void load(CBaseActivity _view, CTitleBar title)
	{	
		_parent = _view;
		setTitleBar(title);
	}
	
	/**
	 * Null or empty text is ignored; otherwise the manager and the list are cleared and the name
	 * search is requested from 0.
	 */
	public void searchEvt(){
		String txt = _cmdBar.getSearchText();
		if(txt != null && txt.length() >= 1){
			_searchTxt = txt;

			CServerGiboMgr.getInstance().clear();
			removeAll();
			
			CNetworkDB.getInstance().getGiboList(_searchTxt, 0);
			
			_isSearchByName = true;
			COroBaduk.__start_nipp(_parent, CUtils.localString(R.string.MSG_DATALODING, "데이타 로딩 중.."));
		}
	}
	/**
	 * Needs rows on screen and a non-empty snapshot; the manager's last record _no is the paging
	 * argument, sent with the search text when the last query was a name search.
	 */
	public void nextEvt(){
		if(_list.getCount() >= 1 && _gibos != null && _gibos.size() >= 1){
			int last_no = CServerGiboMgr.getInstance().getLastGibo()._no;
			if(_isSearchByName)
				CNetworkDB.getInstance().getGiboList(_searchTxt,last_no);
			else
				CNetworkDB.getInstance().getGiboList(last_no);
			COroBaduk.__start_nipp(_parent, CUtils.localString(R.string.MSG_DATALODING, "데이타 로딩 중.."));
		}
	}

	/**
	 * Resets to the plain first page: the indicator starts first, the manager and list are
	 * cleared, the search box shows the user's own name and the list scrolls to the top.
	 */
	public void loadData(){
		COroBaduk.__start_nipp(_parent, CUtils.localString(R.string.MSG_DATALODING, "데이타 로딩 중.."));
		
		CServerGiboMgr.getInstance().clear();
		removeAll();
		
		CNetworkDB.getInstance().getGiboList(0);
		
		_cmdBar.setSearchText(""); 
		_cmdBar.setSearchText(CMyInfo.getMyName2());
		
		_list.setScrollPosToItemPos(0);
		
		_isSearchByName = false;
	}
	/**
	 * Expected after a response has been received; it stops the indicator and then redraws.
	 */
	public void endReceive(){
		COroBaduk.__stop_nipp();
		update();
	}
	/**
	 * When the manager holds no records, the list is left as it was; otherwise rows are rebuilt
	 * with their index as key and the scroll position saved beforehand is restored.
	 */
	public void update(){
		_gibos = CServerGiboMgr.getInstance().getGibos();
		if(_gibos == null || _gibos.size() < 1){
			
		}else{
			int curscrsiz = _list.getCurScrollSiz();
			removeAll();
			for(int i=0; i<_gibos.size(); i++) {
				CServerGiboMgr.CServerGibo g = _gibos.get(i);
				addList(i, g._date, g._time, g._players, g._result, g);
			}
			
			_list.setScrollPosToItemPos(curscrsiz);
			updateTitle();
		}		
		
	}	

	/**
	 * Unlike the local tab, the main title is cleared and the right button is hidden.
	 */
	public void updateTitle(){
		if(_titleBar != null){
			int count = _list.getCount();
			String s2 = "[ " + CUtils.localString(R.string.L_TOTAL, "전체");
			s2 += " : " + count;
			s2 += " ] ";
			_subTitle = s2;
			_titleBar.setTitle("", _subTitle);
			_titleBar.hideRightButton();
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
		if(_firstLoad){
			loadData();
			_firstLoad = false;
		}
		updateTitle();
	}
	public void onSelectedItem(Object obj){
		// Needs a row object and a passing CMyInfo.canAccess(19) check; only the request is sent
		// here, and the board opens in loadGibo.
		if(obj != null && CMyInfo.canAccess(19)){
			_selGibo = (CServerGiboMgr.CServerGibo)obj;
			CNetworkDB.getInstance().getGibo(_selGibo._no);
			COroBaduk.__start_nipp(_parent, CUtils.localString(R.string.MSG_DATALODING, "데이타 로딩 중.."));
		}
	}
	
	/**
	 * While the lock is set, the packet is ignored entirely, including stopping the loading
	 * indicator; resume() clears the lock.
	 */
	public void loadGibo(Protocol.TDBGiboCPkt gibo){
		if(!_selectLock){
			_selectLock = true;
			
			COroBaduk.__stop_nipp();
			
			if(_selGibo != null)
			{
				Intent it = new Intent(getContext(), CGiboBoard.class);
				it.putExtra("gtype", CGiboBoard.TYPE_MYGIBO_SERVER); //1 : local, 2: remote
				it.putExtra("RD", _selGibo._date); //date
				it.putExtra("TM", "");
				it.putExtra("LT", "");
				it.putExtra("LC", ""); //LC
				// Komi is passed as text, since the board reads KO as a string extra.
				it.putExtra("KO", ""+_selGibo._KomiV); //KO
				it.putExtra("RE", _selGibo._result); //RE
				it.putExtra("PB", _selGibo._bname); //PB
				it.putExtra("BR", _selGibo._bglvl); //BR
				it.putExtra("PW", _selGibo._wname); //PW
				it.putExtra("WR", _selGibo._wglvl); //WR
				it.putExtra("GIBO", gibo.MoveP); //gibo

				// A board size outside the cases below keeps index 0.
				int bSizIdx = 0;
				switch(_selGibo._BSize){
				case 19: bSizIdx = 0; break;
				case 13: bSizIdx = 1; break;
				case 9: bSizIdx = 2; break;
				case 7: bSizIdx = 3; break;
				case 5: bSizIdx = 4; break;
				}				
				
				it.putExtra("board_type", bSizIdx); //board type  0:19x19, 1:13x13, 2:9x9, 3:7x7, 4:5x5
				it.putExtra("handi", _selGibo._Handi); //handi 돌 
			    it.putExtra("ptitle", this._titleBar.getTitle());
				
				getContext().startActivity(it);
			}
		}
	}

	/**
	 * update() passes the row index as key and the CServerGibo as obj.
	 */
	public void addList(int key, String ymd, String time, String data, String result, Object obj){		
		if(_list != null) _list.addList(key,  ymd,  time, data,  result, obj);
	}
	public int  GetCount(){
		return _list.getCount();
	}
	public void removeAll(){
    	_list.removeAll();
	}
	public void setListClickListener(AdapterView.OnItemClickListener lis){
		_list.setListClickListener(lis);
	}
	public void setDeleteBtnListener(OnClickListener lis){
		_list.setDeleteBtnListener(lis);
	}
	public void setRightGagePer(float per){
		
	}  
	public void onClick(View v){
		
	}	
}
