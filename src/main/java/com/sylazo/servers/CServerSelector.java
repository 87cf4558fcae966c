/*
 * A server list screen that works in one of two modes, fixed in onCreate by whether the network is
 * already connected. It fills the list from the server records in CMyInfo._dbi2 and marks the
 * current server. When not connected, tapping a server only stores its key as the login server and
 * closes the screen. When connected, tapping a server closes the current connection and opens one
 * to the chosen server. net_onOpen then logs in, and net_handleUI starts the session services and
 * closes the screen once a login succeeds.
 */
package com.sylazo.servers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CScheduler;
import com.sylazo.base.CUtils;
import com.sylazo.common.CMessageBox;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

public class CServerSelector extends CBaseActivity{
	private CTitleBar				_titleBar = null;
	private CServerSelectorList		_list = null;
	/**
	 * Read once in onCreate and never refreshed. It selects the title text, the enable rules in
	 * loadServers and the branch taken in onSelectedItem.
	 */
	private boolean					_bSConnect = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cserverselector);

		_bSConnect = CNetwork.getInstance().isConnected();

		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}			
		});
		
		_list = (CServerSelectorList)findViewById(R.id.cserverselectorlist);
		// Replaces the list's own click listener. The list's onItemClick is called first so that
		// _selItem is updated before getSelectItem reads it.
		_list.setListClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_list.onItemClick(parent, view, position, id);
				CServerSelectorList.ListItem itm = (CServerSelectorList.ListItem)_list.getSelectItem();
				if( itm != null )
					onSelectedItem(itm);
			}
		});

		String title, subTitle;
		if( _bSConnect ) {
			title = CUtils.localString(R.string.H_SERVERS, "서버이동");
			subTitle = CUtils.localString(R.string.MSG_TOUCH_THEN_GO, "원하는 곳에 터치하면 이동합니다.");
		} else {
			title = CUtils.localString(R.string.TIT_SERVER_CHOICE, "서버선택");
			subTitle = "";
		}
		setTitle("", title, subTitle, "");

		// Must run after _list is assigned, because addList drops rows while _list is null.
		loadServers();
	}
	
	protected void onResume() {
		super.onResume();
		COroBaduk.__setTopActivity(this, true);
	}

	public void setTitle(String leftBtn, String Title, String subTitle, String rightBtn) {
		_titleBar.setTitle(leftBtn, Title, subTitle, rightBtn);
	}
	
	public void setOnCheckBox(int key) {
		_list.setOnCheckBox(key);
	}
		
	public void addList(int nkey, int nContry, String left, boolean bChk, boolean bEnable) {
		if( _list != null )
			_list.addList(nkey, nContry, left, bChk, bEnable);
	}
	
	public void onSelectedItem(CServerSelectorList.ListItem itm) {
		int key = itm._nKey;
		
		if( itm._bEnable == false )
			return;

		// Language and member-kind checks apply only in connected mode. For example, with a
		// language other than 1, 2 or 3, a member of kind 1 who taps key 0 gets the paid-member
		// message and no connection is made.
		if( _bSConnect ) {
			if( CMyInfo._lang == 2 ) {
				if( CMyInfo.canAccess(6) == false )
					return;
			} else if( CMyInfo._lang == 3
			|| CMyInfo._lang == 1 ) {
				;
			} else {					
				if( key  == 0 ) {
					int k = CMyInfo.getMyKind();
					if( k <= 1 ) {
						if( k == 0 ) { // 게스트 회원
							String msg = CUtils.localString(R.string.MSG_GUEST_LIMIT_USING, "게스트회원은 이 기능을 이용할 수 없습니다. 회원등록 후 이용하세요.");
							CMessageBox mbox = new CMessageBox(4, 0, msg);
							mbox.show();
							return;
						}
						if( k == 1 ) { // 준회원
							String msg = CUtils.localString(R.string.MSG_NO_ACCESS, "이 기능은 유료회원에게만 제공됩니다. 정회원 가입 후 이용하시기 바랍니다.");
							CMessageBox mbox = new CMessageBox(4, 0, msg);
							mbox.show();
						}
						return;
					}
				}				
			}
			connectNet(key);
		} else { // 서버선택..
			// Both selections get the tapped key, so tapping key 2 sets both to 2 before the
			// screen closes.
			CMyInfo._selServer = CMyInfo._selServer_loginMode = key;
			finish();
		}
	}
	
	private void loadServers() {
		Protocol.TDBNowIPkt servers = CMyInfo._dbi2;
		int count;
		String name;
		int f;
		boolean enable, ok;
		int i, k = CMyInfo.getMyKind();
		
		// The record index i becomes the row key, so row keys match _selServer values and are
		// unique.
		for( i=0; i<servers.nServ; i++ ) {
			Protocol.TDBIRec rec = servers.Info[i]; 
			count = rec.NowU;
			name = rec.Name;
			f = rec.Flag;
			
			// Records flagged 90 or higher are left out of the list entirely.
			if( f >= 90 )
				continue;
			
			// Flags outside 1..3, other than SERVER_WOR, are mapped to SERVER_OLY. For example, 0
			// or 5 becomes 99, while 6 stays 6.
			if( f <= 0 || f >= 4 )
				if( f != CServerSelectorList.SERVER_WOR )
					f = CServerSelectorList.SERVER_OLY;
	
			ok = true;
			
			if( CMyInfo._lang == 2 && f >= 90 )
				ok = false;

			enable = false;
			// Whether a row is enabled depends on language, member kind and the current user
			// count. For example, with language 0, a guest sees a server with 2100 users disabled.
			// A full member of grade 9 or 10 sees index 0 disabled, and any other server disabled
			// from 2500 users up.
			if( CMyInfo._lang == 0 ) {
				if( k == 0 ) { // 게스트회원
					if( count < 2000 )
						enable = true;
				} else 
				if( k == 1 ) { // 준회원
					if( count < 2500 )
						enable = true;
				} else { // 정회원 또는 그 이상..
					if( CMyInfo.getGrade() == 9 || CMyInfo.getGrade() == 10 ) { // 9, 10급은 1번 서버를 이용할 수 없다.
						if( i > 0 && count < 2500 ) {
							enable = true;
						}
					} else {
						enable = true;
					}
				}
			} else if( CMyInfo._lang == 2 ) {
				if( k == 0 ) { // 게스트회원
					if( count < 2500 )
						enable = true;
				} else { // 준회원 또는 그 이상..
					enable = true;
				}
			} else { // 그 외에는 이용에 대한 제약을 주지 않는다.
				enable = true;
			}
			
			// 음성서버는 목록에서 제외한다.
			if( name.indexOf("음성서버") != -1 || name.indexOf("Sound") != -1 )
				ok = false;
			
			// 이미 접속이 되어 있는 상태가 아니면, 로그인서버이므로 모두 enable
			if( _bSConnect == false )
				enable = true;
			
			// Rows are added unchecked; the current server is checked afterwards by setOnCheckBox.
			if( ok )
				addList(i, f, name, false, enable);
		}
		
		// 접속된 상황이면 접속한 서버 정보로, 아니면 로그인모드 서버정보로
		if( _bSConnect == false ) {
			// In login mode, _selServer is reset to the login-mode choice so both fields agree
			// before the check mark is drawn.
			CMyInfo._selServer = CMyInfo._selServer_loginMode;
			setOnCheckBox(CMyInfo._selServer_loginMode);
		} else {
			setOnCheckBox(CMyInfo._selServer);
		}
	}
	
	private void connectNet(int sel) {
		// sel=0번으로 이동시, 9,10급은 이용못한다. 
		if( sel == 0 ) {
			// The grade check runs before close(), so a refused move leaves the existing
			// connection open.
			Protocol.TDBMOUIPkt db = CMyInfo._dbi;
			if( db.Grade >= 9 && db.Grade <= 10 ) {
				String msg = CUtils.localString(R.string.MSG_MANNER1, "대국매너가 낮아 1서버에 입장할 수 없습니다.");
				CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, msg);
				mbox.show();
				return;
			}
		}
		
		CNetwork.getInstance().close();
		COroBaduk.__start_nipp(this, CUtils.localString(R.string.MSG_SERVERMOVE, "서버 이동을 하고 있습니다."));
		
		// 선택한 서버로 접속한다. 
		CMyInfo._selServer = sel;
		// _selServer is assigned before the address lookup that follows.
		CMyInfo._curAddr = CMyInfo.getCurServerAddr(true);
				
		if( CNetwork.canOpenNetwork() == false ) {
			String msg = CUtils.localString(R.string.MSG_INVALID_INTERNET, "인터넷에 연결되어 있지 않습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, msg);
			mbox.show();
		} else {
			CNetwork.getInstance().open(CMyInfo._curAddr, 7002);
		}
	}
	
	public void net_onOpen(int err) {
		// The login call is chosen by the stored login state, either guest or member.
		if( CMyInfo._loginS.is(CMyInfo.eLOGIN.LOGIN_GUEST) ) {
			CNetwork.getInstance().loginGuest();	// 게스트 로그인
		} else {
			CNetwork.getInstance().loginMo();		// 정회원 로그인
		}
	}
	
	public void net_handleData(byte[] buff) {
		super.net_handleData(buff);
	}
	
	public void net_handleUI(int kind) {
		switch( kind ) {
		// Only the two login-success kinds are handled; every other kind is ignored here.
		case CNetwork.K_LOGIN_MO_OK:
		case CNetwork.K_LOGIN_GS_OK:
			CScheduler.getInstance().start();
			CNetwork.getInstance().startPing();
			CNetwork.getInstance().startUpdateUsers(false);
			CMyInfo.clearChatArray(1);
			COroBaduk.__stop_nipp();
			finish();
			break;
		}
	}
	
	public void net_onClose() {
		super.net_onClose();
		// After the base close handling, the progress indicator started in connectNet is stopped.
		COroBaduk.__stop_nipp();
	}
	
	public void net_onCloseForcibly() {
		super.net_onCloseForcibly();
	}	
}
