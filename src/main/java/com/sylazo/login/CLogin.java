/*
 * Runs the login screen through a two-stage connection: first a DB link for the server list and
 * account check, then the game server link. The login and guest buttons set CMyInfo._loginS and
 * open the DB link in server-list mode. Each netdb callback then picks its next step from that
 * login state and from the open mode in use. After a member login succeeds, the player may first
 * be asked to pick a level. openNetwork then connects to the game server, and net_handleUI closes
 * the screen once a login-OK event arrives. The steps share the CMyInfo statics, the _dbCode reply
 * and the ID and password fields, which are read again at several stages.
 */
package com.sylazo.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CMyInfo.eLOGIN;
import com.sylazo.base.CScheduler;
import com.sylazo.base.CUtils;
import com.sylazo.billing.CIABMgr;
import com.sylazo.common.CMessageBox;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.CNetworkDB;
import com.sylazo.network.Protocol;
import com.sylazo.servers.CServerSelector;
import com.sylazo.setting.CSetting;

import java.io.UnsupportedEncodingException;

public class CLogin extends CBaseActivity 
{	
    private EditText _e_uid;
    private EditText _e_pwd;
    
    private Button _btn_login;
    private Button _btn_guest;
    private Button _btn_single;
    private Button _btn_register;
    
	// open id schedule
	private final int NETDB_OPEN_SERVER_LIST	= 100;
	/**
	 * Open-mode ids passed to CNetworkDB.open. netdb_onOpen compares its err argument with them,
	 * and the netdb handlers compare getOpenMode() with them to tell which request a reply belongs
	 * to.
	 */
	private final int NETDB_OPEN_LOGIN			= 101;
	private final int NETDB_OPEN_NEW_LEVEL		= 105;
	
	/**
	 * Limit used in two ways: as an encoded byte count for the ID in the text watcher, and as a
	 * character count for the password through LengthFilter. onClickLogin checks both fields again
	 * as byte counts.
	 */
	private int MAX_BYTE_LENGTH = 10;
	
	// ID text before the last edit, restored when the byte limit is exceeded
	private String _beforeIDstr = "";
	
	// title bar
	private CTitleBar _titleBar = null;
	private InputMethodManager _immKeyboard = null;
	
	/**
	 * Filled in netdb_handleData when a K_CODE packet arrives, then read in netdb_handleUI to
	 * choose which error message to show.
	 */
	private Protocol.TDBCodePkt _dbCode = new Protocol.TDBCodePkt();
	
	//----------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clogin);
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		
		{
			String title = CUtils.localString(R.string.TIT_LOGIN, "로그인");
			_titleBar.setTitle(title, "");
			setTitleText(title);
		}
		// The server-choice button appears only when the language is not English. It resets
		// _loginS to LOGIN_NONE, so the K_CODE reply in server-list mode leads to the server
		// selector instead of a login.
		if( CSetting.getLang() != CSetting.eLang.LANG_EN )
		{
			String s = CUtils.localString(R.string.TIT_SERVER_CHOICE, "서버선택");
			_titleBar.setLeftButton(s, -1, new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					CMyInfo._loginS = eLOGIN.LOGIN_NONE;
					CNetworkDB.getInstance().open(NETDB_OPEN_SERVER_LIST);
				}
			});
		}
		
		_btn_login = (Button)findViewById(R.id.btn_login);
		_btn_login.setText(CUtils.localString(R.string.TIT_LOGIN, "로그인"));
		_btn_guest = (Button)findViewById(R.id.btn_guest);	
		_btn_guest.setText(CUtils.localString(R.string.BTN_GUEST_LOGIN, "게스트"));
		_btn_single = (Button)findViewById(R.id.btn_single);
		_btn_single.setText(CUtils.localString(R.string.MSG_SINGLE_MODE, "싱글모드"));
		
		if(CMyInfo._lang == CMyInfo.LANG_JAPAN) {
			_btn_single.setVisibility(View.GONE);
		}
		
		_btn_register = (Button)findViewById(R.id.btn_register);
		_btn_register.setText(CUtils.localString(R.string.BTN_REGISTER, "회원가입"));
		

		_e_uid = (EditText)findViewById(R.id.uid);
		_e_pwd = (EditText)findViewById(R.id.upwd);

		_e_uid.setSingleLine(true);
	
		// 기본 입력 setting
		InputFilter[] filterArray = new InputFilter[1];
		// The password is capped at 10 characters here, but in a multibyte encoding it can still
		// exceed 10 bytes and be rejected later in onClickLogin.
		filterArray[0] = new InputFilter.LengthFilter(MAX_BYTE_LENGTH);
		_e_pwd.setFilters(filterArray);
	
		_e_uid.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	
	        }

			@Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Snapshot of the text before the edit, used by afterTextChanged to undo an edit
				// that pushes the ID over the byte limit.
				_beforeIDstr = _e_uid.getText().toString();

	        }

			@Override
	        public void afterTextChanged(Editable s) {
	        
	        	String str = _e_uid.getText().toString();
	        	int byteLen = 0;
	        	try {
	        		byteLen = str.getBytes(CUtils.getEncoder()).length;
	        	} catch (UnsupportedEncodingException e) {
	        		e.printStackTrace();
	        	}
				// Example: in an encoding where a character takes 2 bytes, a 9-byte ID plus one
				// such character is 11 > 10 bytes, so the 9-byte text is restored and the caret
				// moves to the end. The setText call fires this watcher again, but the restored
				// text is within the limit, so it stops there.
				if(byteLen > MAX_BYTE_LENGTH) {
					_e_uid.setText(_beforeIDstr);
					_e_uid.setSelection(_e_uid.getText().length());
				}
			}
		});

		String suid = CMyInfo.getMyId();
		String spwd = CMyInfo.getMyPwd();
		// Prefills the fields with the saved account; empty saved values leave the fields blank.
		if( !suid.equals("") ) _e_uid.setText(suid);
		if( !spwd.equals("") ) _e_pwd.setText(spwd);
		
		_immKeyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The keyboard opens on the first empty field, or stays hidden when both fields are
		// already filled.
		if(_e_uid.getText().length() <= 0) {
			ShowkeyBoard(_e_uid);
		}
		else if(_e_pwd.getText().length() <= 0) {
			ShowkeyBoard(_e_pwd);
		}
		else {
			HidekeyBoard();
		}
		
		CMyInfo._loginS = eLOGIN.LOGIN_NONE;
		// Each time the screen is created, the login state is cleared and the selected server is
		// set back to the login-mode server.
		CMyInfo._selServer = CMyInfo._selServer_loginMode;
	}
	
	
	public void ShowkeyBoard( final EditText edit )
	{
		// The keyboard request runs 400 ms later on COroBaduk's shared handler instead of directly
		// inside onCreate.
		COroBaduk.__gHandler.postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				_immKeyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				_immKeyboard.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
			}
		}, 400);

	}
	public void HidekeyBoard()
	{
        // Hides the keyboard for both fields' window tokens, so it closes whichever field has
        // focus.
        _immKeyboard.hideSoftInputFromWindow(_e_uid.getWindowToken(), 0);
        _immKeyboard.hideSoftInputFromWindow(_e_pwd.getWindowToken(), 0);
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();

	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Registers this activity as the top activity on every resume.
		COroBaduk.__setTopActivity(this, true);
		
		CSetting.updateAppMsg();
	}	
	
	//--------------------------------------------------------------------------------------------
	// Onclick
	//--------------------------------------------------------------------------------------------		
	public void onClickLogin( View v )
	{
		String sid = _e_uid.getText().toString();
		String spwd = _e_pwd.getText().toString();
		
		// The account is saved before validation, so input that is rejected below is still stored.
		CMyInfo.saveMyAccount(sid, spwd);
		
		int idLen = 0;
		try {
			idLen = sid.getBytes(CUtils.getEncoder()).length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int pwdLen = 0;
		try {
			pwdLen = spwd.getBytes(CUtils.getEncoder()).length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Checks run in this order: empty fields first, then an over-long ID (which clears only
		// the ID), then an over-long password.
		if(idLen == 0 || pwdLen == 0) {
			String lstr = CUtils.localString(R.string.MSG_INPUT_IDPASSWORD, "아이디 및 비밀번호를 입력하세요.");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, lstr);
			mbox.show();
			return;
		}
		
		if(idLen > MAX_BYTE_LENGTH) {
			_e_uid.setText("");
			String lstr = CUtils.localString(R.string.MSG_INVALID_ID, "아이디가 올바르지 않습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, lstr);
			mbox.show();
			return;
		}

		if(pwdLen > MAX_BYTE_LENGTH) {
			_e_pwd.setText("");
			String lstr = CUtils.localString(R.string.MSG_INVALID_PWD, "비밀번호가 올바르지 않습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, lstr);
			mbox.show();
			return;
		}

		CMyInfo._loginS = eLOGIN.LOGIN_USER;
		COroBaduk.__start_nipp(this, CUtils.localString(R.string.MSG_LOGINING, "로그인 중..."));		
		// When open returns false, the progress indicator is stopped here. Otherwise the netdb and
		// net UI handlers stop it when their events arrive.
		if( !CNetworkDB.getInstance().open(NETDB_OPEN_SERVER_LIST) )
			COroBaduk.__stop_nipp();

	}
	
	public void onClickGuest( View v )
	{
		CMyInfo._loginS = eLOGIN.LOGIN_GUEST;
		COroBaduk.__start_nipp(this, CUtils.localString(R.string.MSG_LOGINING, "로그인 중..."));
		if( !CNetworkDB.getInstance().open(NETDB_OPEN_SERVER_LIST) )
			COroBaduk.__stop_nipp();
	}
	
	public void onClickSingle( View v )
	{
		// Single mode sets the identity to 0 and closes the screen without opening any connection.
		CMyInfo._identy = 0;
		HidekeyBoard();
		finish();
	}
	
	public void onClickReg( View v )
	{
		Intent it = new Intent(CLogin.this, CRegMember.class);
		startActivity(it);
	}
	
	//--------------------------------------------------------------------------------------------
	// Level selection
	//--------------------------------------------------------------------------------------------
	void choiceLevel(final String name)
	{
		String dan = CUtils.localString(R.string.LVL_DAN, "단");
		String gyup = CUtils.localString(R.string.LVL_GYUP, "급");
		
		// 29 choices: 4 dan down to 1 dan, then 1 gyup up to 25 gyup.
		String array_items[] = { 
				"4"+dan, "3"+dan, "2"+dan, "1"+dan,
				"1"+gyup, "2"+gyup, "3"+gyup, "4"+gyup, "5"+gyup, "6"+gyup, "7"+gyup, "8"+gyup, "9"+gyup, "10"+gyup, 
				"11"+gyup, "12"+gyup, "13"+gyup, "14"+gyup, "15"+gyup, "16"+gyup, "17"+gyup, "18"+gyup, "19"+gyup, "20"+gyup, 
				"21"+gyup, "22"+gyup, "23"+gyup, "24"+gyup, "25"+gyup };
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(CUtils.localString(R.string.MSG_LVSEL, "기력선택"));
		
		ab.setPositiveButton(CUtils.localString(R.string.MB_OK, "확인"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				// Sends the level the last radio tap stored; OK is enabled by the first tap.
				CNetworkDB.getInstance().open(NETDB_OPEN_NEW_LEVEL);
			}
		});
		
		ab.setNegativeButton(CUtils.localString(R.string.MB_CANCEL, "취소"), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				// Cancel closes the game network connection and leaves the level unset.
				CNetwork.getInstance().close();
			}
		});
		
		ab.setSingleChoiceItems(array_items, -1, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				int lvl;
				int sel = which;
				// Dan choices map above 32 and gyup choices to 1 to 25. Index 0 (4 dan) gives 36,
				// index 3 (1 dan) gives 33, index 4 (1 gyup) gives 1, and index 28 (25 gyup) gives
				// 25.
				if( sel < 4 ) { 
					lvl = (4-sel) + 32;
				} else {
					lvl = (sel-4) + 1;
				}
				CMyInfo._dbi.Level = (byte)lvl;
				((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}
		});
		
		// OK starts disabled until a radio item is tapped, so a level is always stored before
		// NETDB_OPEN_NEW_LEVEL is opened.
		ab.show().getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}
	
	
	//--------------------------------------------------------------------------------------------
	// Net Server 접속주소 선택 
	//--------------------------------------------------------------------------------------------
	void openNetwork()
	{
		CMyInfo.setGameServer();
		
		String addr = CMyInfo.getCurServerAddr(true);
		// A fixed test address replaces the chosen server only while test mode is on.
		if( CSetting.isTest() ) addr = "203.0.113.10";
		// non-debuggable builds always use the selected server address
		try {
			PackageInfo packageInfo;
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			boolean debuggable = (0 != (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));

			// For builds without FLAG_DEBUGGABLE, the address is reset to the selected server, so
			// the test address applies only to debuggable builds.
			if(!debuggable) {
				addr = CMyInfo.getCurServerAddr(true);
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// Uses the same port as the guest path in netdb_handleUI. net_onOpen follows once the
		// connection opens.
		CNetwork.getInstance().open(addr, 7002);	
	}
	private void showServerSelView()
	{
		Intent intent = new Intent(this, CServerSelector.class);
		startActivity(intent);
	}
	

	@Override
	public void net_onOpen(int err) 
	{
		// The err argument is not checked. The login call is chosen only by whether _loginS is
		// guest or member.
		if( CMyInfo._loginS.is(eLOGIN.LOGIN_GUEST) ) 
			CNetwork.getInstance().loginGuest();
		else 
			CNetwork.getInstance().loginMo();
	}

	@Override
	public void net_handleData(byte[] buff) 
	{
		// Only the header is parsed to read the packet kind, and no kind has a case here.
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		
		int kind = h.PktKind;	
		switch(kind)
		{
		default:
			break;
		}
		
	}

	@Override
	public void net_handleUI(int kind) 
	{
		// The progress indicator is stopped for any UI event, even kinds the switch does not
		// handle.
		COroBaduk.__stop_nipp();
		switch(kind)
		{
            case CNetwork.K_LOGIN_MO_OK:
            case CNetwork.K_LOGIN_GS_OK:
            	// On game-server login OK, the scheduler, ping and user updates start. A pending
            	// payment for this name is reported, and then the screen closes.
            	CScheduler.getInstance().start();
            	CNetwork.getInstance().startPing();
            	CNetwork.getInstance().startUpdateUsers(false);
            	HidekeyBoard();
            	
            	if( CIABMgr.checkPayment(CMyInfo.getMyName()) )
            		CNetwork.getInstance().sendPayOk();
            	
            	finish();		
			break;	
		}
	}

	@Override
	public void net_onClose() 
	{		
	}


	@Override
	public void net_onCloseForcibly() 
	{
	}
	

	@Override
	public void netdb_onOpen(int err) 
	{
		// err is 0 on failure. Otherwise it is matched against the open-mode ids to send the
		// request for that mode.
		if( err == 0 )
		{
			// 접속에 실패했습니다. 잠시후에 다시 해주세요.
			COroBaduk.__stop_nipp();
			String s = CUtils.localString(R.string.MSG_CONNECTION_RESET, "");
			CMessageBox mb = new CMessageBox(CMessageBox.TYPE_OK, 0, s) {
				public void onSelect(int select) 
				{
					super.onSelect(select);
			 	}
		 	};
		 	mb.show();
		}
		else
		if( err == NETDB_OPEN_SERVER_LIST )
		{
			// 서버 리스트 요청 
			CNetworkDB.getInstance().getSvrInfo();
		}
		else
		if( err == NETDB_OPEN_LOGIN ) 
		{
			// Login 요청
			String sid = _e_uid.getText().toString();
			String spwd = _e_pwd.getText().toString();
			CNetworkDB.getInstance().loginDbMo(sid, spwd);
		}
		else
		if( err == NETDB_OPEN_NEW_LEVEL )
		{
			// new level
			String id = _e_uid.getText().toString();
			CNetworkDB.getInstance().updateLevel(id, CMyInfo._dbi.Level);
		}
	}

	@Override
	public void netdb_handleData(byte[] buff)
	{
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		
		int kind = h.PktKind;
		switch(kind)
		{
		case CNetworkDB.K_CODE:
			{
				// A code reply closes the DB link and stores the code. The UI step then decides
				// what to do from the current open mode.
				CNetworkDB.getInstance().close();
				_dbCode.unpack(buff);
			}
			break;
		// For packet kind 53040, only a member login made during the server-list stage sends the
		// DB login request. Guests wait for the K_CODE reply.
		case 53040:
			{
				// server info received: request login, for a member's server list request only
				String sid = _e_uid.getText().toString();
				String spwd = _e_pwd.getText().toString();
				if( CMyInfo._loginS.is(eLOGIN.LOGIN_USER) && CNetworkDB.getInstance().getOpenMode() == NETDB_OPEN_SERVER_LIST )
					CNetworkDB.getInstance().loginDbMo(sid, spwd);
			}
			break;	
		}	
	}

	@Override
	public void netdb_handleUI(int kind)
	{
		COroBaduk.__stop_nipp();
		
		switch(kind) 
		{
		case CNetworkDB.K_CODE:
			{
				// The meaning of K_CODE depends on the stage. In server-list mode it moves the
				// flow forward; in login mode it is a login failure.
				int openMode = CNetworkDB.getInstance().getOpenMode();
				if( openMode == NETDB_OPEN_SERVER_LIST )
				{
					// Guests go straight to the game server, members reopen the DB link in login
					// mode, and LOGIN_NONE (set by the server-choice button) opens the server
					// selector.
					if( CMyInfo._loginS.is(eLOGIN.LOGIN_GUEST) )		// 게스트 로그인
					{
						CMyInfo.setGameServer();
						String addr = CMyInfo.getCurServerAddr(true);
						CNetwork.getInstance().open(addr, 7002);
					}
					else
					if( CMyInfo._loginS.is(eLOGIN.LOGIN_USER) )		// 회원로그인
						CNetworkDB.getInstance().open(NETDB_OPEN_LOGIN);
					else
						showServerSelView();
				}
				else if( openMode == NETDB_OPEN_LOGIN )
				{
					String lstr;
					// Code 10010 and any unrecognised code show the invalid-ID message; only 10005
					// shows the invalid-password message.
					if(_dbCode.Code == 10010) {
						lstr = CUtils.localString(R.string.MSG_INVALID_ID, "아이디가 올바르지 않습니다.");
					}
					else if(_dbCode.Code == 10005) {
						lstr = CUtils.localString(R.string.MSG_INVALID_PWD, "비밀번호가 올바르지 않습니다.");
					} else {
						lstr = CUtils.localString(R.string.MSG_INVALID_ID, "아이디가 올바르지 않습니다.");
					}
					CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, lstr);
					mbox.show();
				}
			}
			break;
		case CNetworkDB.K_MEMBER:			//회원 로그인 성공
			{
				// A member reply closes the DB link before the checks below, including on the
				// suspended-user early return.
				CNetworkDB.getInstance().close();
				
				// A warning value of 2 stops the login with a suspension message, and the account
				// is not saved again.
				if( CMyInfo.isWarningUser() == 2 )		//사용정지 유저
				{
					String lstr = CUtils.localString(R.string.MSG_INVALID_USER, "해당 아이디는 이용정지 상태입니다.");
					CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, lstr);
					mbox.show();
					return;
				}
				
				String sid = _e_uid.getText().toString();
				String spwd = _e_pwd.getText().toString();
				CMyInfo.saveMyAccount(sid, spwd);
				
				//기력이 설정이 안되엇을때 기력선택처리
				if(CMyInfo._dbi.Level == 0) {
					choiceLevel(sid);
					return;
				}
				openNetwork();
			}
			break;	
		}
	}

	
	@Override
	public void netdb_onClose() {
		
	}


	@Override
	public void netdb_onCloseForcibly() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean r = false;
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// Back sets the root activity's system state to foreground before closing the screen,
			// and the key is consumed.
			COroBaduk.__getRootActivity().setSysState(CMyInfo.SYS_FOREGROUND);
			finish();
			r = true;
		}
		else
			r = super.onKeyDown(keyCode, event);
		return r;
	}
}
