/*
 * Shows a live Go game on an Android screen, either as a commentary viewer or as a room spectator,
 * with a scrollable board, chat, clocks, player bars and move navigation. onCreate builds the bars
 * and board, then either sends a header packet (slot 0) or enters the given room. Each network
 * packet goes through net_handleData, which unpacks it into fields, lists or queues, and then
 * net_handleUI, which reads what was stored for the same kind and updates the views. A new move is
 * played at once only when the board is at its latest move and not in review; otherwise it waits
 * in _savedStones until releaseStones runs. Touch, the navigation buttons, the slider and the
 * auto-play timer all step through the move sequence, and updateSeqNo and updateSlider keep the
 * subtitle, capture counts and slider in step with the board.
 */
package com.sylazo.live;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CBTimer;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CGibo;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CNotiMgr;
import com.sylazo.base.CSoundMgr;
import com.sylazo.base.CTTimer;
import com.sylazo.base.CUtils;
import com.sylazo.chat.CChat;
import com.sylazo.common.CBoard;
import com.sylazo.common.CBoardActivity;
import com.sylazo.common.CBoardProc;
import com.sylazo.common.CGameInfoView;
import com.sylazo.common.CMessageBox;
import com.sylazo.control.CCmdBar;
import com.sylazo.control.CNaviBar;
import com.sylazo.control.CPungsun;
import com.sylazo.control.CTitleBar;
import com.sylazo.control.CUserBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;
import com.sylazo.setting.CSetting;

import java.util.ArrayList;

/**
 * The activity is its own listener for the navigation buttons and seek bar (registered in
 * setNaviToolbar) and for touches on both scroll views (registered in setBoard).
 */
public class CLiveBoard extends CBoardActivity 
implements 
View.OnClickListener, 
SeekBar.OnSeekBarChangeListener,
View.OnTouchListener 
{
	/**
	 * Width handed to the command bar's SetPassWidth in onCreate.
	 */
	public static final int WSIZ_CMDPASS = 24;

	/**
	 * The board sits inside these two scroll views. scrollBy and scrollTo move the horizontal one
	 * on x and the vertical one on y.
	 */
	ScrollView 		_v_scroll = null;
	HorizontalScrollView _h_scroll = null;
	
	CBoard 					_board = null;
	CTitleBar				_titleBar = null;
	CUserBar				_userBar = null;
	CNaviBar 				_naviBar = null;
	CChat					_cchat = null;
	CCmdBar					_cmdBar = null;
	CCommentsView 			_commentView = null;
	
	private LinearLayout 	_board_layout = null;
	public CPungsun			_tbox_layout = null;
	
	/**
	 * Created in onCreate and not read anywhere else in this class.
	 */
	CGibo				_sgibo;
	CTTimer 			_atimer; 						// 자동연기용
	CBTimer				_btimer; 						// 관전기보에 저장된 시계 정보 현시용
	int                 _Ended;
	
	/**
	 * Filled by net_handleData for the chat kinds 0x8CF5 and 0x8CFF and read back by net_handleUI
	 * for the same kinds, so it carries one chat packet between the two calls.
	 */
	Protocol.TMOWCPacket			_cp = new Protocol.TMOWCPacket();
	/**
	 * Same hand-over as _cp, but for kind 0x8D04, whose text is looked up by code in the database.
	 */
	Protocol.TMOLCPacket			_mp = new Protocol.TMOLCPacket();
		
	/**
	 * changeChatMode captures or builds all four layout params on its first call. The OR pair
	 * keeps the params the layout file gave, and the Fix pair is computed from the board size.
	 */
	LinearLayout.LayoutParams _layoutBoardLayoutOR = null;
	LinearLayout.LayoutParams _layoutBoardLayoutFix = null;
	
	LinearLayout.LayoutParams _layoutChatLayoutOR = null;
	LinearLayout.LayoutParams _layoutChatLayoutFix = null;
	boolean _bChatFullSize = false;
	
	/**
	 * open(byte[]) fills all the time fields below. The 0xF244/0xF44C handler uses them to seed
	 * both clocks, and onFlip shows _BaseT as whole minutes.
	 */
	int					_BaseT; 								//기본시간(초)
	int                 _BTime;     //흑 기본시간
	int                 _WTime;     //백 기본시간
	int					_BTick; 								//흑 시계방삭
	int					_WTick; 								//백 시계방삭
	int					_BTicO;     //흑 초읽기
	int					_WTicO;     //백 초읽기
	int                 _TickT;     //초읽기 시간
	int                 _TickC;     //초읽기 횟수 
	int					_KomiP;
	/**
	 * onFlip prints this followed by ".5". For example, 6 becomes "6.5".
	 */
	int					_KomiV;     						// 덤수(정수)
	
	/**
	 * onFlip reads 0 as an even game with komi, 1 as the second handicap string, and any other
	 * value as that number of handicap stones.
	 */
	int 				_Handi; 								// 호선여부
	int 				_DiedP;     							//죽은돌 표시
	int					_nGoer;									// 총 몇수 두었는가.
	int					_MoveS; 								//이동모드
	String				_BName; 								//흑이름(한글)
	String				_WName; 								//백이름(한글)
	String				_BNick; 								//흑닉네임(외국어)
	String				_WNick; 								//백닉네임(외국어)
	int					_BLang; 								//흑대국신청언어
	int					_WLang; 								//백대국신청언어
	int					_BGlvl; 								//흑대국차수
	int					_WGlvl; 								//백대국차수
	int                 _SLang;                    //대국신청언어
	                             
	int            		_ParaA; 								//기보옵션(기본옵션)
	int  				_ParaB;												//기보옵션(화면옵션)
	int  				_ParaC; 								//기보옵션(추가옵션)
	String 				_GInfo; 								//대국정보
	/**
	 * updateSeqNo sets this back to 0 on every move change, and each reference diagram forwarded
	 * to an open comment view raises it by one, so the numbering starts over for each move.
	 */
	int					_refDoNo; 								// 참고도 번호
	int					_ICnt;
	int					_BAdvI;
	
	int  _PktKind;
	
	int					_ChkS;
	int					_ChkC;
	int					_MaxBK;
	
	/**
	 * setBoard allocates these points, and onTouch reuses them on every gesture instead of
	 * allocating new ones.
	 */
	Point		_anchor1;
	Point		_anchor2;
	Point 		_touch_p1;
	Point       _touch_p2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cliveboard);
		super.onCreate(savedInstanceState);
		
		COroBaduk.__setTopActivity(this, true);
				
		_board_layout = (LinearLayout)findViewById(R.id.LiveBoard_Layout);		
		
		_cchat = (CChat)findViewById(R.id.cchat);
		_cchat.setEditBarVisible(false); // 판창에서는 에디트창을 안보임		
		
		_cchat.setOnClickView(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeChatMode(eModeChat.MODE_CHAT_BAR_HIDE);
			}
		});
		
		_cchat.clear();
		_cchat.invalidate();
		
		_tbox_layout = (CPungsun)findViewById(R.id.pungsun);
		_tbox_layout.setVisibility(View.GONE);
		
		_cmdBar = (CCmdBar)findViewById(R.id.ccmdbar);
		_cmdBar.SetPassWidth(WSIZ_CMDPASS);
		
		_sgibo = new CGibo();
		
		setTitleButtons();
		setUserBar();
		setNaviToolbar();	
		
		setTimer();
		setBoard();
		
		Intent intent = getIntent();
		int slot = intent.getIntExtra("slot", 0);
		// A missing "slot" extra defaults to 0. Slot 0 sends a bare header packet of kind 0xF26C
		// with the user's IUID and zero check fields. Any other value enters that room.
		if (slot == 0) { 
			// 실황해설시
			Protocol.THeadPacket h = new Protocol.THeadPacket();
			h.PktKind = 0xF26C;
			h.PktSize = Protocol.THeadPacket.SIZE;
			h.IUID = CMyInfo._IUID;
			h.ChkS = 0;
			h.ChkC = 0;
			
			byte[] b = h.setpack(h.PktSize);
			CNetwork.getInstance().send(b, h.PktSize);
		} else {	
			// 관전시
			CNetwork.getInstance().enterRoom(slot);		
		}
		
		// 기본형태(최소화형태)로 채팅창이 설정되도록 한다
		changeChatMode(eModeChat.MODE_ORIGINAL);
	}// end of onCreate
	
	/**
	 * The argument to changeChatMode. Only MODE_CHAT_FULL_MIN and MODE_CHAT_BAR_HIDE toggle, so
	 * calling them twice puts the layout back where it was.
	 */
	public	enum	eModeChat
	{
		MODE_ORIGINAL, // 채팅창의 최초 상태로 복귀
		MODE_CHAT_FULL_MIN, // 채팅창을 최소화한다., 채팅창을 전체화할때도 사용됨
		MODE_CHAT_BAR_HIDE // 채팅창 옆에 있는 배너들을 넣었다 뺏다 한다
	};
		
	// 채팅창의 모드를 변경한다
	protected void changeChatMode(eModeChat eMode)
	{
		if(_board_layout == null || _cchat == null)
			return;
		
		if(_layoutBoardLayoutOR == null)
		{
			_layoutBoardLayoutOR = (LinearLayout.LayoutParams)_board_layout.getLayoutParams();
		}
		
		if(_layoutBoardLayoutFix == null)
		{
			// The fixed board area is the full screen width and the board height plus 6dp. The
			// chat gets height 0 with weight 1, so it takes whatever height is left.
			int width = _board._screen_w;
			
			_board.getBoardW();
			int height = _board.getBoardH() + 
											CUtils.getDiptoPx(this, 6.0f);

			_layoutBoardLayoutFix = new LinearLayout.LayoutParams(width, height);								
			_layoutBoardLayoutFix.gravity = Gravity.CENTER;
		}
		
		if(_layoutChatLayoutOR == null)
		{
			_layoutChatLayoutOR = (LinearLayout.LayoutParams)_cchat.getLayoutParams();
		}
		
		if(_layoutChatLayoutFix == null)
		{
			_layoutChatLayoutFix = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT
					, 0 // height
					);
			_layoutChatLayoutFix.weight = 1;
		}
		
		// -1 means the bar height has not been recorded yet. It is read only once, so it can be
		// restored after MODE_CHAT_BAR_HIDE has set it to 0.
		if(_userBar_height == -1)
		{
			_userBar_height = _userBar.getLayoutParams().height;
		}
		
		if(_naviBar_height == -1)
		{
			_naviBar_height = _naviBar.getLayoutParams().height;
		}
				
		switch(eMode)
		{
			case MODE_ORIGINAL:
				
				_userBar.getLayoutParams().height = _userBar_height;
				_naviBar.getLayoutParams().height = _naviBar_height;
						
				_board_layout.setLayoutParams(_layoutBoardLayoutFix);
				_cchat.setLayoutParams(_layoutChatLayoutFix);
								
			break;	
			
			case MODE_CHAT_FULL_MIN:
								
				// The test is reference equality with the cached Fix object. Any other params
				// count as the original layout, so each call swaps between the fixed and the
				// original sizes.
				if(_cchat.getLayoutParams() == _layoutChatLayoutFix)
				{
					_board_layout.setLayoutParams(_layoutBoardLayoutOR);
					_cchat.setLayoutParams(_layoutChatLayoutOR);
				}
				else
				{
					_board_layout.setLayoutParams(_layoutBoardLayoutFix);
					_cchat.setLayoutParams(_layoutChatLayoutFix);	
				}
				
			break;				
			
			case MODE_CHAT_BAR_HIDE:
				
				_board_layout.setLayoutParams(_layoutBoardLayoutFix);
				_cchat.setLayoutParams(_layoutChatLayoutFix);				
				
				// 가려져 있는지 확인한다
				if(_userBar.getLayoutParams().height == 0 
						&& _naviBar.getLayoutParams().height == 0 )
				{
					_userBar.getLayoutParams().height = _userBar_height;
					_naviBar.getLayoutParams().height = _naviBar_height;				
				}
				else
				{
					_userBar.getLayoutParams().height = 0;
					_naviBar.getLayoutParams().height = 0;
				}

			break;				
		}
		
		_board_layout.invalidate();
		_cchat.invalidate();
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		COroBaduk.__setTopActivity(this, true);		
		
		if (_cchat != null)
			_cchat.update();
		
		_isOpenedCV = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	@Override
	protected void onDestroy() {
		if (_cchat != null)
			_cchat.clear();
		
		super.onDestroy();
	}
	
	/**
	 * Does nothing until setTitleButtons has found the title bar. Otherwise it sets the title
	 * bar's colour, title and subtitle, and the activity's own title text.
	 */
	public void setTitle(String Title, int color, String subTitle) {
		if (_titleBar == null)
			return;

		_titleBar.setTitleTextColor(color);
		_titleBar.setTitle(Title, subTitle);
		setTitleText(Title);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		onSeek();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	// 수순 이동 버튼
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case CNaviBar.ID_BACK: onBack(); break;
			case CNaviBar.ID_AUTO: onAuto(); break;
			case CNaviBar.ID_STOP: stopAuto(); break;
			case CNaviBar.ID_FORE: onFore(); break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	exit();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Set by open(byte[]) from the packet kind. It picks chat channel 0 or 1, leaveCast or
	 * leaveRoom on exit, which toolbar is built, and whether chat pop-ups appear when the chat
	 * view is hidden.
	 */
	private enum	eMode
	{
		MODE_LIVE_EXPLAIN,	// 해설
		MODE_LIVE			// 관전
	}
	
	eMode	_mode;
	// 패킷을 분해하여 대국정보를 세팅한다.
	public void open(byte[] buff) {
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		if (h.PktKind == 0xF23A ) { //-- 실황 해설 (0xF23A)
			_mode = eMode.MODE_LIVE_EXPLAIN;	// 해설
			Protocol.TGCastPacket gp = new Protocol.TGCastPacket();
			gp.unpack(buff);
			
			_Handi = gp.Handi;
			_KomiP = gp.KomiP;
			_KomiV = gp.KomiV;		
			_BaseT  = gp.BaseT; 				//기본시간(초)
			_BTime  = gp.BTime; 				//흑 기본시간
			_WTime  = gp.WTime; 				//백 기본시간
			_BTick  = gp.BTick; 				//흑 시계방삭
			_WTick  = gp.WTick; 				//백 시계방삭
			_BTicO  = gp.BTicO; 				//흑 초읽기
			_WTicO  = gp.WTicO; 				//백 초읽기
			_TickT = gp.TickT; 				//초읽기 시간
			_TickC = gp.TickC; 				//초읽기 횟수 
			_DiedP = gp.DiedP; 				//죽은돌 표시
			_BName = gp.BName; 				//흑이름(한글)
			_WName = gp.WName; 				//백이름(한글)
			_BNick = gp.BNick; 				//흑닉네임(외국어)
			_WNick = gp.WNick; 				//백닉네임(외국어)
			_BLang = gp.BLang; 				//흑대국신청언어
			_WLang = gp.WLang; 				//백대국신청언어
			_BGlvl  = gp.BGlvl; 				//흑대국차수
			_WGlvl  = gp.WGlvl; 				//백대국차수
			_SLang  = gp.SLang; 				//대국신청언어
			_ParaB = gp.ParaB; 				//기보옵션(화면옵션)
			_MoveS = gp.MoveS; 				//이동모드
			_GInfo  = gp.GInfo; 				//대국정보
			_Ended = gp.Ended;
			
			CNetwork.getInstance().chatOn(0, true);
			COroBaduk.__stop_nipp();
		} else {
			_mode = eMode.MODE_LIVE;			
			Protocol.TGLivePacket gc = new Protocol.TGLivePacket();
			gc.unpack(buff);
			_Handi = gc.Handi; 				//호선여부
			_KomiP = gc.KomiP;
			_KomiV = gc.KomiV; 				//덤수(정수)
			_BaseT  = gc.BaseT; 				//기본시간(초)
			_BTime  = gc.BTime; 				//흑 기본시간
			_WTime  = gc.WTime; 				//백 기본시간
			_BTick  = gc.BTick; 				//흑 시계방삭
			_WTick  = gc.WTick; 				//백 시계방삭
			_BTicO  = gc.BTicO; 				//흑 초읽기
			_WTicO  = gc.WTicO; 				//백 초읽기
			_TickT = gc.TickT; 				//초읽기 시간
			_TickC = gc.TickC; 				//초읽기 횟수
			_DiedP = gc.DiedP; 				//죽은돌 표시
			_BName = gc.BName; 				//흑이름(한글)
			_WName = gc.WName; 				//백이름(한글)
			_BNick = gc.BNick; 				//흑닉네임(외국어)
			_WNick = gc.WNick; 				//백닉네임(외국어)
			_BLang = gc.BLang; 				//흑대국신청언어
			_WLang = gc.WLang; 				//백대국신청언어
			_BGlvl  = gc.BGlvl; 				//흑대국차수
			_WGlvl  = gc.WGlvl; 				//백대국차수
			_SLang  = gc.SLang; 				//대국신청언어
			
			_ParaB = gc.ParaB; 				//기보옵션(화면옵션)
			_MoveS = gc.MoveS; 				//이동모드
			_GInfo  = gc.GInfo; 				//대국정보
			_Ended = gc.Ended;
			
			CMyInfo._groom = gc.Slot;
			
			CNetwork.getInstance().chatOn(1, true);
			COroBaduk.__stop_nipp();
		}	
	}
	
	/**
	 * Must run after open(byte[]), because _mode picks the toolbar and the clock, board and name
	 * fields come from that packet.
	 */
	public void open() {
		if (_mode == eMode.MODE_LIVE_EXPLAIN)
			setToolbar();
		else
			setToolbar2();
		
		if (_btimer != null) {
			_btimer.setValue(CMyInfo._stone, _BaseT, _TickC, _TickT );
		}
		
		if (_board != null) {
			_board.setInitValue(_ParaB, _Handi, true);
		}
		
		if (_userBar != null) {
			// The packet's language values are 1-based, so they are lowered by one for the flag
			// index.
			_userBar.setBflag(_BLang-1);
			_userBar.setWflag(_WLang-1);
			
			Protocol.TDBMOUIPkt mydbi = CMyInfo.getDbInfo();
			int _sflag = CMyInfo.getMyFlag();
			Intent in = getIntent();
               
            // The displayed names come from the intent extras "bname" and "wname", not from the
            // packet's name fields. Only the low byte of each grade value goes to glvl2str.
            _view_bname = in.getStringExtra("bname");
			_view_wname = in.getStringExtra("wname");	 
			
			String l = CUtils.glvl2str(_BGlvl & 0xFF);
			String usrb = _view_bname + "(" + l + ")";
			
			_userBar.setBUserInfo(usrb);
			
			l = CUtils.glvl2str(_WGlvl & 0xFF);
			String usrw = _view_wname + "(" + l + ")";
			
			_userBar.setWUserInfo(usrw);

			CSetting.log(CSetting.eLog.LOG_D, "LIVE",
					"_SLang= " + _SLang + " ,mydbi.Lang = " + (int) mydbi.Lang + " _,sflag = " + _sflag
					+ " _,BLang=" + _BLang + " ,_BNick=" + _BNick + " ,_BName=" + _BName);

			_userBar.setTurn(CBoardProc.BLACK); // 흑
			
			// Adds one chat line, "black(grade) : white(grade)" followed by the localised player
			// message.
			String res = usrb + " : " + usrw + " " 
			+ CUtils.localString( R.string.MSG_LIVE_PLAYER, "" ); 
			if (_cchat != null) {
				_cchat.chatMsg(0, res);
			}
		}
		
		updateTitleText(false);
	}

	public void setTitleButtons() {
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		setTitle("Live", -1, "(" + CUtils.localString(R.string.MSG_CURRENT, "현재") 
				+ " 12" + CUtils.localString(R.string.MSG_SU, "수") 
				+ ")");

		String lb = CUtils.localString(R.string.BTN_WATCHSTOP, "관전마침");
		_titleBar.setLeftButton(lb, 0, new android.view.View.OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});
		
		setRightButton(0);
	}
	
	/**
	 * Type 0 shows the info icon, which opens the game-info screen through onFlip. Any other value
	 * shows the zoom-out icon, which runs onFlip2. zoomIn passes 1 and zoomOut passes 0, so the
	 * icon follows the zoom state.
	 */
	void setRightButton(final int type)
	{
		if(type == 0)
		{
			_titleBar.setRightButton("", R.drawable.b_info, new android.view.View.OnClickListener() {
				public void onClick(View v) {
					onFlip();
				}
			});				
		}
		else
		{
			_titleBar.setRightButton("", R.drawable.b_zoomout, new android.view.View.OnClickListener() {
				public void onClick(View v) {
					onFlip2();
				}
			});
		}
		
	}

	public void setTimer() {
		_btimer  = new CBTimer(this);
	}

	/**
	 * Works out the board's drawing area. Example: a 720×1280 area with a title of 100, user bar
	 * of 80 and command bar of 100 leaves h = 1000. A 300-pixel chat gives 720 >= 700, so the chat
	 * is hidden and h stays 1000. A 200-pixel chat gives 720 < 800, so the chat stays and h
	 * becomes 800. The swap afterwards makes sure w is never larger than h.
	 */
	public void setBoard() {
		_anchor1 = new Point();
		_anchor2 = new Point();
		_touch_p1 = new Point();
		_touch_p2 = new Point();

		_v_scroll = (ScrollView)findViewById(R.id.verticalScroll);
		_v_scroll.setVerticalFadingEdgeEnabled(false);
		_v_scroll.setVerticalScrollBarEnabled(true);
		_v_scroll.setOnTouchListener(this);
		
		_h_scroll = (HorizontalScrollView)findViewById(R.id.horizontalScroll);
		_h_scroll.setHorizontalFadingEdgeEnabled(false);
		_h_scroll.setHorizontalScrollBarEnabled(true);
		_h_scroll.setOnTouchListener(this);
			
		Point size = CUtils.getBoardRealSize(this);
		int w = size.x;
		int h = size.y;
		int h_title = _titleBar.getLayoutParams().height;
		int h_userbar = _userBar.getLayoutParams().height;
		int h_cchat = _cchat.getLayoutParams().height;
		int h_cmdbar = _cmdBar.getLayoutParams().height;
		
		h = h - (h_title + h_userbar + h_cmdbar) ;

		// 화면을 너무 잡아먹는 채팅창을 처음부터 안보여준다. 
		if(w >= h - h_cchat)
			_cchat.setVisibility(View.GONE);
		else
			h -= h_cchat;

		int tmp;
		if (w > h) {
			tmp = w;
			w = h;
			h = tmp;
		}

		_board = (CBoard)findViewById(R.id.board);
		_board.init(this, 0, w, h, true);

		// The vertical scroll view is sized to the screen size the board worked out in init.
		// zoomOut restores this same size.
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(_board._screen_w, _board._screen_h));
	}

	void setUserBar() {
		_userBar = (CUserBar)findViewById(R.id.cuserbar);
	}

	/**
	 * Command-bar button indices. They stay -1 until setToolbar or setToolbar2 assigns them.
	 */
	int				_b_analysis = -1;
	int				_b_estimate = -1;
	int				_b_susun_move = -1;
	int				_b_comment = -1;

	void setToolbar() {
		if (_cmdBar == null)
			return;

		String s1 = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
		String s2 = CUtils.localString(R.string.BTN_ESTIMATE, "형세분석");
		String s3 = CUtils.localString(R.string.BTN_SUSUN_MOVE, "수순이동");

		// The button indices are fixed at 0..3. The comment button starts hidden and is shown only
		// by showCommentButton when the current move has commentary.
		_b_analysis = 0;
		_b_estimate = 1;
		_b_susun_move = 2;
		_b_comment = 3;

		_cmdBar.AddButton(_b_analysis, s1, new android.view.View.OnClickListener() {
			public void onClick(View v) { onAnalysis(); }
		});
		_cmdBar.AddButton(_b_estimate, s2, new android.view.View.OnClickListener() {
			public void onClick(View v) { onEstimate(); }
		});
		_cmdBar.AddButton(_b_susun_move, s3, new android.view.View.OnClickListener() {
			public void onClick(View v) { onShowNavi(); }
		});

		_cmdBar.AddButton(_b_comment, R.drawable.b_comment, new android.view.View.OnClickListener() {
			// The comment screen opens only when CMyInfo._lang is not 2, or when
			// CMyInfo.canAccess(15) allows it.
			public void onClick(View v) { if (CMyInfo._lang != 2 || CMyInfo.canAccess(15)) onComment(); }
		});
		_cmdBar.HideButton(_b_comment);
	}

	/**
	 * There is no comment button in live-watching mode. _b_comment stays -1 here, so showCommentButton
	 * and hideCommentButton pass -1 to the command bar.
	 */
	public void setToolbar2() {
		if (_cmdBar == null)
			return;

		String s1 = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
		String s2 = CUtils.localString(R.string.BTN_ESTIMATE, "형세분석");
		String s3 = CUtils.localString(R.string.BTN_SUSUN_MOVE, "수순이동");

		_b_analysis = 0;
		_b_estimate = 1;
		_b_susun_move = 2;

		_cmdBar.AddButton(_b_analysis, s1, new android.view.View.OnClickListener() {
			public void onClick(View v) { onAnalysis(); }
		});
		_cmdBar.AddButton(_b_estimate, s2, new android.view.View.OnClickListener() {
			public void onClick(View v) { onEstimate(); }
		});
		_cmdBar.AddButton(_b_susun_move, s3, new android.view.View.OnClickListener() {
			public void onClick(View v) { onShowNavi(); }
		});
	}

	/**
	 * Starts the seek value at 1, the end of the range, which matches a board showing its latest
	 * move. onSeek scales this 0..1 value by the move count.
	 */
	void setNaviToolbar() {
		_naviBar = (CNaviBar)findViewById(R.id.cnavibar);
		_naviBar.SetSeekValue(1);
		_naviBar.SetOnBtnsListener(this);
		_naviBar.SetOnSeekListener(this);
	}

	/**
	 * Builds the display strings and opens CGameInfoView with callid 2. Examples: _Handi 0 with
	 * _KomiV 6 gives "even (6.5)", and _BaseT 1800 gives "30" plus the minutes unit. The result
	 * line is the current move number followed by _gresult, or by the in-progress text while no
	 * result has arrived.
	 */
	void onFlip() {
		String gtitle = getGameTitle();
		
		String handi;
		String s;
		
		if (_Handi == 0) 
		{		
			s = CUtils.localString(R.string.RUL_HANDI_0, "호선");
			
			handi = s + " (" + _KomiV + ".5)";
		
		}
		else if (_Handi == 1) 	
			handi = CUtils.localString(R.string.INF_HADNI_1, "정선");			
		else
		{
			s = CUtils.localString(R.string.INF_HADNI_2, "점 접바둑");
			handi = _Handi + " " + s;
		}


		String time;			
		s = CUtils.localString( R.string.INF_TIME_SEC, "" );
		String t = CUtils.localString( R.string.INF_TIME_CNT, "" );		
		time = _TickT + " " + s + ", " + _TickC + " " + t;
		
		CMyInfo.getDbInfo();		
		String bn, wn;
		String l;
		
		t = _view_bname;
		l = CUtils.glvl2str(_BGlvl & 0xFF);
		bn = t + " [" + l + "]";
		
		t = _view_wname;
		l = CUtils.glvl2str(_WGlvl & 0xFF);		
		wn = t + " [" + l + "]";		
		
		s = CUtils.localString(R.string.MSG_SU, "수");
		
		int su = _board.getSeqNo();
		String res;
		
		// 대국결과 표시 <<
		if (_gresult != null) {
			res = su + s + " " + _gresult;
		} else {			
			String t1 = CUtils.localString(R.string.MSG_DOING, "진행중");
			res = su + s + " " + t1;
		}
		String base_t = _BaseT/60 + CUtils.localString(R.string.RUL_BASET_0, "분");

		Intent intent = new Intent(this, CGameInfoView.class);
		intent.putExtra("callid", 2);
		intent.putExtra("TIT", gtitle); // 바둑 제목
		intent.putExtra("HAN", handi); // 호선/접바둑
		intent.putExtra("TIM", time);  // 시간
		intent.putExtra("BNA", bn);
		intent.putExtra("WNA", wn);
		intent.putExtra("RES", res);
		intent.putExtra("BASET", base_t);
		startActivity(intent);
	}

	/**
	 * Zooms out only if the board's prepareZoomOut agrees.
	 */
	void onFlip2() {
		if (_board.prepareZoomOut()) 
			zoomOut();
	}
	
	/**
	 * Review mode shows the yellow hint that tapping places stones. Otherwise the title is the
	 * white game title taken from _GInfo. In both cases the current subtitle is kept.
	 */
	void updateTitleText(boolean analysis) {
		String title;
		int color;

		if (analysis) {
			color = Color.YELLOW;
			title = CUtils.localString(R.string.MSG_ANALYZE, "터치하시면 놓아보기가 됩니다.");
		} else {
			color = Color.WHITE;
			title = getGameTitle();
		}

		String sub = _titleBar.getSubTitle();
		setTitle(title, color, sub);
	}

	String getGameTitle() {
		return _GInfo;
	}

	/**
	 * Keeps the clock and the user bar on the same side to move.
	 */
	void setTurn(int turn) {
		_btimer.setTurn(turn);
		_userBar.setTurn(turn);
	}

	void setSasuk(int bc, int wc) {
		_userBar.setBSasuk(bc);
		_userBar.setWSasuk(wc);
	}

	/**
	 * Makes the board a square as wide as getBoardWidth, and lets the vertical scroll view fill
	 * its parent so the enlarged board can be panned. The right button then switches to zoom-out.
	 */
	public void zoomIn() {
		int w = _board.getBoardWidth();
		int h = w;
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.refresh2();
		_board.invalidate();

		setRightButton(1);
	}

	public void zoomOut() {
		int w = _board._screen_w;
		int h = _board._screen_h;
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.setNeedsDisplay();

		setRightButton(0);
	}

	// 관전취소
	void exit() {
		if(_mode == eMode.MODE_LIVE_EXPLAIN)
		{
			CNetwork.getInstance().chatOn(0, false);
			CNetwork.getInstance().leaveCast();
		}
		else
		{
			CNetwork.getInstance().chatOn(1, false);
			CNetwork.getInstance().leaveRoom();
		}
					
		stopAuto();
		_btimer.stop();
		_userBar.stopTimer();
		
		finish();
	}

	// 강제로 관전을 종료한다.
	public void leaveForcibly() {
		if(_mode == eMode.MODE_LIVE_EXPLAIN)
		{
			CNetwork.getInstance().chatOn(0, false);
			CNetwork.getInstance().leaveCast();
		}
		else {
			CNetwork.getInstance().chatOn(1, false);
			CNetwork.getInstance().leaveRoom();
		}
				
		stopAuto();
		_btimer.stop();
		
		_userBar.stopTimer();
		
		if (_isOpenedCV && _commentView != null)
			_commentView.onCloseForcibly();
		
		finish();
	}

	/**
	 * When behind the latest move the subtitle shows both numbers, for example "(current 40/52
	 * moves)". At the end it shows only "(current 52 moves)". It also refreshes the capture
	 * counts, moves an open comment view to the same move, and restarts the reference-diagram
	 * numbering.
	 */
	void updateSeqNo() {
		int seq, max;

		seq = _board.getSeqNo();
		max = _board.getMaxSeqNo();

		String str;
		if (seq < max) {
			str = "(" + CUtils.localString(R.string.MSG_CURRENT, "현재") + " " + seq + "/" + max + CUtils.localString(R.string.MSG_SU, "수") + ")";	
		} else {
			str = "(" + CUtils.localString(R.string.MSG_CURRENT, "현재") + " " + seq + CUtils.localString(R.string.MSG_SU, "수") + ")";
		}

		_titleBar.updateSubTitle(str);

		Point sasuk = _board.getSasukCount();
		_userBar.setBSasuk(sasuk.x);
		_userBar.setWSasuk(sasuk.y);
		
		if (_isOpenedCV && _commentView != null)
			_commentView.setSeqNo(seq);

		_refDoNo = 0;
	}

	void showCommentButton() {
		_cmdBar.ShowButton(_b_comment);
	}

	void onAniTimer() {	
	}

	void hideCommentButton() {
		_cmdBar.HideButton(_b_comment);
	}

	/**
	 * Queues a move that arrived while the board was behind or in review. A move with x = 0 also
	 * brings up the pass notice straight away, even though the move itself waits.
	 */
	void saveStone(Protocol.TGameMPacket o) {
		_savedStones.add(o);

		if (o.MoveP.x == 0) {
			String lstr = CUtils.localString(R.string.MSG_TURNPASS, "상대방이 순서넘김(착수포기)하였습니다.");

			final CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, lstr) {
				public void onSelect(int b) { }
			};
			mbox.show();
		}
	}
		
	
	/**
	 * Does nothing during review, so the position being studied is not disturbed. Otherwise it
	 * replays every queued move in arrival order, skipping null entries. It takes the lock on
	 * this, the same lock used for _qMPacket. It redraws and clears the queue once at the end, and
	 * only if anything was queued.
	 */
	void releaseStones() {
		
		if(_board.isAnalysisMode())
			return;
		
		synchronized(this) {
			Protocol.TGameMPacket gm;

			int count = _savedStones.size();
			for (int i = 0; i < count; i++) {
				gm = _savedStones.get(i);
				if (gm == null) continue;

				int x = gm.MoveP.x;
				int y = gm.MoveP.y;
				
				if(i < count)
				{
					_board.onGameMove(x, y);
					// The clock side for a saved move is gm.Stone + 1.
					_btimer.setTimeInfo(gm.Stone + 1, gm.NTime.RTime, gm.NTime.TickC, gm.NTime.TickO);
					setTurn(_board.getCurTurn());
					updateSeqNo();				
				}
			}

			if (count > 0 ) {
				_board.setNeedsDisplay();
				_savedStones.clear();
			}

		}
	}
	
	void freeStones() {
		if (_savedStones != null)
			_savedStones.clear();
	}
	
		
	/**
	 * -1 until the first seek. onSeek then treats the slider as having been at the last move.
	 */
	int	_prevSlidePos = -1; // 슬라이드 위치를 저장한다

	/**
	 * Turns the slider value into a move number and steps the board there one move at a time.
	 * Example: with 80 moves known, a value of 0.5 gives n = 40. From a previous position of 80,
	 * delt = 40, so there are 40 backward steps and then one redraw.
	 */
	void onSeek() {
		stopAuto();
	
		int max = _board.getMaxSeqNo();
		
		if(_prevSlidePos < 0)
			_prevSlidePos = max;
		
		int n = (int)(_naviBar.GetSeekValue()*max);
		
		int delt = _prevSlidePos - n;
		if(delt > 0)
		{
			for(int i = 0;i < delt;i++)
				_board.goBackward__();
		}
		else
		{
			// After the sign flip delt is never negative, so the redraw below runs for a move in
			// either direction and is skipped only when the position did not change.
			delt *= -1;
			for(int i = 0;i < delt;i++)
				_board.goForeward__();
		}
			
		if(delt > 0)
		{
			_board.setNeedsDisplay();
			updateSeqNo();
			if(isAnyComments() == true)
				showCommentButton();
			else
				hideCommentButton();
		}

			
		// 슬라이더 위치 결졍
		_prevSlidePos = n;
		// Reaching the end of the slider also plays any moves that arrived while the viewer was
		// behind.
		if(_prevSlidePos == max)
		{			
			// 현재 위치가 최종 위치이면 저장해 놓은 돌을 놓는다.
			releaseStones();
		}
		
	}
	
	/**
	 * Puts the slider at cur/max, for example 30/60 = 0.5, and stores cur so the next onSeek
	 * measures its distance from here.
	 */
	void updateSlider()
	{
		int cur = _board.getSeqNo();
		int max = _board.getMaxSeqNo();
		
		
		float pos = (float)cur/(float)max;
		_naviBar.SetSeekValue(pos);
		
		_prevSlidePos = cur; // 내부 변수도 갱신한다.
	}

	/**
	 * Auto-play is stopped first so its timer cannot step forward again straight after. The
	 * comment button is then shown or hidden for the new move.
	 */
	void onBack() {
		stopAuto();
		if (_board.canBackward()) {
			_board.goBackward();
			updateSeqNo();
			updateSlider();
			
			if (isAnyComments() == true) 
				showCommentButton();
			else
				hideCommentButton();
		}
	}

	/**
	 * At the latest move a forward step plays the queued moves instead. The click sound plays only
	 * on a real step.
	 */
	void onFore() {
		stopAuto();
		if (_board.canForeward()) {
			_board.goForeward();
			updateSeqNo();
			updateSlider();
			CSoundMgr.getInstance().play(0);
			
			if (isAnyComments()) 
				showCommentButton();
			else
				hideCommentButton();
		}else {
			releaseStones();
		}
	}

	/**
	 * A timer is created only if none exists, so tapping auto again does not stack timers. Each
	 * tick, at the interval set in CSetting, runs onTimer.
	 */
	void onAuto() {
		if (_atimer == null) {
			_atimer = new CTTimer();
			_atimer.start2(CSetting.getAutoTimeMilliSecond(), new Runnable() {
				public void run() {					
					// The auto button in state ID_AUTO is switched with SetStop on every tick. stopAuto
					// switches state ID_STOP back with SetAuto.
					if (_naviBar != null && _naviBar.GetAutoBtnState() == CNaviBar.ID_AUTO) {
						_naviBar.SetStop();
					}
					onTimer();
				}
			});
		}
	}

	/**
	 * Does something only while auto-play is running. It drops the timer so onAuto can start a new
	 * one, then shows or hides the comment button for the move where playback stopped.
	 */
	void stopAuto() 
	{
		if (_atimer != null)
		{
			_atimer.stop();
			_atimer = null;

			if (_naviBar != null && _naviBar.GetAutoBtnState() == CNaviBar.ID_STOP) {
				_naviBar.SetAuto();
			}
			
			if(isAnyComments() == true)
				showCommentButton();
			else
				hideCommentButton();
		}
	}

	/**
	 * One auto-play step. At the end it plays the queued moves and then stops itself.
	 */
	void onTimer() {
		if (_board.canForeward()) {
			_board.goForeward();
			updateSeqNo();
			updateSlider();
			CSoundMgr.getInstance().play(0);
		} else {
			releaseStones();
			stopAuto();
		}
	}

	/**
	 * Uses the __ step variants and redraws once at the end instead of after every step. The
	 * slider is updated on each step.
	 */
	void backwardToFirst() {
		stopAuto();

		while (_board.canBackward()) {
			_board.goBackward__();
			updateSlider();
		}
		updateSeqNo();
		_board.setNeedsDisplay();
	}

	/**
	 * Goes to the last known move first and then plays the queued moves from there. It ends with a
	 * single redraw.
	 */
	void forewardToEnd() {
		stopAuto();
		
		while (_board.canForeward()) {
			_board.goForeward__();
			updateSlider();
		}
		
		updateSeqNo();
		releaseStones(); // 저장해 놓은 돌
		
		_board.setNeedsDisplay();
	}

	/**
	 * Enters review only if not already in it and CMyInfo.canAccess2(12, _self_put_count) allows
	 * it. The review button then becomes the stop-review button, and _self_put_count goes up by
	 * one for each review entered.
	 */
	void onAnalysis() {

		stopAuto();

		if(_board.isAnalysisMode() == false && CMyInfo.canAccess2(12, _self_put_count) == true) {

			_board.setAnalysisMode(true);
			updateTitleText(true);
			String s = CUtils.localString(R.string.BTN_PRE_PLAY_QUIT, "검토마침");
			_cmdBar.ChangeButton(_b_analysis, s, new android.view.View.OnClickListener() {
				public void onClick(View v) { onStopReview(); }
			});
						
			_self_put_count++;

		}
	}

	/**
	 * Leaving review zooms out if needed, plays the moves that arrived during review, refreshes
	 * the move display, and restores the review button.
	 */
	void onStopReview() {
		stopAuto();

		if (_board.isAnalysisMode() == true) {

			_board.setAnalysisMode(false);
			updateTitleText(false);
			
			if(_board.prepareZoomOut())
				zoomOut();
			
			releaseStones();
			updateSeqNo();

			String s = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
			_cmdBar.ChangeButton(_b_analysis, s, new android.view.View.OnClickListener()
			{
				public void onClick(View v) { onAnalysis(); }
			});
		}

	}

	/**
	 * Opens the comment screen for the current move. _isOpenedCV is set only after the start call,
	 * and onResume clears it.
	 */
	void onComment() {
		stopAuto();

		Intent it = new Intent(this, CCommentsView.class);
		int no = _board.getSeqNo();
		it.putExtra("seqno", no);

		startActivity(it); // onActivityResult를 호출하지 않는다.
		_isOpenedCV = true;
	}

	// 놓아보기 중이거나 마지막 수순이 아니면 받은 수를 따로 저장해 둔다.
	boolean isAnyDoing(Protocol.TGameMPacket gm) {
		if (_board.isAnalysisMode() || _board.canForeward()) {
			saveStone(gm);
			return true;
		}
		return false;
	}

	/**
	 * Allowed only while CMyInfo.canAccess2(11, analysis count) agrees. The board overlay stays on
	 * while the message box shows the text from doAnalysis. Either selecting or closing the box
	 * turns the overlay off and redraws.
	 */
	void onEstimate() {
		if (CMyInfo.canAccess2(11, _board.getAnalysisCount())) {

			_board.showAnalysisResult(true);

			String msg = _board.doAnalysis();
			final CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_CLOSE, 0, msg) {
				public void onSelect(int b) {
					_board.showAnalysisResult(false);
					_board.setNeedsDisplay();
				}
				public void onClose() {
					super.onClose();
					_board.showAnalysisResult(false);
					_board.setNeedsDisplay();
				}
			};
			mbox.show();
		}
	}

	/**
	 * Swaps the user bar for the navigation bar and changes the same command-bar slot into a
	 * game-info button that reverses the swap.
	 */
	void onShowNavi() {
		
		stopAuto();		
		_userBar.hide();
		_naviBar.Show();
	
		// 채팅창의 최초형태로 나타나게 변경한다
		changeChatMode(eModeChat.MODE_ORIGINAL);

		_cmdBar.ChangeButton(_b_susun_move
			, CUtils.localString(R.string.BTN_PLAYER_INFO, "대국정보")
			, new android.view.View.OnClickListener() {
			public void onClick(View v) { onShowDaeguInfo(); }
		});
	}

	/**
	 * Reverses onShowNavi. It also ends any review and jumps to the latest move, so the player
	 * view always shows the live position.
	 */
	void onShowDaeguInfo() {
		
		stopAuto();
		_naviBar.Hide();
		_userBar.show();
		
		// 채팅창이 원래 형태로 나타나게 수정
		changeChatMode(eModeChat.MODE_ORIGINAL);

		_cmdBar.ChangeButton(_b_susun_move, CUtils.localString(R.string.BTN_SUSUN_MOVE, "수순이동"), new android.view.View.OnClickListener() {
			public void onClick(View v) { onShowNavi(); }
		});

		if (_board.isAnalysisMode() == true) {
			onStopReview();
		}

		forewardToEnd();
	}

	@Override
	public void net_onOpen(int error) {	
		super.net_onOpen(error);
	}

	/**
	 * Stays null until a result packet arrives. onFlip shows the in-progress text while it is
	 * null.
	 */
	String					_gresult = null; // 대국결과 표시용
	int						_self_put_count = 0;

	/**
	 * -1 means not yet recorded. See changeChatMode.
	 */
	int						_naviBar_height = -1;
	int						_userBar_height = -1;


	/**
	 * True from onComment until the next onResume. While true, commentary and move changes are
	 * forwarded to _commentView.
	 */
	boolean 				_isOpenedCV = false;
	/**
	 * True between packets 0xF24E and 0xF253. During that span commentary packets are still
	 * stored, but they raise no notice and do not show the comment button.
	 */
	boolean 				_doingDump = false;

	/**
	 * _savedStones holds moves received while behind or in review, and releaseStones drains it.
	 * _qMPacket holds moves received at the end, and net_handleUI drains it under the lock on
	 * this.
	 */
	ArrayList<Protocol.TGameMPacket> _savedStones = new ArrayList<Protocol.TGameMPacket>();
	ArrayList<Protocol.TGameMPacket> _qMPacket = new ArrayList<Protocol.TGameMPacket>();

	/**
	 * Both lists keep arrival order. getHelpTexts and getRefDos stop at the first larger move
	 * number, so they rely on the packets arriving in ascending move order.
	 */
	ArrayList<Protocol.THelpPacket> _savedHelps = new ArrayList<Protocol.THelpPacket>();
	ArrayList<Protocol.THelpPacket> _refdiags = new ArrayList<Protocol.THelpPacket>();

	String		_view_bname = "";
	String 		_view_wname = "";

	Protocol.TGameIPacket _gi = new Protocol.TGameIPacket();
	Protocol.TGRsltPacket _rp = new Protocol.TGRsltPacket();
	
	@Override
	public void net_handleData(byte[] buff) {
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		
		switch (h.PktKind) {
			case 0x8CF5:
			case 0x8CFF:
			{
				_cchat.net_handleData(buff);
				_cp.unpack(buff);
			}
			break;
			
			case 0x8D04:
			{
				// 채팅데이터만 복음한다.
				_cchat.net_handleData(buff);
				
				// 공통부분을 언패킹한다.
				_mp.unpack(buff);		
			}break;			

			case 0xF230: { // 참고도
				// Writes a zero byte at the declared packet size, but only when that index is
				// inside the buffer. For example, with PktSize 120 and a buffer of 256, buff[120]
				// becomes 0. With PktSize 256 or more, nothing is written.
				if (h.PktSize >= 0 && h.PktSize < buff.length)
					buff[h.PktSize] = 0;

				Protocol.THelpPacket hp = new Protocol.THelpPacket();
				hp.unpack(buff);

				appendRefDiag(hp);
				
				// _hp keeps the latest commentary packet so that net_handleUI can show it.
				_hp = hp;
				
			} break;

			case 0xF235: { // 수순해설
				if (h.PktSize >= 0 && h.PktSize < buff.length)
					buff[h.PktSize] = 0;

				Protocol.THelpPacket hp = new Protocol.THelpPacket();
				hp.unpack(buff);

				appendHelpText(hp);

				_hp = hp;
			} break;
			
			case 0xF23A: 	// 실황 해설
			case 0xF438:
			{
				open(buff);
			} break;

			case 0xF23F:
			case 0xF442:
			{
				Protocol.TGameMPacket gm = new Protocol.TGameMPacket();
				gm.unpack(buff);

				if (!isAnyDoing(gm)) {
					// 분석모드가 아니고 현재위치가 끝부분이라면.
					synchronized(this) {
						_qMPacket.add(gm);
					}
				}
			} break;

			case 0xF244: {
				_gi.unpack(buff);
			} break;

			case 0xF280: 	// 대국종료 	
			case 0xF456:
			{
				_rp.unpack(buff);
				
				_gresult = getGameResult(_rp);
			} break;

			case 0xF44C: {
				_gi.unpack(buff);
			} break;

			default: break;
		}
	}

	/**
	 * The last reference-diagram or move-commentary packet that net_handleData unpacked.
	 */
	Protocol.THelpPacket _hp = null;
	
	@Override
	public void net_handleUI(int kind) {

		switch(kind) {
			case 0x8CF5:
			case 0x8CFF:
			{
				String name;
				// The sender's nickname is shown when their language matches the user's own
				// database language. Otherwise their name is shown.
				if (CMyInfo._dbi.Lang == _cp.Lang)
				{
					name = _cp.Nick;
				}
				else
				{
					name = _cp.Name;
				}
								
				String lvl = CUtils.glvl2str((int)_cp.Glvl & 0xFF);
				String head = name + " [" + lvl + "]";
				String body = _cp.Text;
				
                if (CSetting.isShowChatMsg()) {
                	_cchat.net_handleUI(kind);
                	
    				// With the chat view hidden, and only when watching a room, the message also
    				// pops up in the _tbox_layout notice.
    				if (_cchat.getVisibility() == View.GONE && _mode != eMode.MODE_LIVE_EXPLAIN)
    				{
    					CNotiMgr.getInstance().open(_tbox_layout, head + " : " + body);
    				}
                }
			} break;

			case 0x8D04: 
			{
				// 관전자 이름 해당국가말로 바꿈
				String name;
				if (CMyInfo._dbi.Lang == _mp.Lang)
				{
					name = _mp.Nick;
				}
				else
				{
					name = _mp.Name;
				}

				String lvl = CUtils.glvl2str((int)_mp.Glvl & 0xFF);
				String head = name + " [" + lvl + "]";
				String body = CDBHandler.getInstance().querySentense(_mp.Code, 9, 0);
				
                if (CSetting.isShowChatMsg()) {
                	_cchat.net_handleUI(kind);
    				
                	if (_cchat.getVisibility() == View.GONE && _mode != eMode.MODE_LIVE_EXPLAIN)
    				{
    					CNotiMgr.getInstance().open(_tbox_layout, head + " : " + body);
    				}
                }
			} break;

			case 0xF230: { // 참고도

				if (!_doingDump) {
					showCommentButton();

					// A notice appears only when the board is at the diagram's move, and the open
					// comment view gets the diagram only when it shows that same move.
					if (_board.getSeqNo() == _hp.SeqN) {
						String str = CUtils.localString(R.string.CMT_TITLE_1, "참고도");
						str += " " + _hp.SeqN + "-" + _refDoNo;

						CNotiMgr.getInstance().open(_tbox_layout, str);
					}
					if (_isOpenedCV && _commentView.getSeqNo() == _hp.SeqN) {
						_refDoNo++;
						_commentView.appendRefDiag(_hp, _refDoNo);
					}
				}
			} break;

			case 0xF235: { // 수순해설

				if (!_doingDump) {
					showCommentButton();

					if (_board.getSeqNo() == _hp.SeqN) {
						CNotiMgr.getInstance().open(_tbox_layout, _hp.Text);
					}

					if (_isOpenedCV && _commentView.getSeqNo() == _hp.SeqN) 
						_commentView.appendHelpText(_hp);
				}
			} break;

			case 0xF23A: 	// 실황 해설
			case 0xF438:
				open(); 
			break;
					
			case 0xF23F:
			case 0xF442: {
				// 분석모드가 아니고 현재위치가 끝부분이라면 받아둔 수를 놓는다.
				if (!_board.isAnalysisMode() && !_board.canForeward()) {
					synchronized(this) {
						for(int i = 0; i < _qMPacket.size(); i++)
						{
							Protocol.TGameMPacket _gm = _qMPacket.get(i);

							int x = _gm.MoveP.x;
							int y = _gm.MoveP.y;

							
							// sn <= 0 means the move number is not beyond the latest one. Example:
							// with 50 moves known and MoveS 49, sn = -1, so the loop steps back
							// twice (for sn -1 and 0) to move 48 before move 49 is played.
							int sn = _gm.MoveS - _board.getMaxSeqNo();

							if(sn <= 0)
							{      
								stopAuto();

								// 이미 받은 수순이면 끝으로 간 뒤 그만큼 되돌린다.
								forewardToEnd();

								for(;sn <= 0;sn++)
									_board.goBackward__();												
							}

							_board.onGameMove(x, y);

							hideCommentButton();

							// When zoomed in, the view scrolls so the new stone stays visible.
							if(_board._scale > 1.0f)
								setViewportToLastStone();
							
							int side;
							// After the move the turn has already passed, so the clock update goes
							// to the side that just played.
							if (_board.getCurTurn() == CBoardProc.WHITE)
								side = CBoardProc.BLACK;
							else
								side = CBoardProc.WHITE;
							_btimer.setTimeInfo(side, _gm.NTime.RTime, _gm.NTime.TickC, _gm.NTime.TickO);
							setTurn(_board.getCurTurn());
							updateSeqNo();
						}


						// Sound and redraw happen once per batch, not once per move.
						if(_qMPacket.size() > 0)
						{
							CSoundMgr.getInstance().play(0);
							
							_board.setNeedsDisplay();
							
							_qMPacket.clear();			
						}

					}
				}
			} break;

			case 0xF244:
			case 0xF44C: {
				// Sets up the board from the game-info packet, restarts both clocks from the
				// stored times, and shows the side to move and the move number.
				_board.initLiveBoard(_gi);
				_board.setNeedsDisplay();

				// The starting clocks come from the values open(byte[]) stored.
				_btimer.setTimeInfo(CBoardProc.BLACK, _BTime, _BTick, _BTicO);
				_btimer.setTimeInfo(CBoardProc.WHITE, _WTime, _WTick, _WTicO);
				_btimer.update(CBoardProc.BLACK);
				_btimer.update(CBoardProc.WHITE);
				_btimer.start();

				setTurn(_board.getCurTurn());
				updateSeqNo();
			} break;

			case 0xF24E: {
				_doingDump = true;

			} break;

			case 0xF253: {
				_doingDump = false;

				COroBaduk.__stop_nipp();
				if (isAnyComments())
					showCommentButton();

			} break;

			case 0xF280: // 대국종료
			case 0xF456:
			{			
				// Stops both timers, then shows the result from _gresult in a notice, adds it to
				// the title after " >> ", and posts it to the chat.
				_btimer.stop(); // 시간을 멈춘다.
				_userBar.stopTimer();
				
				final CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, _gresult) {
					public void onSelect(int b) { }
				};
				mbox.show();

				String title = _titleBar.getTitle();
				title += " >> " + _gresult;

				String sub = _titleBar.getSubTitle();
				setTitle(title, Color.WHITE, sub );
				
				String res = CUtils.localString(R.string.MSG_DAEGUK_END2, "");
				res += " : " + _gresult;
				
				if (_cchat != null) {
					_cchat.chatMsg(0, res);
				}				
			} break;

		} // end of switch

	}
	
	@Override
	public void net_onClose() {
		super.net_onClose();
	}
	
	/**
	 * Works like leaveForcibly, but does not tell the server and leaves the user-bar timer
	 * running.
	 */
	@Override
	public void net_onCloseForcibly() {
		super.net_onCloseForcibly();
		
		if (_isOpenedCV && _commentView != null)
			_commentView.onCloseForcibly();
		
		stopAuto();
		_btimer.stop();
		
		finish();
	}

	// utility functions

	String getGameResult(Protocol.TGRsltPacket r) {
		String res; 
        
		switch(r.RKind+1) {
         case 0x01: {
            res = CUtils.localString( R.string.MSG_TIE, "무승부");
            break;
         }
         case 0x02: {
        	if(r.Winer == 1){
        		// When CMyInfo._lang is LANG_ENGLISH, the points result is built as fixed English text
        		// instead of from resources.
        		if(CMyInfo._lang == CMyInfo.LANG_ENGLISH){
        			res = "Black wins by "+r.DiffV+" points!!";
        		}else{
        		String s = CUtils.localString(R.string.MSG_BLACK, "흑");
        		String t = CUtils.localString( R.string.MSG_N_WIN, "" );
        		res = s + " " + r.DiffV + t + "!!";
        		}
        	}else{
        		if(CMyInfo._lang == CMyInfo.LANG_ENGLISH){
        			res = "White wins by "+r.DiffV+" points!!";
        		}else{
        		String s = CUtils.localString(R.string.MSG_WHITE, "백");
        		String t = CUtils.localString( R.string.MSG_N_WIN, "" );
        		res = s + " " + r.DiffV + t + "!!";
        		}
        	}
            break;
         }
         case 0x03: {
        	 
        	 if(r.Winer == 1)
        	 {
        		res = CUtils.localString(R.string.MSG_BLACK_BULGAE_WIN, "흑 불계승");
        	 }
        	 else
        	 {
        		res = CUtils.localString(R.string.MSG_WHITE_BULGAE_WIN, "백 불계승");
        	 }
        	 break;
         }
         case 0x04: {
        	 if(r.Winer == 1)
        	 {
        		 res = CUtils.localString(R.string.MSG_BLACK_TIMEWIN, "흑 시간승");
        	 }
        	 else
        	 {
        		 res = CUtils.localString(R.string.MSG_WHITE_TIMEWIN, "백 시간승");
        	 }
             break;
         }

         case 0x05: {
            if(r.Winer == 1) {
		
               res = CUtils.localString(R.string.MSG_BLACK_FOUL_WIN, "흑 반칙승");
            } else {
               res = CUtils.localString(R.string.MSG_WHITE_FOUL_WIN, "백 반칙승");
            }
            break;
         }

         case 0x06:
            res = CUtils.localString(R.string.MSG_INVALIDATION, "무효");
            break;
        
         case 0x07:
            res = CUtils.localString(R.string.MSG_BOTH_LOSE, "양자패");
            break;
        
         case 0x08:
            res = CUtils.localString(R.string.MSG_RESULT_ETC, "기타");
            break;
         
         default:
			res = "";
			break; 
		 }

		return res;
	}

	@Override
	public void time_onUpdate(int turn, String t, String c) {
		super.time_onUpdate(turn, t, c);

		int ticko;
		if (turn == CBoardProc.BLACK) {
			ticko = _btimer._BTicO;
		} else {
			ticko = _btimer._WTicO;
		}
		
		_userBar.setTickC(turn, ticko);
		String time = t + " " + c;
		_userBar.setTimeInfo(turn, time);
	}

	@Override
	public void time_onTimeover() {
		super.time_onTimeover();
	}

	@Override
	public void time_onCountdown(int color, int seconds) {
		super.time_onCountdown(color, seconds);
	}

	// utility functions
	public void scrollBy(int dx, int dy) {
		_h_scroll.smoothScrollBy(dx, 0);
		_v_scroll.smoothScrollBy(0, dy);
	}

	/**
	 * Posted to COroBaduk.__gHandler, so it runs after the caller returns. It redraws the board
	 * after scrolling.
	 */
	public void scrollTo(final int x, final int y) {
		COroBaduk.__gHandler.post(new Runnable() {
			public void run() {
				_h_scroll.scrollTo(x, 0);
				_v_scroll.scrollTo(0, y);
				
				_board.setNeedsDisplay();
			}
		});
	}

	/**
	 * _downPoint holds raw screen coordinates for drag scrolling. _curPointT is reused for both
	 * the board-space tap point and the raw drag point.
	 */
	Point _downPoint = new Point(); 
	Point _curPointT = new Point();
	boolean _multiTouch = false;	// a second finger went down in this gesture

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int touch_n = event.getPointerCount();

		// A multi-touch gesture zooms out if zoomed in, otherwise steps back one move when not
		// reviewing; its last finger going up does nothing more.
		if (touch_n > 1) {
			// 다중 터치
			if (_board.prepareZoomOut()) 
				zoomOut();
			else if (!_board.isAnalysisMode() && !_multiTouch) {
				onBack();
			}
			_multiTouch = true;
		}
		else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {		
				_multiTouch = false;
				_downPoint.x = (int)event.getRawX(); // 스크린 좌표 
				_downPoint.y = (int)event.getRawY();

				_anchor1.x = (int)event.getX(0); // 로컬내 스크롤 좌표(움직임)
				_anchor1.y = (int)event.getY(0);

				_touch_p1.x = _anchor1.x;
				_touch_p1.y = _anchor1.y;
			} break;
	
			case MotionEvent.ACTION_UP: { 
				if (_multiTouch) break;
				// Only the horizontal scroll offset is added to the tap point.
				_curPointT.x = (int)event.getX(0) + _h_scroll.getScrollX();
				_curPointT.y = (int)event.getY(0); 
			
				// Not zoomed in: in review a tap zooms in around the touched point, and otherwise
				// it steps forward one move.
				if (!_board.isZoomIn()) {
					if (_board.isAnalysisMode()) {
						Point _p = _board.prepareZoomIn(_curPointT);
						if(_p != null) {
							zoomIn();
							
							scrollTo(_p.x, _p.y);
						}
						
		 			}
					else {
						onFore();
					}
				}
				else {
					_touch_p1.x += _h_scroll.getScrollX();
				
					// When canTouch rejects the down and up points, the tap steps forward instead
					// of placing a stone.
					if ( !_board.canTouch(_touch_p1, _curPointT)) { 
						onFore();
					} else {
						Point _p = _board.cvtPixToIdx(_curPointT); // 놓으려는 자리

						if (_board.isAnalysisMode()) {
							// In review, tapping the last stone takes it back, and tapping
							// elsewhere places a stone. Either way the board zooms out afterwards,
							// but after placing a stone only if putStone succeeded.
							if (_board.isLastStone(_p)) {
								onBack();
								if (_board.prepareZoomOut()) zoomOut();
							} else {
								if(	_board.putStone(_p) == true) {
									_board.setNeedsDisplay();
									CSoundMgr.getInstance().play(0);
									
									if (_board.prepareZoomOut()) zoomOut();
								}
							}
						} else {
							onFore();
						}
					}
				}
			} break;
			
			case MotionEvent.ACTION_MOVE: { 
				// 터치 이동시 스크롤한다. 터치부분이 영역을 이탈할경우에는 무시한다.
				_curPointT.x = (int)event.getRawX();
				_curPointT.y = (int)event.getRawY();
				
				// Drag points outside the board's width or height, in raw screen coordinates, are
				// ignored.
				if(_curPointT.x < 0 || _curPointT.x > _board.getBoardWidth() 
					|| _curPointT.y < 0 || _curPointT.y > _board.getBoardHeight() )
					break;
				
				int x = _downPoint.x - _curPointT.x;
				int y = _downPoint.y - _curPointT.y;
				
				// 셀의 1/4 이상 이동되어야 한다
				int cell = _board.getCurrentCell()/4;
				if(Math.abs(x) <= cell && Math.abs(y) <= cell)
					break;
				
				scrollBy(x, y);
				_anchor1.x = _curPointT.x;
				_anchor1.y = _curPointT.y;
				
				_downPoint.x = _curPointT.x;
				_downPoint.y = _curPointT.y;
			} break;

			}
		}
		
		return true;
	}

	/**
	 * Does nothing when the board has no last stone. Otherwise it scrolls to the viewport the
	 * board chooses around that stone.
	 */
	void setViewportToLastStone() {
		CBoardProc.TMoveRec mr = _board.getLastStone();
		if (mr != null) {
			
			Point _p = _board.setViewport( new Point (mr.px, mr.py));
			scrollTo(_p.x, _p.y);
		}
	}
	
	/**
	 * True when the current move has either a reference diagram or move commentary. This decides
	 * whether the comment button shows.
	 */
	boolean isAnyComments() {
		int sn = _board.getSeqNo();
		if (isRefDiag(sn)) return true;
		if (isHelpText(sn)) return true;
		return false;
	}
	
	void appendHelpText(Protocol.THelpPacket hp) {
		_savedHelps.add(hp);
	}

	boolean isHelpText(int sn) {
		for (int i = 0; i < _savedHelps.size(); i++) {
			Protocol.THelpPacket hp = _savedHelps.get(i);
			if (hp.SeqN == sn) return true;
		}
		return false;
	}

	/**
	 * Joins every commentary entry for move sn as "[sn] text" lines. Returns "" when there is
	 * none.
	 */
	String getHelpTexts(int sn) {
		String str = "";

		for (int i = 0; i < _savedHelps.size(); i++) {
			Protocol.THelpPacket hp = _savedHelps.get(i);
			if (hp.SeqN > sn) break;
			if (hp.SeqN == sn) {
				String s = "[" + hp.SeqN + "] " + hp.Text + "\n";
				str += s;
			}
		}

		return str;
	}

	// 설명있는 이전 수순을 구함
	int getPrevHelp(int sn) {
		for (int i = _savedHelps.size()-1; i >= 0; i--) {
			Protocol.THelpPacket hp = _savedHelps.get(i);
			if (hp.SeqN < sn) 
				return hp.SeqN; 
		}
		
		return -1;
	}

	// 설명있는 다음 수순을 구함
	int getNextHelp(int sn) {
		for (int i = 0; i < _savedHelps.size(); i++) {
			Protocol.THelpPacket hp = _savedHelps.get(i);
			if (hp.SeqN > sn) 
				return hp.SeqN; 
		}
		
		return -1;
	}
	

	// 참고도를 저장한다
	void appendRefDiag(Protocol.THelpPacket hp) {
		_refdiags.add(hp);
	}
	
	// 현재 수순의 참고도 리스트를 얻는다
	public	void	getRefDos(final int sn, ArrayList<Protocol.THelpPacket> arr)
	{
		int refNo = 0;
		
		for (int i = 0; i < _refdiags.size(); i++) {
			Protocol.THelpPacket hp = _refdiags.get(i);
			if (hp.SeqN > sn) 
				break;			
			else if (hp.SeqN == sn) 
			{				
				refNo++;
				
				// 현재 수순의 참고도 번호를 매긴다
				hp.ICnt = (byte)refNo;
				arr.add(hp);
			}
		}
	}
	
	// 참고도가 존재하는지 아닌지 판별한다
	boolean isRefDiag(int sn) {
		for (int i = 0; i < _refdiags.size(); i++) {
			Protocol.THelpPacket hp = _refdiags.get(i);
			if (hp.SeqN == sn) return true;
		}
		return false;
	}
	
	// 참고도 있는 이전 수순을 구함
	int getPrevRefDiag(int sn) {
		for (int i = _refdiags.size()-1; i >= 0; i--) {
			Protocol.THelpPacket hp = _refdiags.get(i);
			if (hp.SeqN < sn) return hp.SeqN;
		}
		return -1;
	}
	
	// 참고도 있는 다음 수순을 구함
	int getNextRefDiag(int sn) {
		for (int i = 0; i < _refdiags.size(); i++) {
			Protocol.THelpPacket hp = _refdiags.get(i);
			if (hp.SeqN > sn) return hp.SeqN;
		}
		return -1;
	}
	
} // end of CLiveBoard
