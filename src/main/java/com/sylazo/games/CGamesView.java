/*
 * Activity that lists running games and opens a watch screen for the chosen one. While resumed, it
 * asks the network to stream game updates. net_handleData clears or fills CGamesMgr from incoming
 * packets, and net_handleUI rebuilds the CGamesList from CGamesMgr on event 36020 while keeping
 * the scroll position, or shows a loading indicator on 36015. Selecting a row looks the game up by
 * slot number and starts CWatchBoard with its fields. The title's right button toggles between
 * jumping to the user's own level group and the top of the list.
 */
package com.sylazo.games;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.common.CGamesMgr;
import com.sylazo.common.CMessageBox;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

public class CGamesView extends CBaseActivity {

	public final int MODE_NONE = 0;
	public final int MODE_AUTO_DAEKUK = 1;
	public final int MODE_CLICK_LV = 2;
	/**
	 * Fixed at MODE_CLICK_LV, so onCreate installs the level toggle button; the auto-game button
	 * appears only with MODE_AUTO_DAEKUK.
	 */
	public int _mode_title = MODE_CLICK_LV;

	CTitleBar _titleBar	= null;
	CGamesList _list	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cgamesview);
		
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
		if(_mode_title == MODE_AUTO_DAEKUK) {
			_titleBar.setRightButton(CUtils.localString(R.string.BTN_AUTO_DAEGUK,"자동대국"), 0, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onAuto();				
				}
			});		
		}
		
		if(_mode_title == MODE_CLICK_LV) {
			_titleBar.setRightButton(CUtils.localString(R.string.L_EQUAL,"동급"), 0, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					switchLv();
				}
			});		
		}
		
		_list = (CGamesList)findViewById(R.id.cgameslist);

		_list.setListBtnListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onSelectedItem(_list.GetSelectItemKey());
			}
		});

		_list.SetChildClickListListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick( ExpandableListView parent,
										View v, int groupPosition,
										int childPosition, long id) {
				onSelectedItem(_list.GetSelectItemKey());
				return false;
			}
		});
		// With one-click mode, the first tap on a row calls onSelectedItem directly, and the row
		// button stays hidden.
		_list.setOneClikMode(true);

		updateTitle();
	}

	public final int LIST_POS_ALL		= 0;
	public final int MODE_POS_EQUAL		= 1;
	public final int MODE_POS_ABOVE		= 2;
	/**
	 * Toggle state: 0 (whole list) and 1 (own level) alternate through switchLv, and any other
	 * value makes switchLv do nothing.
	 */
	int _arrangeSt = 0;
	public void switchLv() {
		switch(_arrangeSt) {
		case LIST_POS_ALL:
			onEvLevel();
			break;
		case MODE_POS_EQUAL:
			onTotalLevel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The network must still be connected, or the activity closes itself.
		COroBaduk.__setTopActivity(this, true);
		if( CNetwork.getInstance().isConnected() )
		{
			CNetwork.getInstance().startUpdateGames();
		}
		else
		{
			finish();
		}
		// Clears the lock set by watchGame so a game can be opened again after coming back from
		// the watch screen.
		_selectLock = false;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Updates stop while the activity is not in front and restart in onResume.
		CNetwork.getInstance().stopUpdateGames();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	void updateTitle() {
		int count = CGamesMgr.getInstance().count();
		String sTitle = CUtils.localString(R.string.H_GAMES,"대국실");
		String sSubTitle = "[ " + CUtils.localString(R.string.L_TOTAL,"전체") + ": " + count + " ]";
		_titleBar.setTitle(sTitle, sSubTitle);
		setTitleText(sTitle);
	}

	public void onSelectedItem(int key) {
		watchGame(key);
	}

	public void onTotalLevel() {
		Button rb = _titleBar.getRightBtn();
		if(rb != null) {
			rb.setText(CUtils.localString(R.string.L_EQUAL,"맞수"));
			_list.setMovePos(LIST_POS_ALL);
			_arrangeSt = LIST_POS_ALL;
		}
	}

	public void onEvLevel() {
		Button rb = _titleBar.getRightBtn();
		if(rb != null) {
			rb.setText(CUtils.localString(R.string.L_TOTAL,"전체"));

			// The user's level is masked to its low byte, turned into a group label, and looked
			// up. An index of 0 or below leaves the scroll position unchanged, but the button text
			// and state still switch.
			String lvl = CUtils.getIndexLvl(CMyInfo._Glvl & 0xff);
			int idx = _list.getIndexByLvl(lvl);
			if(idx > 0) {
				_list.setMovePos(idx);
			}

			_arrangeSt = MODE_POS_EQUAL;
		}
	}

	void onAuto() {
		if( !CMyInfo.canAccess(4) ) return;
		String msg = CUtils.localString(R.string.MSG_AUTO_INVI,"자동대국신청");
		
		CMessageBox mb = new CMessageBox(CMessageBox.TYPE_YESNO,0,msg) {
			@Override
			public void onSelect(int b) {
				// The request is sent only when onSelect receives 1.
				if(b == 1)
					CNetwork.getInstance().sendAuto();
			}
		};
		mb.show();
	}

	private boolean _selectLock = false;
	public void watchGame(int sel) {
		if(!CMyInfo.canAccess(1)) return;
		// Blocks a second tap from starting another watch screen before this one opens; onResume
		// releases it.
		if(_selectLock) return;
		_selectLock = true;

		// sel is a slot number, because the list uses rc.SlotN as each row's key.
		Protocol.TMODSRec rc = CGamesMgr.getInstance().lookup(sel);
		Intent in = new Intent(CGamesView.this, CWatchBoard.class);

		in.putExtra("SlotN",	(int) rc.SlotN);
		in.putExtra("GameN",	(int) rc.GameN);
		in.putExtra("nUser",	(int) rc.nUser);
		in.putExtra("MoveS",	(int) rc.MoveS);
		in.putExtra("Handi",	(int) rc.Handi);
		in.putExtra("BLang",	(int) rc.BLang);
		in.putExtra("WLang",	(int) rc.WLang);
		// Levels are masked to the low 8 bits, as the list code does, so they arrive as 0–255.
		in.putExtra("BGlvl",	rc.BGlvl & 0xff);
		in.putExtra("WGlvl",	rc.WGlvl & 0xff);
		in.putExtra("BName",	rc.BName);
		in.putExtra("WName",	rc.WName);
		in.putExtra("BNick",	rc.BNick);
		in.putExtra("WNick",	rc.WNick);

		CGamesList.ListItem  itm = (CGamesList.ListItem)_list.getSelectItem();
		// The display names come from the list row, so they carry the stone prefix.
		in.putExtra("BViewName", itm._bname);
		in.putExtra("WViewName", itm._wname);

		startActivity(in);
	}

	@Override
	public void net_onOpen(int err) {}

	@Override
	public void net_handleData(byte[] buff) {

		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		
		switch(h.PktKind) {
		case '\u8caf':
			CGamesMgr.getInstance().clear();
			break;
		case '\u8cb9':
			
			Protocol.TMODSPacket mp = new Protocol.TMODSPacket();
			mp.unpack(buff);

			int pos = 0;
			// each game record is 54 bytes
			byte[] t_buf = new byte[Protocol.TMODSRec.SIZE];
			
			// skip the packet header
			pos += Protocol.TMODSPacket.SIZE;
			
			// Reads records of TMODSRec.SIZE bytes after the header, stopping at nSlot records or
			// when the buffer cannot hold another whole record. A buffer with room for 2.5 records
			// after the header yields 2.
			for(int i = 0; i < mp.nSlot && pos + Protocol.TMODSRec.SIZE <= buff.length; i++) {
				System.arraycopy(buff, pos, t_buf, 0, Protocol.TMODSRec.SIZE);
				Protocol.TMODSRec gr = new Protocol.TMODSRec();
				gr.unpack(t_buf);
				CGamesMgr.getInstance().add(gr);
				pos += Protocol.TMODSRec.SIZE;
			}
			break;
		}
		
	}

	@Override
	public void net_handleUI(int kind) {
		
		switch(kind){
		case 36020:
		{
			// Scroll position is saved before RemoveAll empties the list and is restored after the
			// rebuild.
			int curscrsiz = _list.getCurScrollSiz();

			_list.RemoveAll();

			CGamesMgr gm = CGamesMgr.getInstance();
			Protocol.TDBMOUIPkt mydbi	= CMyInfo.getDbInfo();

			int flag = CMyInfo.getMyFlag();
			
			String bstone = "["+CUtils.localString(R.string.MSG_BLACK,"흑")+"] ";
			String wstone = "["+CUtils.localString(R.string.MSG_WHITE,"백")+"] ";

			for(int i = 0; i < gm.count(); i++) {
				Protocol.TMODSRec rc = gm.get2(i);

			    int blvl = 0xff & rc.BGlvl;
			    int wlvl = 0xff & rc.WGlvl;
			    // The row's group comes from black's level only.
			    String lvl = CUtils.getIndexLvl(blvl);

				String bname = "";
				String wname = "";

				// show nickname or name depending on the user's language and server flag
				if(CMyInfo.getLang() == CMyInfo.LANG_ENGLISH) {
					// For English users, flag value 6 is compared as 1; the change persists for
					// the rest of the loop.
					if(flag==6)flag=1;
					
					if( rc.BLang == flag )
						bname = rc.BNick;
					else
						bname = rc.BName;
					if( rc.WLang == flag )
						wname = rc.WNick;
					else
						wname = rc.WName;
				}
				else
				{
					// For other users, real names are shown for both players when the user's
					// language equals the server flag. Otherwise a player shows their nickname
					// when their language matches the user's language or the server flag.
					if(mydbi.Lang==flag){
						bname = rc.BName;
						wname = rc.WName;
					}
					else{
						if( mydbi.Lang == rc.BLang)
							bname = rc.BNick;
						else if( flag == rc.BLang )
							bname = rc.BNick;
						else
							bname = rc.BName;
						if( mydbi.Lang == rc.WLang)
							wname = rc.WNick;
						else if( flag == rc.WLang )
							wname = rc.WNick;
						else
							wname = rc.WName;
					}
				}
				bname = bstone + bname;
				wname = wstone + wname;
				// SlotN serves as both the selection key and the room number shown. Languages are
				// reduced by one to match the reduced flag used in the adapter.
				_list.AddList(rc.SlotN, lvl, rc.nUser, rc.BLang-1, rc.WLang-1,
						bname, wname, CUtils.glvl2str(blvl), CUtils.glvl2str(wlvl), rc.SlotN, rc.MoveS);
			}
			updateTitle();
			// Ends the loading indicator started on event 36015.
			COroBaduk.__stop_nipp();

			_list.setScrollPosToItemPos(curscrsiz);
			break;
		}
		case 36015:
			COroBaduk.__start_nipp(this, CUtils.localString(R.string.MSG_DAEGUKLODING,"대국정보 로딩 중.."));
			break;
		}
	}

	@Override
	public void net_onClose() {}

	@Override
	public void net_onCloseForcibly()
	{
		super.net_onCloseForcibly();
	}
}
