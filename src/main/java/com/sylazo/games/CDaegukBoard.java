/*
 * Runs the screen for one networked go game. Incoming packets are first decoded by net_handleData
 * into the packet fields held here, and net_handleUI then acts on them: it updates the board, the
 * clocks, the chat and the dialogs, and sends replies to the server. Local input (touches, the
 * title and command bar buttons, and the navigation seek bar) drives moves, passes, end-of-game
 * requests, stone marking and replay, and each of these builds packets from _gh and CMyInfo.
 * CMyInfo._gmode is the shared state, and touches, drawing and leaving all branch on it: 2 plays
 * moves, 4 marks stones after gameStop, 5 is set by gameEnd, 3 follows replay after the end, and 1
 * is set when leaving. setInfo and setGameInfo must run only after their header and game-info
 * packets have been unpacked, because they read _gh and _gi.
 */
package com.sylazo.games;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CBTimer;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CGibo;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CNotiMgr;
import com.sylazo.base.CScheduler;
import com.sylazo.base.CSoundMgr;
import com.sylazo.base.CTTimer;
import com.sylazo.base.CUtils;
import com.sylazo.base.CUtils.TChatMsg;
import com.sylazo.chat.CChat;
import com.sylazo.chat.CChatView;
import com.sylazo.common.CBoard;
import com.sylazo.common.CBoardActivity;
import com.sylazo.common.CBoardProc.TMoveRec;
import com.sylazo.common.CMessageBox;
import com.sylazo.common.CUserMgr;
import com.sylazo.control.CCmdBar;
import com.sylazo.control.CNaviBar;
import com.sylazo.control.CPungsun;
import com.sylazo.control.CTitleBar;
import com.sylazo.control.CUserBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.CNetworkDB;
import com.sylazo.network.Protocol;
import com.sylazo.network.Protocol.TCallPacket;
import com.sylazo.network.Protocol.TDBGiboPkt;
import com.sylazo.network.Protocol.TGEndPacket;
import com.sylazo.network.Protocol.TGameIPacket;
import com.sylazo.network.Protocol.TGegaPacket;
import com.sylazo.network.Protocol.THeadPacket;
import com.sylazo.network.Protocol.THeadPkt;
import com.sylazo.network.Protocol.TMODSRec;
import com.sylazo.network.Protocol.TMODURec;
import com.sylazo.network.Protocol.TOWPaPacket;
import com.sylazo.network.Protocol.TSEndPacket;
import com.sylazo.network.Protocol.TTimeInfo;
import com.sylazo.network.Protocol.TTimePacket;
import com.sylazo.setting.CSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The activity also listens for navigation button clicks, seek bar changes and touches on both
 * scroll views, so onClick, onProgressChanged and onTouch all route back into this class.
 */
public class CDaegukBoard extends CBoardActivity implements OnClickListener, OnSeekBarChangeListener, View.OnTouchListener {
	
	// 테스트용 터치 이동(예약수 커서 이동) 모드
	public static boolean TEST_TOUCH_MOVE = false;
	
	/**
	 * Set when this player passes in onTurn. If the opponent's next move is also a pass, the 45020
	 * handler answers with sendPktGaegaOk; any real opponent move clears the flag.
	 */
	boolean				_isPassMove;
	
	/**
	 * Both stay -1 until sendGameEnd2 stores a result. setToolbar3 uses both at -1 to label its
	 * second button as estimate rather than appeal, and onAppeal sends the stored pair with the
	 * appeal.
	 */
	private int 		_winner = -1;
	private int 		_diff = -1;
	
	/**
	 * Black player's language, level, name, nickname and rating points. setInfo fills them from
	 * CMyInfo for our own side or from CUserMgr for the opponent, and masks the level to 0..255;
	 * the 36075 handler shows them in the user bar.
	 */
	int					_blang;
	int					_bglvl;
	String				_bname;
	String				_bnick;
	int					_brpnt;
	/**
	 * White player's counterparts of the black fields above, filled by the same branches of
	 * setInfo with the roles swapped.
	 */
	int 				_wlang;
	int 				_wglvl;
	String				_wname;
	String				_wnick;
	int 				_wrpnt;
	
	/**
	 * _anchor1 holds the touch-down point in view coordinates and follows drag scrolling; _anchor2
	 * holds the latest move point fed to the test cursor logic.
	 */
	Point 				_anchor1;
	Point 				_anchor2;

	/**
	 * Touch-down point, passed with the release point to _board.canTouch to decide whether a
	 * release counts as a tap on the zoomed board.
	 */
	Point				_touch_p1;
	Point				_touch_p2;
	
	// Title
	CTitleBar			_titleBar;
	
	// Contents
	ScrollView			_v_scroll = null;
	HorizontalScrollView	_h_scroll = null;
	CBoard				_board = null;
	CUserBar			_userBar = null;
	CNaviBar			_naviBar = null;
	CChat				_cchat = null;
	
	// Command
	CCmdBar				_cmdBar = null;
	/**
	 * Command bar slot indexes that the toolbars reassign: setToolbar1 puts analysis at 2 and
	 * estimate at 3, and setToolbar3 puts analysis at 0 and replay navigation at 3. ChangeButton
	 * calls in onAnalysis, onStopReview and onShowNavi therefore hit whichever toolbar is showing.
	 */
	int 				_b_analysis;
	int 				_b_susun_move;
	int 				_b_estimate;
	
	// Chatting
	
	LinearLayout.LayoutParams _layoutBoardLayoutOR = null;	/* 오리지널 판 레이아웃 */
	LinearLayout.LayoutParams _layoutBoardLayoutFix = null;	/* 판 크기에 맞춘 고정 레이아웃 */
	LinearLayout.LayoutParams _layoutChatLayoutOR = null;	/* 오리지널 채팅창 */
	LinearLayout.LayoutParams _layoutChatLayoutFix = null;	/* 남은 세로크기를 채우는 채팅창*/
	boolean				_bChatFullSize = false;
	

	/**
	 * Argument of changeChatMode; each value selects one branch of its switch.
	 */
	public enum eModeChat {
		MODE_ORIGINAL,					/* 오리지널모드(위는 판, 아래는 채팅창)*/
		MODE_CHAT_FULL_MIN, 			/* 고정 레이아웃과 오리지널 레이아웃을 번갈아 바꾼다 */
		MODE_CHAT_BAR_HIDE 				/* 유저바, 네비바를 숨기거나 다시 보이게 한다 */
	}
	private LinearLayout				_board_layout = null;
	
	// Timer
	CBTimer				_btimer = null;
	
	/**
	 * Autoplay timer. It is non-null only between onAuto and stopAuto, so a second onAuto never
	 * starts a second timer.
	 */
	CTTimer				_atimer;
	/**
	 * Move number the seek bar was last at. -1 means unknown, and onSeek then treats the slider as
	 * sitting on the last move.
	 */
	int					_prevSlidePos = -1;
	
	// ChatView activity
	CChatView			_chatView = null;
	
	/**
	 * _isZoom follows zoomIn and zoomOut. setInfo sets _isActive to true, and most commands do
	 * nothing until then. _isSameCondition turns false when a level packet shows that either
	 * player's level changed, which makes onOneMore send a call request instead of a plain
	 * rematch.
	 */
	boolean				_isZoom = false;
	boolean				_isActive = false;
	boolean				_isSameCondition = true;
	/**
	 * Number of analysis sessions opened, passed to CMyInfo.canAccess2(12, ...) to limit further
	 * ones.
	 */
	int					_self_put_count = 0;
	/**
	 * Mode saved by gameEnd just before it switches to 5, so that setGameInfo can return to
	 * marking mode 4 when a resumed game had ended during marking.
	 */
	int 				_sav_prev_gmode = 0;
	/**
	 * Seconds left in the opponent-disconnect countdown. It starts at 300, onTimeout lowers it by
	 * 10 per tick, and while it is above 0, onOneMore is ignored.
	 */
	int					_t_disconn = 0;
	
	/**
	 * Original bar heights, -1 until the first changeChatMode caches them, so they can be restored
	 * after being collapsed to 0.
	 */
	int					_naviBar_height = -1;
	int					_userBar_height = -1;
	
	/**
	 * Result text of the finished game. It is empty during play; updateTitleText appends it to the
	 * title, saveGibo stores it, and flipCurrentView opens chat in mode 1 only while it is empty.
	 */
	String				_gresult = "";

	/**
	 * Ten-second repeating timer of the disconnect countdown; discTimerClose stops it and clears
	 * the reference.
	 */
	CTTimer				_timer_dis = null;
	
	private CMessageBox _msgboxQEndDMark = null; 	/* 지정마침 확인 메시지 박스 */
	private CMessageBox _msgboxGameEnd = null; 	/* 종국했을때 종국 메시지 박스 */		
	
	// Game info
	CGibo				_sgibo = new CGibo();
	
	/**
	 * Decoded packet state shared between net_handleData and net_handleUI. _gh is the game header,
	 * whose Pairs[0] is black and Pairs[1] is white; _gend is reused for every end-related request
	 * and reply; _gm is the last move; _gi is the game info or mark list.
	 */
	Protocol.TGameHPacket  		_gh = new Protocol.TGameHPacket();
	Protocol.TGEndPacket   		_gend = new Protocol.TGEndPacket();
	Protocol.TGameMPacket       _gm = new Protocol.TGameMPacket();
	Protocol.TGameIPacket  		_gi = new Protocol.TGameIPacket();
	/**
	 * _gi_end is non-null while an end-of-marking proposal waits for an answer. _gi_tmp is our own
	 * working mark list: MoveP[0].y is the count, MoveP[1] is the last changed point, and the
	 * marked points start at index 2.
	 */
	Protocol.TGameIPacket		_gi_end = null;
	Protocol.TGameIPacket		_gi_tmp = new Protocol.TGameIPacket();
	/**
	 * True while a marking proposal is pending. It makes net_handleData skip incoming mark updates
	 * and makes onTouchStopG ignore taps.
	 */
	boolean						_giLock = false;
	Protocol.TStopPacket		_sp = new Protocol.TStopPacket();
	Protocol.TGlvlPacket        _gp = new Protocol.TGlvlPacket();

	private CPungsun 			_tbox_layout;
	private ArrayList<CUtils.TChatMsg>		_arryChatViewMsg = new ArrayList<CUtils.TChatMsg>();

	/**
	 * Chat packet and canned-message packet, decoded in net_handleData and turned into chat lines
	 * in net_handleUI.
	 */
	Protocol.TMOWCPacket   		_cp = new Protocol.TMOWCPacket();
	Protocol.TMOLCPacket   		_mp = new Protocol.TMOLCPacket();
	
	Protocol.TCTopPacket   		_ct = new Protocol.TCTopPacket();
	
	Protocol.TMemoPacket    	_memop_master = new Protocol.TMemoPacket();
	
	/**
	 * Permission flags, each read from one bit of _gh.RKind in setInfo; _HelpOK and _EvalOK
	 * disable toolbar buttons in setToolbar1.
	 */
	boolean						_RetrOK = true;   // 대국복기 사용여부
	boolean						_MemoOK = true;   // 쪽지 사용허용여부
	boolean						_HelpOK = true;   // 도우미 사용 여부 (수읽기)
	boolean						_EvalOK = true;   // 형세분석 사용여부 (수읽기)
	boolean						_SelSOK = true;   // 지정마침 허용 여부
	
	
	Protocol.TGegaPacket		_gegap = new Protocol.TGegaPacket();
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.cdaegukboard);

        super.onCreate(savedInstanceState);
        
        COroBaduk.__setTopActivity(this, true);
        
        _board_layout = (LinearLayout) findViewById(R.id.DaegukBoard_Layout);
        
        // The chat panel starts without its edit bar. Tapping the chat toggles the user and
        // navigation bars through MODE_CHAT_BAR_HIDE.
        _cchat = (CChat) findViewById(R.id.cchat);
        _cchat.setEditBarVisible(false);
        _cchat.setOnClickView(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeChatMode(eModeChat.MODE_CHAT_BAR_HIDE);
			}
		});
        
        _cchat.clear();
        _cchat.invalidate();
        
        // These per-game counters and flags are reset on every create, because the activity can be
        // recreated for a new game.
        _prevSlidePos = -1;
        _t_disconn = 0;
        _self_put_count = 0;
        _isSameCondition = true;
        _isZoom = false;
        _isActive = false;
        
        _tbox_layout = (CPungsun) findViewById(R.id.pungsun);
        _titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
        _userBar = (CUserBar) findViewById(R.id.cuserbar);
        _naviBar = (CNaviBar) findViewById(R.id.cnavibar);
        _cmdBar = (CCmdBar) findViewById(R.id.ccmdbar);
        
        // These setup calls need the views looked up above. setBoard also reads the heights of the
        // title, user, chat and command bars to size the board.
        setButtons();
        setTimer();
        setNaviToolbar();
        
        setBoard();

        CNetwork net = CNetwork.getInstance();

        // Packets that arrived before this activity existed are drained in order. Each one is
        // decoded into fields by net_handleData, acted on by net_handleUI with the same kind, and
        // then released by its PktSize bytes.
        THeadPkt h = new THeadPkt();
        
        // 쌓여 있는 패킷을 처리한다.
        while(net.isBuffer()){
        	byte[] buff = net.getBuffer();
        	h.unpack(buff);
        	
       		net_handleData(buff);
       		net_handleUI(h.PktKind);
        	net.completeGetBuffer(h.PktSize);
        } 
        
        // Stops the scheduler's stop_u work while in the game; leaveRoom starts it again with
        // start_u.
        CScheduler.getInstance().stop_u();
        
        // 채팅 메시지 배열 클리어
        CMyInfo.clearChatArray(2);
        
        // 기존에 채팅 Off 했다가 켬
        CNetwork.getInstance().chatOn(1, true);
        
        // Must come after setBoard, because the fixed board layout built in changeChatMode is
        // sized from _board's screen width and board height.
        changeChatMode(eModeChat.MODE_ORIGINAL);
        
        // 테스트 모드에서만 터치 이동 사용
        TEST_TOUCH_MOVE = true;
        // TEST_TOUCH_MOVE is static, so every onCreate rewrites it from CSetting.isTest(). When
        // true, touches move a reserved-stone cursor, and command button 2 places that stone
        // instead of opening analysis.
        if (!CSetting.isTest()) {
        	TEST_TOUCH_MOVE = false;
        }
    }
    
    /**
     *  판과 채팅창, 유저바, 네비바의 레이아웃 모드를 바꾼다.
     */
    
    protected void changeChatMode(eModeChat mode){
    	
    	// The views must exist; before onCreate finds them, mode changes are ignored.
    	if (_board_layout == null || _cchat == null) { return; }
    	
    	// 처음 한 번만 기본 레이아웃을 가져온다.
    	if (_layoutBoardLayoutOR == null) {_layoutBoardLayoutOR = (LinearLayout.LayoutParams) _board_layout.getLayoutParams();  }
    	// The fixed board layout is built once: the board's screen width by its board height plus
    	// a 6 dip margin, centred. Later board size changes are not picked up.
    	if (_layoutBoardLayoutFix == null) {
			int w = _board._screen_w;
			int bh = _board.getBoardH();
			int h_margin = CUtils.getDiptoPx(CDaegukBoard.this, 6.0f);
			
			_layoutBoardLayoutFix = new LinearLayout.LayoutParams(w, bh+h_margin);
			_layoutBoardLayoutFix.gravity = Gravity.CENTER;
			
		}
    	
    	if (_layoutChatLayoutOR == null) { _layoutChatLayoutOR = (LinearLayout.LayoutParams) _cchat.getLayoutParams();  }
    	// Zero height with weight 1 lets the chat take all vertical space left after the board and
    	// the bars.
    	if (_layoutChatLayoutFix == null) {
    		_layoutChatLayoutFix = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    		_layoutChatLayoutFix.weight = 1;
    	}
    	
    	// Heights are cached only once, so values collapsed to 0 by MODE_CHAT_BAR_HIDE are never
    	// cached by mistake.
    	if (_userBar_height == -1) { _userBar_height = _userBar.getLayoutParams().height; }
    	if (_naviBar_height == -1) { _naviBar_height = _naviBar.getLayoutParams().height; }
    	
    	
    	switch(mode){
	    	// Restores both bar heights and installs the fixed board and chat layouts.
	    	case MODE_ORIGINAL: 
	    		
					_userBar.getLayoutParams().height = _userBar_height;
					_naviBar.getLayoutParams().height = _naviBar_height;
					
					_board_layout.setLayoutParams(_layoutBoardLayoutFix);
					_cchat.setLayoutParams(_layoutChatLayoutFix);
				break;
	    	case MODE_CHAT_FULL_MIN: 
	    		// An identity test on the params object: if the cached fixed object is installed,
	    		// the fixed layout is active, so both views switch back to their original params;
	    		// otherwise they switch to the fixed ones.
	    		if (_cchat.getLayoutParams() != _layoutChatLayoutFix) {
	    			_board_layout.setLayoutParams(_layoutBoardLayoutFix);
	    			_cchat.setLayoutParams(_layoutChatLayoutFix);
		    	} else { 
		    		_board_layout.setLayoutParams(_layoutBoardLayoutOR);
		    		_cchat.setLayoutParams(_layoutChatLayoutOR);
		    	}
	    		break;
	    	case MODE_CHAT_BAR_HIDE: 
	    		_board_layout.setLayoutParams(_layoutBoardLayoutFix);
				_cchat.setLayoutParams(_layoutChatLayoutFix);
				
	    		// The bars count as hidden only when both heights are 0. Any other state,
	    		// including only one bar at 0, collapses both.
	    		if (_userBar.getLayoutParams().height == 0 && _naviBar.getLayoutParams().height == 0) {
	    			_userBar.getLayoutParams().height = _userBar_height;
	    			_naviBar.getLayoutParams().height = _naviBar_height;
	    		} else {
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
    
		// A returning chat view is dropped. While _chatView is null, incoming chat is buffered in
		// _arryChatViewMsg instead.
		_chatView = null;
    	if (_cchat != null) { _cchat.update(); }
    	
		COroBaduk.__setTopActivity(this, true);
    	
	    super.onResume();
    }
    
    @Override
    protected void onPause() {
	    super.onPause();
    }
    
    @Override
    protected void onStop() {
	    super.onStop();
	    
	    // Closes any activity started from here for result with request code 1010 once this screen
	    // is no longer visible.
	    finishActivity(1010);
    }
    
    @Override
    protected void onDestroy() {
    	
    	// Clears buffered chat, then stops autoplay, the disconnect countdown and the game clock
    	// so that no timer callback reaches this activity after it is destroyed.
    	if (_arryChatViewMsg != null) {
    		_arryChatViewMsg.clear();
    	}
    	
    	if (_cchat != null) {
    		_cchat.clear();
    	}
    	
    	stopAuto();
    	discTimerClose();
    	_btimer.stop();
    	
	    super.onDestroy();
    }
    
    /**
     * 타이틀바의 타이틀과 서브 타이틀을 세팅한다.
     * @param Title 타이틀
     * @param color 타이틀 글자색
     * @param subTitle 서브 타이틀
     */
    public void SetTitle( String Title ,int color , String subTitle )
	{
		// Also passes the title to setTitleText, so the activity title follows the title bar.
		if ( _titleBar != null ) {
			_titleBar.setTitleTextColor(color);
			_titleBar.setTitle(Title, subTitle);
			setTitleText(Title);
		}
	}
    
    /**
     * Applies a freshly unpacked header _gh. It resets the stored result, reads the permission
     * bits, fills both players' info, configures the clock and the board, and switches the screen
     * to play layout with toolbar 1; it also makes the screen active.
     */
    public void setInfo(){
    	_winner = -1;
    	_diff   = -1;
    	
    	// Closes an end-of-game box left from the previous game, for example when a rematch header
    	// arrives.
    	if (_msgboxGameEnd != null) { _msgboxGameEnd.onClose(); }
    	
    	CMyInfo.saveGameServerIdx();
    	
		// Each RKind bit enables one feature: 0x80 replay, 0x40 memo, 0x20 helper, 0x10 estimate,
		// 0x08 mark completion. For example, 0xE0 enables the first three and disables the last
		// two. Masking after promotion keeps the 0x80 test right even though the byte is negative.
		byte rk = _gh.RKind;
    	_RetrOK = (rk & 0x80) > 0;
    	_MemoOK = (rk & 0x40) > 0;
    	_HelpOK = (rk & 0x20) > 0;
    	_EvalOK = (rk & 0x10) > 0;
    	_SelSOK = (rk & 0x08) > 0;
		
    	
    	// _stone 1 means we hold Pairs[0] and play black, so our own info fills the black fields
    	// and the opponent in Pairs[1] is looked up. Otherwise the roles are swapped.
    	if (CMyInfo._stone == 1) {
			_blang = CMyInfo._dbi.Lang;
			_bglvl = CMyInfo._Glvl & 0xff;
			_bname = CMyInfo._dbi.Name;
			_bnick = CMyInfo._dbi.Nick;
			_brpnt = CMyInfo._dbi.WRPnt;
		
			int tid = _gh.Pairs[1].IUID;
			TMODURec trec = CUserMgr.getInstance().lookup(tid);
			if (trec != null) {
				_wlang = trec.Lang;
				_wglvl = trec.Glvl & 0xff;
				_wname = _gh.Pairs[1].Name;
				_wnick = trec.Name;
				_wrpnt = trec.RPnt;
			} else {
				_wname = _gh.Pairs[1].Name;
				CNetwork.getInstance().getGlvl(_gh.Game);
			}
		} else {
			int tid = _gh.Pairs[0].IUID;
			TMODURec trec = CUserMgr.getInstance().lookup(tid);
			if (trec != null) {
				_blang = trec.Lang;
				_bglvl = trec.Glvl & 0xff;
				_bname = _gh.Pairs[0].Name;
				_bnick = trec.Name;
				_brpnt = trec.RPnt;
			} else {
				_bname = _gh.Pairs[0].Name;
				CNetwork.getInstance().getGlvl(_gh.Game);
			}
			
			_wlang = CMyInfo._dbi.Lang;
			_wglvl = CMyInfo._Glvl & 0xff;
			_wname = CMyInfo._dbi.Name;
			_wnick = CMyInfo._dbi.Nick;
			_wrpnt = CMyInfo._dbi.WRPnt;
		}
		
    	if (_btimer != null) {
    		// Loads base time and tick settings, then each side's remaining time and ticks; side 1
    		// is black and side 2 is white.
    		_btimer.setValue(CMyInfo._stone, _gh.BaseT, _gh.TickC, _gh.TickT);
    		_btimer.setTimeInfo(1, _gh.BTime, _gh.BTick, _gh.BTicO);
    		_btimer.setTimeInfo(2, _gh.WTime, _gh.WTick, _gh.WTicO);
    	}
    	
    	if (_board != null) {
    		if (_board.prepareZoomOut()) { zoomOut(); }
    		_board.setInitValueForDaeguk(_gh.State, _gh.Handi, CMyInfo._stone);
    	}
    	
    	if (_userBar != null) {
    		// Flags are indexed by language code minus one.
    		_userBar.setBflag(_blang-1);
	    	_userBar.setWflag(_wlang-1);
	    	
	    	String bname, wname;
	    	// English shows account names, others show nicknames; a missing nickname falls back
	    	// to the name.
	    	if (CMyInfo._lang == CMyInfo.LANG_ENGLISH) {
	    		bname = _bname;
	    		wname = _wname;
	    	} else {
	    		bname = _bnick;
	    		wname = _wnick;
	    	}
	    	
	    	if (bname == null) bname = _bname;
	    	if (wname == null) wname = _wname;
	    		
	    	bname += " "+CUtils.glvl2str(_bglvl);
	    	_userBar.setBUserInfo(bname);
	    	
	    	wname +=  " "+CUtils.glvl2str(_wglvl);
	    	_userBar.setWUserInfo(wname);
	    	
	    	// NTurn is 0-based, while the user bar uses 1 for black and 2 for white.
	    	_userBar.setTurn(_gh.NTurn+1);
    	}
    	
    	// Clearing the result makes updateTitleText show only the handicap text and lets
    	// flipCurrentView open chat in mode 1 again.
    	if (_gresult != null) _gresult = "";
    	discTimerClose();
    	
    	updateTitleText(false);

    	setTurnButton();
    	stopAuto();
    	
    	// Play layout: navigation bar hidden, user bar shown, command bar with the play buttons.
    	_naviBar.Hide();
    	_userBar.show();
    	setToolbar1();
    	
    	if (_sgibo._RE != null) _sgibo._RE = "";
    	_isActive = true;
    	_self_put_count = 0;
    	
    	if (_cchat != null) {
    		// The Chinese message wraps the room slot number between two strings; other languages
    		// put the number first.
    		String msg = String.valueOf(_gh.GSlot) + CUtils.localString(R.string.MSG_INTO_ROOM, "번방에 들어 왔습니다.");
    		if (CSetting.getLang() == CSetting.eLang.LANG_CN) {
    			msg = CUtils.localString(R.string.MSG_INTO_ROOM_CN1, "") + _gh.GSlot + CUtils.localString(R.string.MSG_INTO_ROOM_CN2, "");
    		}	
    		
    		_cchat.chatMsg(0, msg);
    		// GKind 0 posts the rating-game notice and GKind 1 the friendly-game notice.
    		if (_gh.GKind == 0) {
    			msg = CUtils.localString(R.string.MSG_RATING_GAME, "본 대국은 레이팅 대국입니다.");
    		} else if (_gh.GKind == 1) {
    			msg = CUtils.localString(R.string.MSG_FRIENDSHIP_GAME, "본 대국은 친선대국입니다.");
    		}
    		_cchat.chatMsg(0, msg);
    		
    		_cchat.chatMsg(0, CUtils.localString(R.string.MSG_GAME_START, "대국을 시작합니다."));	
    		
    	}
    	
		if (_board.prepareZoomOut()) {
			zoomOut();
		}
    }
    
    /**
     * Applies a game-info packet _gi to resume an interrupted game. The board is rebuilt from it
     * and both clocks are reloaded; the game then goes back either to marking mode 4 or to play
     * mode 2.
     */
    public void setGameInfo(){
    	// A resumed game starts with no pending marking proposal and no pass.
    	_giLock = false;
    	_isPassMove = false;
    	_board.initBoard(_gi);
    	_board.setNeedsDisplay();
    	
    	_btimer.setTimeInfo(1, _gh.BTime, _gh.BTick, _gh.BTicO);
		_btimer.setTimeInfo(2, _gh.WTime, _gh.WTick, _gh.WTicO);
    	_btimer.update(1);
    	_btimer.update(2);
    	
    	if (_gresult != null) _gresult = "";
    	
    	discTimerClose();
    	updateTitleText(false);
    	
    	setTurnButton();
    	stopAuto();
    	
    	_naviBar.Hide();
    	_userBar.show();
    	
    	String str = CUtils.localString(R.string.MSG_REPLAY, "중단대국를 이어두기합니다.");
    	// If the game had ended (mode 5) while in marking mode 4, resuming returns to marking
    	// rather than play.
    	if (CMyInfo._gmode == 5 && _sav_prev_gmode == 4) {
    		CMyInfo._gmode = 4;
    	}
		// gameStop stops the clock, switches to toolbar 2 and sets mode 4. The notice joins the
		// resume text with the marking instructions.
		if (CMyInfo._gmode == 4) {
			updateSeqNo();
			gameStop();
			String str2 = CUtils.localString(R.string.MSG_COMPLETE_POINTING, "화면에 터치하여 사석과 빅 주위의 공배를 지정하시고, 끝나면 지정마침 버튼을 누르세요.");
			String msg = str + " " + str2;
			CMessageBox mb = new CMessageBox(CMessageBox.TYPE_NOTICE , 0, msg);
			mb.show();
		} else {
			// Resumed play starts the clock at once, without waiting for a first move as setTurn
			// does.
			CMyInfo._gmode = 2;
			_btimer.start();
			
			int turn = _board.getCurTurn();
	    	setTurn(turn);
	    	updateSeqNo();
	    	
	    	CMessageBox mb = new CMessageBox(CMessageBox.TYPE_NOTICE , 0, str);
			mb.show();
		}
    }
    
    
    @Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Every progress change, whether made by the user or not, replays the board to the slider
		// position through onSeek.
		onSeek();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {	}

	@Override
    public void onClick(View v) {
    	// Navigation bar buttons only; the title and command bar buttons use their own listeners.
    	switch( v.getId() ) {
		case CNaviBar.ID_BACK: 
			onBack(); 
			break;
		case CNaviBar.ID_AUTO: 
			onAuto(); 
			break;
		case CNaviBar.ID_STOP: 
			stopAuto(); 
			break;
		case CNaviBar.ID_FORE: 
			onFore(); 
			break;
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        
    	// Back is always consumed. The activity closes only if canLeaveGame allows it, and exit
    	// checks again before finishing.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (canLeaveGame()) {
    			exit();
    		}
    	} else {
    		ret = super.onKeyDown(keyCode, event);
    	}
    	return ret;
    }
    
    void setButtons(){
    	setTurnButton();
    	setRightButton(0);
    }
    
    void setRightButton(int type)
    {
    	// Type 0 is the info button that opens the chat view. Any other type is the zoom-out
    	// button; zoomIn passes 1 and zoomOut passes 0.
    	if(type == 0){
    		_titleBar.setRightButton(CUtils.localString(R.string.MSG_INFOSEE, "정보보기"), R.drawable.b_comment, new View.OnClickListener() {
	    			public void onClick(View v) {
	    				flipCurrentView();
	    			}
	    		});
    	}else{
	    	_titleBar.setRightButton("",R.drawable.b_zoomout , new View.OnClickListener() {
	    			public void onClick(View v) {
	    				flipCurrentView2();
	    			}
	    		});
    	}
    }
    
    void setTurnButton()
    {
		String s = CUtils.localString(R.string.BTN_TURNOVER, "순서넘김");
    	// The button is replaced only when its title differs, so repeated calls keep the existing
    	// listener.
    	if ( !_titleBar.getLeftButtonTitle().equals(s) ) {
    		_titleBar.setLeftButton(s, -1, new OnClickListener() { 
    				public void onClick( View v ){ onTurn(); }
    			});
    	}
    }
    
    void setExitButton()
    {
		String s = CUtils.localString(R.string.BTN_LEAVE_ROOM, "퇴실하기");
    	// Same title check as setTurnButton; gameEnd and net_onClose both switch the left button
    	// to leaving.
    	if ( !_titleBar.getLeftButtonTitle().equals(s) ) {
    		_titleBar.setLeftButton(s, 0, new OnClickListener() {
    			public void onClick( View v ){ exit(); }
    		});
    	}
    }
    
    void setTimer()
    {
    	_btimer = new CBTimer( this );
    }
    
    void setBoard()
    {
		_anchor1 = new Point();
		_anchor2 = new Point();

		_touch_p1 = new Point();
		_touch_p2 = new Point();
    	
    	_v_scroll = (ScrollView) findViewById(R.id.verticalScroll);
    	_v_scroll.setVerticalFadingEdgeEnabled(false);
    	_v_scroll.setVerticalScrollBarEnabled(true);
    	_v_scroll.setOnTouchListener(this);
    	
    	_h_scroll = (HorizontalScrollView) findViewById(R.id.horizontalScroll);
    	_h_scroll.setHorizontalFadingEdgeEnabled(false);
    	_h_scroll.setHorizontalScrollBarEnabled(true);
    	_h_scroll.setOnTouchListener(this);
    	
    	// Board height is the real board size minus the title, user and command bars. For example,
    	// a width of 720 and a remaining height of 1100 with a 300 px chat keeps the chat (720 <
    	// 800) and leaves a height of 800.
    	Point size = CUtils.getBoardRealSize(this);
        	
    	int h_title = _titleBar.getLayoutParams().height;
    	int h_userbar = _userBar.getLayoutParams().height;
    	int h_cchat = _cchat.getLayoutParams().height;
    	int h_cmdbar = _cmdBar.getLayoutParams().height;
    	
    	int w = size.x;
    	int h = size.y - (h_title + h_userbar + h_cmdbar);
    	
    	
    	
    	// If the width is at least the height left after the chat, the chat is hidden and takes no
    	// space.
    	if (w >= h - h_cchat) {
    		_cchat.setVisibility(View.GONE);
    	} else {
    		h -= h_cchat;
    	}
    	
    	// 가로가 더 길면 가로와 세로를 바꾼다.
    	if (w > h ) {
    		int tmp = w;
    		w = h;
    		h = tmp;
    	}
        
    	_board = (CBoard) findViewById(R.id.board);
        _board.init(this, 0, w, h, false);
        // The vertical scroll view is fixed to the board's computed screen size; zoomIn and
        // zoomOut later swap this layout.
        _v_scroll.setLayoutParams(new LinearLayout.LayoutParams(_board._screen_w, _board._screen_h));
    }
    
    void setBoardInfo(){

    }
    
    /**
     * Play toolbar: slot 0 onGaega, 1 onForgive, 2 analysis or, in test mode, placing the reserved
     * stone, and 3 estimate.
     */
    void setToolbar1(){
        if (_cmdBar != null) {
        	String s1 = CUtils.localString(R.string.BTN_GAEGA, "계가요청");
        	String s2 = CUtils.localString(R.string.BTN_GIVEUP, "불계선언");
        	String s3 = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
        	String s4 = CUtils.localString(R.string.BTN_ESTIMATE, "형세분석");
        	
        	_cmdBar.Clear();
        	
        	_cmdBar.AddButton(0,  s1, new View.OnClickListener() {
    			public void onClick(View v) {
    				onGaega();
    			}
    		});
        	
    		_cmdBar.AddButton(1, s2, new View.OnClickListener() {
    			public void onClick(View v) {
    				onForgive();
    			}
    		});
    		
    		_b_analysis = 2;
    		_b_estimate = 3;
    		_cmdBar.AddButton(_b_analysis, s3, new View.OnClickListener() {
    			public void onClick(View v) {
    				
    				// Test mode places the reserved stone and runs the same sequence as a normal
    				// tapped move: redraw, sound, zoom out, send, advance the turn and update the
    				// counter.
    				if (TEST_TOUCH_MOVE) {
    					// 테스트 모드에서는 예약수 자리에 착수한다.
    					Point reserved = _board.getPntReserveStone();
    					if (_board.putStone(reserved)) {
    						_board.setNeedsDisplay();
							CSoundMgr.getInstance().play(0);
							if (_board.prepareZoomOut()) {
								zoomOut();
							}
							sendStone(reserved, CMyInfo._stone, _board.getSeqNo());
							setTurn(_board.getCurTurn());
							updateSeqNo();
    					}
    				} else {
    					onAnalysis();
    				}
    			}
    		});
    		// Features disabled by the header bits stay visible but greyed and unclickable.
    		if (!_HelpOK) {
    			Button btn = _cmdBar.GetButton(_b_analysis);
	    		if (btn != null) {
	    			btn.setTextColor(0xFF838383);
	    			btn.setEnabled(false);
	    		}
    		}
    		
    		_cmdBar.AddButton(_b_estimate, s4, new View.OnClickListener() {
    			public void onClick(View v) {
    				onEstimate();
    			}
    		});
    		if (!_EvalOK) {
				Button btn = _cmdBar.GetButton(_b_estimate);
				if (btn != null) {
	    			btn.setTextColor(0xFF838383);
	    			btn.setEnabled(false);
	    		}
    		}
    		
    	}
    }
    
    void setToolbar2(){
    	
    	if (_cmdBar != null) {
    		// Marking toolbar shown by gameStop in mode 4: slot 0 onSasuk, 1 onDaegukMode, 2
    		// onForgive.
    		String s1 = CUtils.localString(R.string.BTN_SASUKOK, "지정마침");
    		String s2 = CUtils.localString(R.string.BTN_DAEGUKMODE, "대국모드");
    		String s3 = CUtils.localString(R.string.BTN_GIVEUP, "불계선언");
    		
    		_cmdBar.Clear();
    		_cmdBar.AddButton(0, s1, new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSasuk();
				}
    		});

    		_cmdBar.AddButton(1, s2, new OnClickListener() {
				@Override
				public void onClick(View v) {
					onDaegukMode();
				}
    		});
    		
    		_cmdBar.AddButton(2, s3, new OnClickListener() {
				@Override
				public void onClick(View v) {
					onForgive();
				}
    		});
    	}
    }
    
    void setToolbar3(){
    	
    	if (_cmdBar != null) {
    		String s1  = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
    		String s2;
    		// Slot 1 reads estimate until sendGameEnd2 has stored a result, and appeal after that.
    		// The click tests the same fields again, so the action follows the fields at click
    		// time.
    		if (_winner == -1 && _diff == -1) {
    			s2 = CUtils.localString(R.string.BTN_ESTIMATE, "형세분석");
    		} else {
    			s2 = CUtils.localString(R.string.BTN_APPEAL, "이의신청");
    		}
    		String s3 = CUtils.localString(R.string.BTN_ONEMORE, "한판 더");
    		String s4 = CUtils.localString(R.string.BTN_SUSUN_MOVE, "수순이동");
    		
    		_cmdBar.Clear();
    		
    		_b_analysis = 0;
    		_cmdBar.AddButton(_b_analysis, s1, new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAnalysis();
				}
			});
    		
    		_cmdBar.AddButton(1, s2, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_winner == -1 && _diff == -1) {
						onEstimate();
					} else {
						onAppeal();
					}
				}
			});
    		
    		_cmdBar.AddButton(2, s3, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onOneMore();
				}
			});
    		
    		// Slot 3 alternates between the replay navigation bar and the player info through
    		// onShowNavi and onShowDaeguInfo.
    		_b_susun_move = 3;
    		_cmdBar.AddButton(_b_susun_move, s4, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onShowNavi();
				}
			});
    		
    	}
    }
    
    void setNaviToolbar(){
        if (_naviBar != null) {
        	// A seek value of 1.0 puts the slider on the last move.
        	_naviBar.SetSeekValue(1.0f);
        	_naviBar.SetOnBtnsListener(this);
        	_naviBar.SetOnSeekListener( this );
        }
    }
    
    void flipCurrentView() {
    	if (_isActive) 
    	{
    		Intent in = new Intent(this, CChatView.class);
    		// Opens the chat view with pid 2 and the room slot. The extra mode 1 is added only
    		// while no result exists, and nothing happens before setInfo makes the screen active.
    		if (_gresult.length() == 0) in.putExtra("mode", 1);
    		in.putExtra("pid", 2);
    		in.putExtra("room", (int) _gh.GSlot);
    		startActivity(in);
    	}
    }
    
    void flipCurrentView2()
    {
    	if (_isActive) {
    		if (_board.prepareZoomOut()) {
    			zoomOut();
    		}
    	}
    }
    
    public boolean isExist(int iuid) {
    	// True when iuid is either player of the current header.
    	return (_gh.Pairs[0].IUID == iuid) || (_gh.Pairs[1].IUID == iuid);
    }
    
    void updateTitleText(boolean analysis)
    {
    	int color;
    	String sSubTitle = _titleBar.getSubTitle();
		
		// Keeps the existing subtitle, or shows a zero-move counter when there is none yet.
		if (sSubTitle == null || sSubTitle.equals("")) {
			sSubTitle = "(" + CUtils.localString(R.string.MSG_CURRENT, "현재") + " " + "0" + " " + CUtils.localString(R.string.MSG_SU, "수") + ")";
		}
    	
		String sTitle;
		if (analysis) {
			color = 0xFFFFFF00;
			sTitle = CUtils.localString(R.string.MSG_ANALYZE, "터치하시면 놓아보기가 됩니다.");
		} else {
			color = 0xFFFFFFFF;
			
			String t, sKomi;
			int kv = _gh.KomiV;
			// Handi 0 shows black's komi value with .5 appended, e.g. KomiV 6 gives the black
			// label followed by 6.5. Handi 1 shows the no-handicap label, and other values show
			// only the handicap string.
			switch(_gh.Handi) {
				case 0 :
					sKomi = CUtils.localString(R.string.MSG_BLACK, "흑") + " " + kv + ".5";
					t = _board.handiString(_gh.Handi) + "(" + sKomi + ")";
					break;
				case 1 :
					sKomi = CUtils.localString(R.string.MSG_NO_HANDICAP, "공제없음");
					t = _board.handiString(_gh.Handi) + "(" + sKomi + ")";
					break;
				default :
					t = _board.handiString(_gh.Handi);
				break;
			}
			
			// A non-empty result is appended after >>, e.g. handicap text >> result.
			if (_gresult != null && _gresult.length() > 0) {
				sTitle = t + " >> " + _gresult;
			} else {
				sTitle = t;
			}
		}
		SetTitle(sTitle, color, sSubTitle);
    }
    
    void setTurn(int turn){
    	// The clock starts on the first turn change after at least one move; with no moves it
    	// stays stopped. When _lang is 2 and it is our turn at that moment, updateGReqToDB also
    	// runs.
    	if (!_btimer.isRunning()) {
    		if (_board.getSeqNo() >= 1) { _btimer.start(); } /* 첫 수 이후에 시계를 시작한다. */
    		
		  	if (CMyInfo._lang == 2 && isMyTurn()) {
		  		CNetworkDB.getInstance().updateGReqToDB();	
		  	}
    	}
    	_btimer.setTurn(turn);
    	_userBar.setTurn(turn);
    }
    
    void updateSeqNo(){
    	
        int seq = _board.getSeqNo();
        int max = _board.getMaxSeqNo();
    	
        String c = CUtils.localString(R.string.MSG_CURRENT, "현재");
        String s = CUtils.localString(R.string.MSG_SU, "수");
        String str;
        // Reviewing earlier moves shows current/max, e.g. move 12 of 57 shows 12/57. At the last
        // move, only the current number is shown.
        if (seq < max) {
        	str = "(" + c + " " + seq + "/" + max + s + ")";
        } else {
        	str = "(" + c + " " + seq + s + ")";
        }
        
        _titleBar.updateSubTitle(str);
        
        // Captured-stone counts: x belongs to black and y to white.
        Point sasuk = _board.getSasukCount();
		_userBar.setBSasuk(sasuk.x);
		_userBar.setWSasuk(sasuk.y);
    }
    
    void sendStone(Point p, int stone, int seqNo)
    {
    	// The time for the packet is read from the clock of the given stone, while the colour
    	// fields come from CMyInfo._stone.
    	TTimeInfo ti = new TTimeInfo();
    	_btimer.getTime(stone, ti);
    	
    	Protocol.TGameMPacket gm = new Protocol.TGameMPacket();
    	gm.PktKind = '\uafdc';
    	gm.PktSize = Protocol.TGameMPacket.SIZE;
    	gm.Game = (short) _gh.Game;
    	gm.IUID = (short) CMyInfo._IUID;
    	// NTurn and Stone both carry our colour as 0 black or 1 white. MoveS is the move number
    	// after the move, and a pass is sent as point (0,0).
    	gm.NTurn = (byte) (CMyInfo._stone - 1);
    	gm.Stone = (byte) (CMyInfo._stone - 1);
    	gm.MoveS = (char) seqNo;
    	gm.MoveP.x = (byte) p.x;
    	gm.MoveP.y = (byte) p.y;
    	gm.NTime.RTime = ti.RTime;
    	gm.NTime.TickC = ti.TickC;
    	gm.NTime.TickO = ti.TickO;
    	gm.ICnt = 0;
    	gm.ChkS = 0;
    	
    	byte[] buff = gm.setpack(gm.PktSize);
    	CNetwork.getInstance().send(buff, gm.PktSize);
    	
    	_btimer.startNetCheck();
    }
    
    boolean canLeaveGame() {
    	boolean canLeave = false;
    	
    	CNetwork net = CNetwork.getInstance();
		// Leaving is refused while connected in play mode 2 or marking mode 4; a lost connection
		// always allows it.
		if ( net.isConnected() && (CMyInfo._gmode == 2 || CMyInfo._gmode == 4) ) {
			String msg = CUtils.localString(R.string.MSG_NOLEAVEGAME, "퇴실 노");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE,  0, msg);
			mbox.show();
		} else {
			canLeave = true;
		}
		
		return canLeave;
    }
    
    void exit(){
    	// 채팅 off
    	CNetwork.getInstance().chatOn(1, false);
    	
    	CNetwork net = CNetwork.getInstance();
    	
    	// Unless already in mode 1, stops autoplay, the countdown and both clocks, returns to mode
    	// 1, enters room 0 and restarts user updates before finishing.
    	if (canLeaveGame()) {
    		if (CMyInfo._gmode != 1) {
    			stopAuto();
    			discTimerClose();
    			
    			_btimer.stop();
    			_userBar.stopTimer();
    			CMyInfo._gmode = 1;
    			net.enterRoom(0);
    			net.startUpdateUsers(true);
    		}
    		
    		finish();
    	}
    }
    
    
    public void leaveForcibly() {
    	
    }
    
    public void leaveRoom() {
    	CNetwork net = CNetwork.getInstance();
    	
    	// Mode 1 comes first, so later packets are handled as outside a game; the scheduler work
    	// stopped in onCreate is restarted.
    	CMyInfo._gmode = 1;
    	net.chatOn(1, false);
    	net.leaveRoom();
    	
    	CScheduler.getInstance().start_u();
    }
    
    void saveGibo(){
    	// Saves only games of at least 20 moves, and only when the played-games setting and access
    	// level 10 allow it.
    	if (_board.getMaxSeqNo() >= 20 && CSetting.isSave1() && CMyInfo.canAccess(10)) {
	    	// Time fields are stored in minutes, e.g. BaseT 1800 gives "30". _RE takes _gresult,
	    	// so every caller runs gameEnd before saveGibo.
	    	_sgibo._TM = String.valueOf(_gh.BaseT/60);
	    	_sgibo._LT = String.valueOf((int) _gh.TickT);
	    	_sgibo._LC = String.valueOf(_gh.TickC);
	    	_sgibo._KO = String.valueOf((int) _gh.KomiV);
	    	Calendar c = Calendar.getInstance();
	    	SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
	    	_sgibo._RD = simpledateformat.format(c.getTime());
	    	_sgibo._PB = _bnick;
	    	_sgibo._BR = CUtils.glvl2str(_bglvl);
	    	
	    	_sgibo._PW = _wnick;
	    	_sgibo._WR = CUtils.glvl2str(_wglvl);
	    	
	    	_sgibo._GIBO = _board.makeSGF();
	    	_sgibo._board_type = _gh.State;
	    	_sgibo._handi = _gh.Handi;
	    	_sgibo._RE = _gresult;
	    	
	    	CDBHandler.getInstance().saveGibo(_sgibo);
	    }
    }
    
    /**
     * Enters marking mode 4. Both clocks stop, the reserved stone is cleared, analysis is left and
     * the board returns to the last move, the view zooms out and toolbar 2 appears.
     */
    void gameStop(){
    	_btimer.stop();
    	_userBar.stopTimer();
    	_board.clearReserveStone();
    	
    	if (_board.isAnalysisMode()) offAnalysisMode();
    	
    	if (_board.prepareZoomOut()) zoomOut();
    	
    	setToolbar2();
    	CMyInfo._gmode = 4;
    }
    
    /**
     * Finishes the game locally. It posts the result to chat, stops the clocks, shows the end
     * toolbar with navigation and the exit button, and saves the current mode for setGameInfo
     * before entering mode 5.
     */
    void gameEnd(String result)
    {
    	
    	if (_cchat != null) {
    		_cchat.chatMsg(1, result);
    		_cchat.update(780);
    	}
    	
    	_btimer.stop();
    	_userBar.stopTimer();
    	_board.clearReserveStone();
    	
    	if (_board.isAnalysisMode()) offAnalysisMode();
    	
		if (_board.prepareZoomOut()) zoomOut();
		
    	setToolbar3();
    	onShowNavi(); /* 네비게이션 슬라이더를 보인다. */
    	setExitButton(); /* 퇴실하기 */
    	
    	_sav_prev_gmode = CMyInfo._gmode;
    	CMyInfo._gmode = 5;
    	// Stored after setToolbar3 has run, so the title and later saveGibo calls show this
    	// result.
    	_gresult = result;
    	updateTitleText(false);
    }
    
    void onNaviBack()
    {
    	// Stepping back is blocked in marking mode 4 so the marked position stays on screen.
    	if (_isActive && CMyInfo._gmode != 4) {
    		_board.goBackward();
    		updateSeqNo();
    	}
    }   
    
    void onNaviFore()
    {
    	if (_isActive && _board.canForeward()) {
    		_board.goForeward();
    		updateSeqNo();
    	}
    }
    
    
    void onTurn()
    {
    	// Only the side to move may pass. After confirmation, the pass is recorded locally and
    	// sent as move (0,0) with our colour and move count.
    	if (_isActive && isMyTurn()) {
    		
    		String msg = CUtils.localString(R.string.MSG_REQ_TURNPASS, "순서넘김(착수포기)를 하시겠습니까?");
    		CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_YESNO , 0, msg) {
    			
    			public void onSelect(int choice) {
    				if (choice == 1) {
    					_board.passMove();
    					_board.clearReserveStone();
    					
    					int turn = CMyInfo._stone;
    					int moves = _board.getSeqNo();
    					Point point = new Point();
    					point.x = 0;
    					point.y = 0;
    					sendStone(point, turn, moves);
    					
    					// Marks our pass so that an opponent pass answered in 45020 leads to
    					// sendPktGaegaOk.
    					_isPassMove = true;
    					setTurn(_board.getCurTurn());
    					updateSeqNo();
    					
    					if (_board.prepareZoomOut()) {
    						zoomOut();
    					}
    				}
    			}    			
    		};
    		mbox.show();
    	}
    }
    
    void onGaega()
    {
    	if (_isActive) {
    		String msg = CUtils.localString(R.string.MSG_REQ_GAEGA, "계가요청을 하시겠습니까 ?");
    		CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_YESNO , 0, msg) {
    			public void onSelect(int choice) {
    				if (choice == 1) {
    					// Sends our request with our colour index, 0 black or 1 white. Our clock
    					// pauses until the opponent answers; a refusal arrives as 46030, which
    					// resumes it.
    					TGEndPacket ge = new TGEndPacket();
    					ge.PktKind = '\ub3c4';
    					ge.PktSize = TGEndPacket.SIZE;
    					ge.IUID = CMyInfo._IUID;
    					ge.Game = _gh.Game;
    					ge.Indx = (char) (CMyInfo._stone - 1);
    					
    					byte[] buff = ge.setpack(ge.PktSize);
    					CNetwork.getInstance().send(buff, ge.PktSize);
    					
    					_btimer.pause();
    				}
    			}
    		};
    		mbox.show();
    	}
    }
    
    void onForgive()
    {
    	if (_isActive) {
	    	String msg = CUtils.localString(R.string.MSG_REQ_GIVEUP, "불계패를 선언하시겠습니까?");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_YESNO , 0, msg) {
				public void onSelect(int choice) { 
					if (choice == 1) {
						TGEndPacket ge = new TGEndPacket();
						ge.PktKind = '\ub3b0';
						ge.PktSize = TGEndPacket.SIZE;
						ge.IUID = CMyInfo._IUID;
						ge.Game = _gh.Game;
						ge.Indx = (char) (CMyInfo._stone - 1);
						ge.ICnt = 0;
						ge.ChkS = 0;
						
						byte[] buff = ge.setpack(ge.PktSize);
						CNetwork.getInstance().send(buff, ge.PktSize);
					}
				}
			};
			mbox.show();
    	}
    }
    
    void onSasuk()
    { 
    	// Locks incoming mark updates while the dialog is open; choosing no unlocks them again.
    	_giLock = true;
    	String black = CUtils.localString(R.string.MSG_BLACK, "흑");
    	String white = CUtils.localString(R.string.MSG_WHITE, "백");
    	String confirm = CUtils.localString(R.string.MSG_SASUK_CONFIRM, "지정마침 하시겟습니까?");
    	// Count for the current marks, x for black and y for white, shown in the confirmation.
    	Point _r = _board.gaega();  /* 흑, 백 계가 결과 */
    
    	String msg = black + "(" + _r.x + ")" + " " + white + "(" + _r.y + ") "+ confirm;
    	_msgboxQEndDMark = new CMessageBox(CMessageBox.TYPE_YESNO , 0, msg) {
    		public void onSelect(int choice) { 
    			// If an opposing proposal _gi_end is already waiting, our answer is parked in the
    			// box: a copy of our marks on yes, null on no. The 46065 case then runs at once,
    			// and if we reject the opponent's proposal there, the parked marks are sent as our
    			// own.
    			if (_gi_end != null) {
    				Protocol.TGameIPacket gi = new Protocol.TGameIPacket();
    				gi.copy(_gi_tmp);
    				_msgboxQEndDMark.setObject((choice == 1) ? gi : null);
    				_msgboxQEndDMark.onDestroy();
    				net_handleUI(46065);
    			} else {
    				if (choice == 1) {
    					_msgboxQEndDMark.setObject(null);
    					
    					Protocol.TGameIPacket gi = new Protocol.TGameIPacket();
    					gi.copy(_gi_tmp);
    					gi.PktKind = '\ub3f1';
    					// Size is the fixed header plus 2 bytes per entry, counting the two header
    					// entries, e.g. 5 marked points give (5+2)*2 = 14 extra bytes.
    					gi.PktSize = (char) ((gi.MoveP[0].y+2)*2 + TGameIPacket.SIZE);
    					gi.IUID = (short) CMyInfo._IUID;
    					gi.Game = (short) _gh.Game;
    					gi.MoveS = 0;
    					gi.ChkS = 0;
    					gi.ChkC = 0;
    					
    					byte[] buff = gi.setpack(gi.PktSize);
    					CNetwork.getInstance().send(buff, gi.PktSize);
    				} else {
    					// Declining keeps marking: the board is redrawn and taps are allowed
    					// again.
    					_msgboxQEndDMark.setObject(null);
    					
    					_board.setNeedsDisplay();
    					_giLock = false;
    				}
    			}
    		}
    	};
    	_msgboxQEndDMark.show();
    }
    
    void onDaegukMode()
    {
    	String msg = CUtils.localString(R.string.MSG_REQ_DAEGUKMODE, "대국상태로 돌아가기 요청을 하시겠습니까?");
    	CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_YESNO , 0, msg) {
    		public void onSelect(int choice) { 
    			if (choice == 1) {
    				TGEndPacket ge = new TGEndPacket();
					ge.PktKind = '\ub405';
					ge.PktSize = TGEndPacket.SIZE;
					ge.IUID = CMyInfo._IUID;
					ge.Game = _gh.Game;
					ge.Indx = (char) (CMyInfo._stone - 1);
					ge.ICnt = 0;
					ge.ChkS = 0;
					
					byte[] buff = ge.setpack(ge.PktSize);
					CNetwork.getInstance().send(buff, ge.PktSize);
    			}
    		}
    	};
    	mbox.show();
    }
    
    void sendGameEnd(int winner, int diff)
    {
    	// Reports a counted result: winner 1 black, 2 white, 3 tie, as decided in 46055. Unlike
    	// sendGameEnd2, every player who reaches it sends it.
    	TSEndPacket se = new TSEndPacket();
		se.PktKind = '\ubb80';
		se.PktSize = TSEndPacket.SIZE;
		se.IUID = (short) CMyInfo._IUID;
		se.Game = (short) _gh.Game;
		se.WKind = 3;	// result score
		se.Winer = (byte) winner;
		se.DiffV = (char) diff;
		// LTime is the base time in minutes; each side's value is LTime minus that side's _BTime
		// or _WTime in minutes. For example, _BaseT 1800 and _BTime 600 give 30 and 20.
		se.LTime = (char) (_btimer._BaseT/60);
		se.BTime = (char) (se.LTime-(_btimer._BTime/60));
		se.WTime = (char) (se.LTime-(_btimer._WTime/60));
		se.ICnt = 0;
		se.ChkS = 0;
		
		byte[] buff = se.setpack(se.PktSize);
		CNetwork.getInstance().send(buff, se.PktSize);
    }

    void sendGameEnd2(int winner, int diff, int kind)
    {
    	// The result is stored for setToolbar3 and onAppeal on both sides, but only black (_stone
    	// 1) sends the packet.
    	_winner = winner;
    	_diff = diff;
    	
		if (CMyInfo._stone == 1) {
			TSEndPacket se = new TSEndPacket();
			se.PktKind = '\ubb80';
			se.PktSize = TSEndPacket.SIZE;
			se.IUID = (short) CMyInfo._IUID;
			se.Game = (short) _gh.Game;
			// The 46095 path reports with WKind 100; other callers use 3.
			if (kind == 46095) {
				se.WKind = 100;
			} else {
				se.WKind = 3;	// result score
			}
			se.Winer = (byte) winner;
			se.DiffV = (char) diff;
			se.Agree = 11;
			se.LTime = (char) (_btimer._BaseT/60);
			se.BTime = (char) (se.LTime-(_btimer._BTime/60));
			se.WTime = (char) (se.LTime-(_btimer._WTime/60));
			se.ICnt = 0;
			se.ChkS = 0;
			
			byte[] buff = se.setpack(se.PktSize);
			CNetwork.getInstance().send(buff, se.PktSize);
		}
    }
    
    void appealGibo(int winner, int diff)
    {
    	// Appeal record with the full move list, sent through CNetworkDB rather than CNetwork.
    	TDBGiboPkt gb = new TDBGiboPkt();
    	gb.PktKind = '\u4e20';
		// Two bytes per move plus one more entry over the fixed part, e.g. 120 moves give 242
		// bytes plus SIZE.
		gb.PktSize = (char) (2*(_board.getSeqNo()+1) + TDBGiboPkt.SIZE);
		gb.BName = _gh.Pairs[0].Name;
        gb.BGlvl = (byte) _bglvl;
        gb.WName = _gh.Pairs[1].Name;
        gb.WGlvl = (byte) _wglvl;
        
        gb.WKind = 3;
        gb.GKind = _gh.GKind;
        gb.Winer = (byte) winner;
        gb.DiffV = (char) diff;
        gb.STAKE = _gh.BetGP;
        gb.RKind = 1;
        
        // RUser is 1 when we hold Pairs[0], the black seat, and 2 otherwise.
        if (_gh.Pairs[0].IUID == CMyInfo._IUID) {
        	gb.RUser = 1;
        } else {
        	gb.RUser = 2;
        }
        
        gb.ParaA = 0;
        gb.Handi = _gh.Handi;
        gb.KomiV = _gh.KomiV;
        gb.LTime = (char) (_btimer._BaseT/60);
        // Used minutes are taken as an absolute difference, so they are never negative, e.g. base
        // 1800 and 600 left give 20.
        gb.BTime = (char) ( Math.abs(_btimer._BaseT-_btimer._BTime)/60 );
        gb.WTime = (char) ( Math.abs(_btimer._BaseT-_btimer._WTime)/60 );
        gb.MoveS = (char) _board.getSeqNo();
        gb.BRPnt = (char) _brpnt;
        gb.WRPnt = (char) _wrpnt;
        gb.BLang = (byte) _blang;
        gb.WLang = (byte) _wlang;
        gb.Lines = (byte) _board.getBoardSize();
        gb.MoveP = _board.getBoardProc().setGibo();
		
		byte[] buff = gb.setpack(gb.PktSize);
    	CNetworkDB.getInstance().send(buff, gb.PktSize);
    }

    
    boolean isMyTurn(){
    	return CMyInfo._stone == _board.getCurTurn();
    }
    
    void offAnalysisMode(){
    	// Ends analysis and then jumps forward to the last real move.
    	if (_board.isAnalysisMode()) {
    		onStopReview();
    		foreward2End();
    	}
    }
    
    void onSeek(){
    	stopAuto();
    	
    	// Moves the board by the gap between the previous and the new slider move number, using
    	// the non-drawing step methods, then redraws once.
    	int max = _board.getMaxSeqNo();
    	if (_prevSlidePos < 0) { _prevSlidePos = max; }
    	// The position is truncated: with max 100, a value of 0.25 gives 25, and 0.999 gives 99.
    	int n = (int) (_naviBar.GetSeekValue() * max );
    	
    	// Example: previous 100 and n 25 give 75 steps back; previous 25 and n 40 give a negative
    	// gap, flipped into 15 steps forward.
    	int delt = _prevSlidePos - n;
    	if ( delt > 0 ) {
    		for ( int i=0 ; i < delt ; i++ ) _board.goBackward__();
    	} else {
    		delt *= -1;
    		for ( int i=0 ; i < delt ; i++ ) _board.goForeward__();
    	}
    	
    	// After the sign flip, delt is 0 only when nothing moved, and only then is the redraw
    	// skipped.
    	if (delt>0) {
    		_board.setNeedsDisplay();
    		updateSeqNo();
    	}
    	_prevSlidePos = n;
    }
    
    void updateSlider(){
    	int cur = _board.getSeqNo();
    	int max = _board.getMaxSeqNo();
    	// For example, move 30 of 120 gives 0.25. Recording cur makes the next onSeek measure from
    	// this move.
    	float pos = (float)cur / (float)max;
    	_naviBar.SetSeekValue(pos);
    	_prevSlidePos = cur;
    }
    
    void onBack()
    {
    	// In mode 5, the first Back switches to replay mode 3 and jumps to the first move instead
    	// of stepping one back.
    	if (CMyInfo._gmode == 5) {
    		CMyInfo._gmode = 3;
    		backward2First();
    	} else {
    		stopAuto();
        	_board.goBackward();
        	updateSeqNo();
        	updateSlider();
    	}
    }
    
    void onFore()
    {
    	// In mode 5, the first Forward rewinds to the first move and enters replay mode 3, then
    	// takes one step.
    	if (CMyInfo._gmode == 5) {
    		backward2First();
    		CMyInfo._gmode = 3;
    	}
    	
		stopAuto();
		
    	if (_board.canForeward()) {
    		_board.goForeward();
    		updateSeqNo();
    		updateSlider();
    		CSoundMgr.getInstance().play(0);
    	}
    }
    
    void onAuto()
    {
    	// Autoplay after the end also starts from the first move in replay mode 3.
    	if (CMyInfo._gmode == 5) {
    		backward2First();
    		CMyInfo._gmode = 3;
    	}
    	_naviBar.SetStop();
		// The interval comes from CSetting. Each tick runs onTimer, which stops autoplay once no
		// further move exists.
		if (_atimer == null) { 
			_atimer = new CTTimer();
			_atimer.start2(CSetting.getAutoTimeMilliSecond(), new Runnable() {
				@Override
				public void run() {
					onTimer();
					
				}
			});
		}
    }
    
    void stopAuto()
    {
    	// Resets the navigation button to Auto whether or not a timer runs, so it can be called
    	// repeatedly.
    	if (_naviBar != null)
    		_naviBar.SetAuto();
    	
    	if (_atimer != null) {
    		_atimer.stop();
    		_atimer = null;
    	}
    }
    
    public void onTimer() {
    	
    	if (_board.canForeward()) {
    		_board.goForeward();
    		updateSeqNo();
    		updateSlider();
    		CSoundMgr.getInstance().play(0);
    	} else {
    		stopAuto();
    	}
    	
    }
    
    // "최신수순으로 이동 (마지막 위치로)"
	void foreward2End() {
		stopAuto();
    	// updateSlider runs on every step so _prevSlidePos keeps matching the current move.
    	while (_board.canForeward()) {
    		_board.goForeward__();
    		updateSlider();
    	}
    	updateSeqNo();
    	_board.setNeedsDisplay();
    }
	
	// "첫번째수순으로 이동 (바둑판 맨처음)"
	void backward2First() {
		stopAuto();
		// Mirror of foreward2End, stepping back to the empty board.
		while (_board.canBackward()) {
			_board.goBackward__();
			updateSlider();
		}
		updateSeqNo();
		_board.setNeedsDisplay();
	}
    
    void onAnalysis()
    {
    	if (_isActive) {
	    	stopAuto();
			// Enters analysis only when not already in it and canAccess2(12, count) allows another
			// session. Each entry raises the count and turns the button into a stop button.
			if (_board.isAnalysisMode() == false && CMyInfo.canAccess2(12, _self_put_count)) {
				_board.setAnalysisMode(true);
				updateTitleText(true);
				
				String s = CUtils.localString(R.string.BTN_PRE_PLAY_QUIT, "검토마침");
				_cmdBar.ChangeButton(_b_analysis,  s, new View.OnClickListener() {
					public void onClick(View v) {
						onStopReview();
					}
	    		});
				_self_put_count++;
			}
    	}
    }

    void onStopReview()
    {
    	stopAuto();
    	// Leaves analysis, restores the normal title, zooms out and turns the button back into the
    	// analysis button.
    	if (_board.isAnalysisMode()) {
    		_board.setAnalysisMode(false);
    		updateTitleText(false);
    		
    		if (_board.prepareZoomOut()) {
    			zoomOut();
    		}
    		updateSeqNo();
    		
    		String s = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
    		_cmdBar.ChangeButton(_b_analysis, s, new OnClickListener() {
    			public void onClick( View v ){ onAnalysis(); }
    		});
    	}
    }
    
    void onEstimate()
    {
    	if (_isActive) {
	    	// Allowed by canAccess2(11, analysis count). The result overlay is shown while the box
	    	// is open and hidden on choice 1 or when the box closes.
	    	if ( CMyInfo.canAccess2(11, _board.getAnalysisCount()) ) {
	    		_board.showAnalysisResult(true);
	    		String msg = _board.doAnalysis();
	    		CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_CLOSE , 0, msg) {
	    			public void onSelect(int choice) {
	    				if (choice == 1) {
	    					_board.showAnalysisResult(false);
	    					_board.setNeedsDisplay();
	    				}
	    			}
	    			
	    			public void onClose() {
	    				super.onClose();
	    				_board.showAnalysisResult(false);
	    				_board.setNeedsDisplay();
	    			}
	    		};
	    		mbox.setBgColorAlpha(0.35f);
	    		mbox.show();
	    	}
    	}
    }
    
    void onAppeal()
    {
    	// After confirmation, sends the stored result with the full record and disables slot 1,
    	// the appeal button of setToolbar3.
    	if (_isActive) {
	    	String msg = CUtils.localString(R.string.MSG_APPEAL_REQ1, "대국결과가 틀린 경우에 만 이의신청을 해 주십시오.");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_YESNO , 0, msg) {
				public void onSelect(int choice) {
					if (choice == 1) {
						appealGibo(_winner, _diff);
						Button btn = _cmdBar.GetButton(1);
			    		if (btn != null) {
			    			btn.setEnabled(false);
			    			btn.setTextColor(0xFF888888);
			    		}
					}
				}
			};
			mbox.setBgColorAlpha(0.25f);
			mbox.show();
    	}
    }
    
    void onShowNavi()
    {
    	if (_isActive) {
    		// Replay view: the user bar gives way to the navigation bar, and slot 3 becomes the
    		// player info button.
    		_userBar.hide();
    		_naviBar.Show();
    		
    		changeChatMode(eModeChat.MODE_ORIGINAL);
    		
    		_cmdBar.ChangeButton(_b_susun_move, CUtils.localString(R.string.BTN_PLAYER_INFO, "대국정보"), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onShowDaeguInfo();
				}
			});
    	}
    }
    
    void onShowDaeguInfo()
    {
    	// Reverse of onShowNavi: stops autoplay, shows the user bar and turns slot 3 back into the
    	// navigation button.
    	stopAuto();
    	
    	_naviBar.Hide();
    	_userBar.show();
    	
    	changeChatMode(eModeChat.MODE_ORIGINAL);
    	_cmdBar.ChangeButton(_b_susun_move, CUtils.localString(R.string.BTN_SUSUN_MOVE, "수순이동"), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShowNavi();
			}
		});
    }
    
    void onOneMore()
    {
    	// Ignored while the disconnect countdown runs or in mode 1. The opponent is whichever pair
    	// is not us.
    	if (_t_disconn <= 0) {
	    	if (CMyInfo._gmode != 1) {
     			char tuid = _gh.Pairs[0].IUID;
     			if (tuid == CMyInfo._IUID) {
     				tuid = _gh.Pairs[1].IUID;
     			}
    			
    			// With unchanged levels, a rematch request goes straight to the opponent. After a
    			// level change, a call packet is sent to the opponent's looked-up record, only if
    			// it is found, and the flag is reset after sending.
    			if (_isSameCondition) {
		    		// 한판 더 요청
		    		TOWPaPacket op = new TOWPaPacket();
					op.PktKind = '\uc369';
					op.PktSize = TOWPaPacket.SIZE;
					op.IUID = CMyInfo._IUID;
					op.Para = tuid;
					op.ICnt = 0;
					op.ChkS = 0;
					
					byte[] buff = op.setpack(op.PktSize);
					CNetwork.getInstance().send(buff, op.PktSize);
     			} else {
     				TMODURec tar = CUserMgr.getInstance().lookup(tuid);
     				if (tar != null) {
     					TCallPacket cp = new TCallPacket();
     					cp.PktKind = '\u7922';
     					cp.PktSize = TCallPacket.SIZE;
     					cp.CUID = CMyInfo._IUID;
     					// Only the low byte of each client id is sent.
     					cp.CCID = (char) (CMyInfo._CUID&0xff);
     					cp.TUID = tar.IUID;
     					cp.TCID = (char) (tar.CUID&0xff);
     					cp.Slot = 0;
     					cp.ChkC = 0;
     					cp.ChkS = 0;
     					
     					byte[] buff = cp.setpack(cp.PktSize);
     					CNetwork.getInstance().send(buff, cp.PktSize);
     					
     					_isSameCondition = true;
     				}
     			}
	    		
	    		String name;
	    		// The notice names the opponent by the user bar text of the other colour.
	    		if (CMyInfo._stone == 1) {
	    			name =_userBar.getWUserInfo();
	    		} else {
	    			name = _userBar.getBUserInfo();
	    		}
	    		String msg = name + " ";
	    		msg = msg + CUtils.localString(R.string.MSG_ONEMORE_REQUEST, "");
	    		
	    		CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE , 0, msg);
				mbox.show();
	    	}
		}
    }

	public void setGame(TMODSRec g) {
    }
	
    public void zoomIn(){
    	// The board becomes a square of its full board width inside a scroll view filling the
    	// parent, so only part of it shows at once, and the right button becomes zoom out.
    	int w = _board.getBoardWidth();
    	int h = w;
    	
    	_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
    	_board.refresh2();
    	_board.invalidate();
    	_isZoom = true;
    	
    	setRightButton(1);
    }
    
    public void zoomOut(){
    	// Restores the board and scroll view to the screen size computed by setBoard.
    	int w = _board._screen_w;
    	int h = _board._screen_h;
    	
    	_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w, h));
    	_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
    	_board.setNeedsDisplay();
    	_isZoom = false;
    	
    	setRightButton(0);
    }
    
    public void net_onOpen(int err) {
    	super.net_onOpen(err);
    }
    
    public void updateDaegukSasukChk(Protocol.TGameIPacket gi){
    	// Rebuilds all marks from a mark packet whose count is MoveP[0].y and whose points start
    	// at index 2. Existing marks are cleared first.
    	int vcnt = gi.MoveP[0].y;
    	int start_idx = 2;
    	int x, y;
    	
    	_board.getBoardProc().clearMarkB();
    	
    	Point p = new Point();
    	// Duplicates collapse on an x_y key, so each point is applied once, e.g. entries (3,4),
    	// (3,4), (5,6) apply two marks.
    	HashMap<String, Point> map = new HashMap<String, Point>();
    	for (int i = start_idx; i < vcnt + start_idx; i++) {
    		x = gi.MoveP[i].x;
    		y = gi.MoveP[i].y;
    		String key = String.valueOf(x) + "_" + String.valueOf(y);
    		
    		if (!map.containsKey(key)) {
    			map.put(key, new Point(x, y));
    		}
    	}
    	
    	Iterator<Map.Entry<String, Point>> it = map.entrySet().iterator();
    	while(it.hasNext()) {
    		Map.Entry<String, Point> en = it.next();
    		_board.assignSasuk(en.getValue().x, en.getValue().y, p);
    	}
    	
    	_board.setNeedsDisplay();
    	
    	map.clear();
    	
    	// Our working list takes over this packet, so later taps in onTouchStopG edit from the
    	// latest marks.
    	_gi_tmp.copy(gi);
    }
    
	public void net_handleData(byte[] buff) {
		// Only decodes, after the base class has handled the buffer; all screen work happens in
		// net_handleUI for the same kind.
		super.net_handleData(buff);
		
		THeadPkt h = new THeadPkt();
		h.unpack(buff);
		switch(h.PktKind){
			case '\u59e2':
				if (_memop_master != null) _memop_master.unpack(buff);
				break;
				
			// This kind only switches to play mode 2.
			case '\u811a':
				CMyInfo._gmode = 2;
				break;
				
			// Level reply to the getGlvl request in setInfo; the 36075 handler shows the new
			// levels.
			case '\u8ceb': {
				Protocol.TParaPacket pp = new Protocol.TParaPacket();
				pp.unpack(buff);
				_bglvl = pp.BPara;
				_wglvl = pp.WPara;
				} break;
				
			case CNetwork.K_CHAT:
				_cp.unpack(buff);
				break;
				
			case '\u8d04':
				_mp.unpack(buff);
				break;
				
			// Our colour follows our seat: Pairs[0] gives 1 (black), Pairs[1] gives 2 (white), and
			// 0 when we hold neither.
			case '\uafd2':
				_gh.unpack(buff);
				if ( CMyInfo._IUID == _gh.Pairs[0].IUID ) {
					CMyInfo._stone = 1;
				} else if ( CMyInfo._IUID == _gh.Pairs[1].IUID ) {
					CMyInfo._stone = 2;
				} else {
					CMyInfo._stone = 0;
				}
				break;
				
			case '\uafd7':
				_gi.unpack(buff);
				break;
				
	        // Receiving any move of this kind ends the net check started by sendStone.
	        case '\uafdc':
				if (_btimer != null) _btimer.stopNetCheck();
				_gm.unpack(buff);
				break;
				
	        case '\uafe1':
				_sp.unpack(buff);
				break;
				
			case '\ub3b0':
				_gend.unpack(buff);
				break;
				
	        // The clock pauses while the stop request shown by 46005 waits for an answer.
	        case '\ub3b5':
				_btimer.pause();
				_gend.unpack(buff);
				break;
				
			case '\ub3bf':
				_btimer.resume();
				break;
				
	        // The clock pauses while the request shown by 46020 waits for an answer.
	        case '\ub3c4':
				_btimer.pause();
				_gend.unpack(buff);
				break;

			case '\ub3ce':
				_gend.unpack(buff);
				break;
				
			// Mark updates are dropped while _giLock is set, so a pending proposal's marks are not
			// overwritten. The lock on _gi is shared with the 46050 handler.
			case '\ub3e2':
				if (!_giLock) {
					synchronized (_gi) {
						_gi.unpack(buff);
					}
				}
				break;

			// Both the accept and the reject reply to a marking proposal release the lock.
			case '\ub3e7':
				_giLock = false;
				break;
				
			case '\ub3ec':
				_giLock = false;
				break;
				
			// A marking proposal is stored for the 46065 handler and locks further mark updates
			// until it is answered.
			case '\ub3f1':
				_gi_end = new Protocol.TGameIPacket();
				_gi_end.unpack(buff);
				_giLock = true;
				break;
				
	        case '\ub3f6':
				_gend.unpack(buff);
				break;

	        case '\ub405':
				_gend.unpack(buff);
				break;
				
			case '\ub40f':
				_gend.unpack(buff);
				break;
				
		    case '\ub7fc':
		        _gegap.unpack(buff);
			break;
				
			// Compares the reported level with the stored one for that player. Any change clears
			// _isSameCondition; our own new level and record are also saved to CMyInfo.
			case '\ubb85': {
				_gp.unpack(buff);
				
				int mylvl, talvl;
				if (CMyInfo._stone == 1) {
					mylvl = _bglvl;
					talvl = _wglvl;
				} else {
					talvl = _bglvl;
					mylvl = _wglvl;
				}
				
				if ( CMyInfo._IUID == _gp.IUID ) {  /* 나 */
					if ( mylvl != (_gp.Glvl&0xff) ) {
						_isSameCondition = false;
					}
					CMyInfo._Glvl = _gp.Glvl;
					CMyInfo.updateRecord(_gp.Trgm);
				} else { /* 상대 */
					if ( talvl != (_gp.Glvl&0xff) ) { 
						_isSameCondition = false;
					}
				}
				
				CMyInfo.clearGameServerIdx();
				} break;
				
			// Rematch accepted: the current header is reused as a new game request under our id.
			// NTurn is 1 when Handi is above 1 and 0 otherwise.
			case '\uc36e': {
				_gh.PktKind = '\uafcd';
				_gh.IUID = CMyInfo._IUID;
				if(_gh.Handi > 1)
					_gh.NTurn = 1;
				else
					_gh.NTurn = 0;
				
				// With Handi 0, the seats and names of the two pairs are exchanged, so the players
				// change colours in the rematch.
				if(_gh.Handi == 0){
					char t_id;
					String t_name;
					
					t_id = _gh.Pairs[0].IUID;
					_gh.Pairs[0].IUID= _gh.Pairs[1].IUID;
					_gh.Pairs[1].IUID= t_id;
					t_name = _gh.Pairs[0].Name;
					_gh.Pairs[0].Name= _gh.Pairs[1].Name;
					_gh.Pairs[1].Name= t_name;
				}
				
				byte[] sbuff = _gh.setpack(_gh.PktSize);
		  		CNetwork.getInstance().send(sbuff, _gh.PktSize);
				} break;
				
			// Time-loss result; the countdown ends here and the 50040 handler reports it.
			case '\uc378':
				_ct.unpack(buff);	/* 시간패시 결과 처리 */
				discTimerClose();
				break;
				
			default:
				break;
				
		}
    }
    
    public void net_handleUI(int kind) {
        switch(kind) {
		// Memo: shown in the open chat view or buffered for it, echoed in the chat panel, and
		// shown as a floating notice when the panel is hidden.
		case 23010: {
			if (_memop_master != null) {
				TMODURec op = CUserMgr.getInstance().lookup(_memop_master.SUID);
				if ( op != null ) { 
					
					String name = op.Name;
					String body = _memop_master.Content;
					
					if (_chatView != null) 
						_chatView.setMasterMessage(name, body); 
					else 
						addChatViewMsg(name, body, TChatMsg.MASTER);
					
					if (_cchat != null) {
						_cchat.chatMsg(3, "["+name+"] "+body);	
					}
					
					if (_cchat.getVisibility() == View.GONE) {
						CNotiMgr.getInstance().open(_tbox_layout, "### ["+name + "] " + body, 32768); 
					}
					

				}
			}
		} break;
		
		// Refreshes both user bar names after the level reply, falling back to the account name
		// when a nickname is missing.
		case 36075: {
			String bname = _bnick;
			String wname = _wnick;
			if (bname == null) bname = _bname;
			if (wname == null) wname = _wname;
			
			String usr = bname + " " + CUtils.glvl2str(_bglvl);
			_userBar.setBUserInfo(usr);
			usr = wname + " " + CUtils.glvl2str(_wglvl);
			_userBar.setWUserInfo(usr);
		} break;
			
		case CNetwork.K_CHAT: {
			String name, lvl, head, body;
			
			// A player's nickname is shown when they share our language, and the account name
			// otherwise.
			if (CMyInfo._dbi.Lang == _cp.Lang) {
				name = _cp.Nick;
			} else {
				name = _cp.Name;
			}
			lvl  = CUtils.glvl2str(_cp.Glvl&0xff); 
			head = name + " [" + lvl + "]";
			body = _cp.Text;
			
			// Without an open chat view, the line is buffered, keeping the newest 30.
			if (_chatView != null) _chatView.setMessage(head, body); else addChatViewMsg(head, body);
			if (CSetting.isShowChatMsg()) {
				if (_cchat != null) _cchat.setMessage( head, body);
				if (_cchat.getVisibility() == View.GONE) {
					CNotiMgr.getInstance().open(_tbox_layout, head + " : " + body);
				}
			}
		} break;
			
		case 36100: {
			String name, lvl, head, body;
			
			if (CMyInfo._dbi.Lang == _mp.Lang) {
				name = _mp.Nick;
			} else {
				name = _mp.Name;
			}
			lvl = CUtils.glvl2str(_mp.Glvl&0xff);
			head = name + " [" + lvl + "]";
			// Canned messages carry only a code, and the text is looked up in the local database.
			body = CDBHandler.getInstance().querySentense(_mp.Code, 9, 0);
			
			if (_chatView != null) { _chatView.setMessage(head, body); } else { addChatViewMsg(head, body); }
			
			if (CSetting.isShowChatMsg()) {
				if (_cchat != null) _cchat.setMessage( head, body);
				if (_cchat.getVisibility() == View.GONE) {
					CNotiMgr.getInstance().open(_tbox_layout, head + " : " + body);
				}
			}
		} break;
		
        // Header arrival builds the game screen unless we have already left the room.
        case 45010:
        	if (CMyInfo._gmode != 1) {
        		setInfo();
        	}
        break;
        
        case 45015:
        	if (CMyInfo._gmode != 1) {
        		setGameInfo();
        	}
        break;
        
        // In analysis, the real move is applied with onGameMove2 without redrawing, and the turn
        // is read with getCurTurn2. Outside analysis, our own echoed move only updates our clock,
        // while an opponent move is applied, drawn and timed.
        case 45020:
	        if(_board.isAnalysisMode()){
	        	_board.onGameMove2(_gm.MoveP.x, _gm.MoveP.y);
				if (_gm.MoveP.x == 0) {
					String lstr = CUtils.localString(R.string.MSG_TURNPASS, "");
					new CMessageBox(CMessageBox.TYPE_NOTICE, 0, lstr).show();
				}
				
				_btimer.setTimeInfo(_gm.Stone+1, _gm.NTime.RTime, _gm.NTime.TickC, _gm.NTime.TickO);
				setTurn(_board.getCurTurn2());
				
	        } else {
		        if (_gm.IUID == CMyInfo._IUID) {
		        	_btimer.setTimeInfo(_gm.Stone+1, _gm.NTime.RTime, _gm.NTime.TickC, _gm.NTime.TickO);
		        } else { 
		        	_board.onGameMove(_gm.MoveP.x, _gm.MoveP.y);
		        	_board.setNeedsDisplay();
		        	
		        	if (_gm.MoveP.x == 0) {
		        		// Two passes in a row, ours and then the opponent's, answer with
		        		// sendPktGaegaOk; a single opponent pass is only announced.
		        		if (_isPassMove) {
		        			sendPktGaegaOk();
		        		} else {
		        			String lstr = CUtils.localString(R.string.MSG_TURNPASS, "");
		        			new CMessageBox(CMessageBox.TYPE_NOTICE, 0, lstr).show();
		        		}
		        	} else {
		        		// A real opponent move cancels our earlier pass.
		        		if(_isPassMove) _isPassMove = false;
		        		CSoundMgr.getInstance().play(0);
		        	}
		        	
		        	_btimer.setTimeInfo(_gm.Stone+1, _gm.NTime.RTime, _gm.NTime.TickC, _gm.NTime.TickO);
		        	setTurn(_board.getCurTurn());
		        	updateSeqNo();
		        }
	        }
        break;
        
        case 45025:
	        if(_sp.Code < '\u3a97')
			{
	        	String msg;
	        	int su = _board.getMaxSeqNo();
	        	// With at least one move, a 300 second countdown starts, reported every 10 seconds
	        	// by onTimeout. With no moves, the game cannot be resumed, so no countdown runs.
	        	if ( su >= 1 ){
	        		_t_disconn = 5*60;
	        		_timer_dis = new CTTimer();
	        		_timer_dis.start(1000*10, new Runnable() {
						@Override
						public void run() {
							onTimeout();
						}
					});
						
	        		msg = CUtils.localString(R.string.MSG_DICONN_TIMEWIN, "상대방의 접속이 끊겼습니다. 5분내 접속하지 않으면 시간승 처리됩니다.");
	        	} else {
	        		msg = CUtils.localString(R.string.MSG_DICONN_NORECORD, "상대방의 접속이 끊겼습니다. 1수 미만으로 전적반영 및 이어두기 불가입니다.");
	        	}
				new CMessageBox(CMessageBox.TYPE_NOTICE ,0, msg).show();
				
				_cchat.chatMsg(0, msg);
				
				msg = CUtils.localString(R.string.MSG_DAEGUK_STOP, "대국중단");
				// Either way the game ends locally as stopped.
				gameEnd(msg);
			}
        break;
        
        case 46000:
        {
        	String gresult;
	        // Indx is the resigning side's colour index, so 0 gives a white win.
	        if(_gend.Indx == 0)
				gresult = CUtils.localString(R.string.MSG_WHITE_BULGAE_WIN, "백 불계승");
	        else
				gresult = CUtils.localString(R.string.MSG_BLACK_BULGAE_WIN, "흑 불계승");
	        
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK , 0, gresult) {
				@Override
				public void onSelect(int choice) { }
			};
			mbox.setBgColorAlpha(0.35f);
			mbox.setTimeHide(false);
			mbox.show();
			
			gameEnd(gresult);
			saveGibo();
    	}
		break;
        
        case 46005:
        {
        	String msg = CUtils.localString(R.string.MSG_ACCEPT_GAMESTOP, "대국 중단요청을 수락하시겠습니까?");
			new CMessageBox(CMessageBox.TYPE_YESNO , 0, msg) {
				public void onSelect(int choice) {
					if (choice == 1) {
						_gend.PktKind = '\ub3ba';
					} else {
						_gend.PktKind = '\ub3bf';
						_btimer.resume();
					}
					_gend.IUID = CMyInfo._IUID;
					_gend.Indx = (char) (CMyInfo._stone - 1);
					
					byte[] buff = _gend.setpack(_gend.PktSize);
					CNetwork.getInstance().send(buff, _gend.PktSize);
				}
			}.show();
    	}
		break;
        
        case 46010:
        {
        	String msg = CUtils.localString(R.string.MSG_GAMESTOP, "대국자의 합의로 대국이 중단되었습니다.");
        	new CMessageBox(CMessageBox.TYPE_NOTICE , 0, msg).show();
        	
        	if (_cchat != null) {
        		_cchat.chatMsg(0, msg);
        	}
        	
			String res = CUtils.localString(R.string.MSG_TIE, "무승부");
			gameEnd(res);
			saveGibo();
		}
		break;
        
        case 46015:
        {
        	String msg = CUtils.localString(R.string.MSG_DONOT_AGREE, "상대방이 동의하지 않았습니다.");
        	new CMessageBox(CMessageBox.TYPE_NOTICE , 0, msg).show();
    	}
		break;
        
        case 46020:
        {
        	String msg = CUtils.localString(R.string.MSG_AGREE_GAEGA, "계가요청에 동의하십니까?");
        	CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_YESNO , 0, msg) {
        		public void onSelect(int choice) {
        			if (choice == 1) {
        				
        				sendPktGaegaOk();
        				
        			} else if (choice == 2) {	
        				_gend.PktKind = '\ub3ce';
        				_gend.IUID = CMyInfo._IUID;
        				_gend.Indx = (char) (CMyInfo._stone - 1);
        				
        				byte[] buff = _gend.setpack(_gend.PktSize);
        				CNetwork.getInstance().send(buff, _gend.PktSize);
        				
        				// ICnt counts refusals, so on the second one the refuser also gets a
        				// ten-second warning.
        				if (_gend.ICnt == 2) {
        					String msg = CUtils.localString(R.string.MSG_GAEGA_REJECT_WARNING, "2회연속 계가신청에 동의하지 않았습니다.~~");
        					CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK , 0, msg);
	        				mbox.setDismissTime(10000);
	        				mbox.show();
        				}
        				
        				_btimer.resume();
        			}
        		}
        	};
        	mbox.show();
    	}
        break;
        
        case 46030:
        {
        	// Below three refusals, the requester's clock resumes; the second refusal gets an OK
        	// box with the warning instead of a notice. From three refusals on, 46095 handles the
        	// result.
        	if (_gend.ICnt < 3) {
        		_btimer.resume();
        		
        		int stMsg;
        		String msg;
        		if (_gend.ICnt == 2) {
        			stMsg = CMessageBox.TYPE_OK; 
        			msg = CUtils.localString(R.string.MSG_GAEGA_REJECT_WARNING, "2회연속 계가신청에 동의하지 않았습니다.~~");
        		} else {
        			stMsg = CMessageBox.TYPE_NOTICE;
        			msg = CUtils.localString(R.string.MSG_NOAGREE, "상대방이 동의하지 않았습니다.");
        		}
        		
        		CMessageBox mbox = new CMessageBox(stMsg , 0, msg);
        		mbox.setDismissTime(10000);
        		mbox.show();	
        	}
    	}
        break;
        
        case 46050:
        	// Applies the opponent's latest marks under the same lock net_handleData uses to write
        	// them.
        	synchronized (_gi) {
        		updateDaegukSasukChk(_gi);
        	}
        break;
        
        case 46055:
        {
        	Point _r = _board.getEvalResult();
        	String black = CUtils.localString(R.string.MSG_BLACK, "흑");
        	String white = CUtils.localString(R.string.MSG_WHITE, "백");
        	String nwin = CUtils.localString(R.string.MSG_N_WIN, "집 승");
        	String tie = CUtils.localString(R.string.MSG_TIE, "무승부");
        	
            int diff, winner;
            String res;
            
            // With Handi 0, white's total includes KomiV, and a positive gap is lowered by one and
            // shown with .5, so komi counts as KomiV + 0.5. For example, 60 against 50 + 6 gives
            // 4, shown as black by 3.5; 56 against 56 gives white by 0.5.
            if (_gh.Handi == 0) {
            	int bs = _r.x;
            	int ws = _r.y + _gh.KomiV;
	            diff = bs - ws;
	            if(diff > 0) {
	                diff--;
	                winner = 1;
	                if(CMyInfo._lang == CMyInfo.LANG_ENGLISH)
	                    res = "Black wins by " + diff + ".5points!";
	                else
	                	res = black + " " + diff + ".5" + nwin + "!";
	            } else {
	                winner = 2;
	                diff *= -1;
	                if(CMyInfo._lang == CMyInfo.LANG_ENGLISH)
	                    res = "White wins by " + diff + ".5points!";
	                else
	                	res = white + " " + diff + ".5" + nwin + "!";
	            }
            } else {
            	// With a handicap there is no komi, and an exact tie gives winner 3.
            	diff = _r.x - _r.y;
                if(diff > 0) {
                	winner = 1;
                    if(CMyInfo._lang == CMyInfo.LANG_ENGLISH)
                        res = "Black wins by " + diff + "points!";
                    else
                        res = black + " " + diff + nwin + "!";
                } else if (diff == 0) {
                	winner = 3;
                	res = tie;
                } else {
                	winner = 2;
                	diff *= -1;
                    if(CMyInfo._lang == CMyInfo.LANG_ENGLISH)
                        res = "White wins by " + diff + "points!";
                    else
                        res = white + " " + diff + nwin + "!";
                }
            }
            
            sendGameEnd(winner, diff);
	        String msg = black + "(" + _r.x + ") " + white + "(" + _r.y + ") >> " + res;
            new CMessageBox(CMessageBox.TYPE_OK , 0, msg) {
            	public void onSelect(int choice) { }
            }.show();
            
    		gameEnd(res);
    		saveGibo();
    	}
        break;
        
        case 46060:
        {
        	// A rejected proposal of ours is cleared; we return to marking mode 4 in either case.
        	if (_gi_end.IUID == CMyInfo._IUID) {
        		_gi_end = null;
        	}
        	String msg = CUtils.localString(R.string.MSG_NOAGREE, "상대방이 동의하지 않았습니다.");
    		new CMessageBox(CMessageBox.TYPE_NOTICE , 0, msg).show();
    		
    		CMyInfo._gmode = 4;
		}
    	break;
        
        case 46065:
        {
        	// Only the opponent's proposals are answered, and only when our own confirmation box
        	// is not showing. If it is showing, onSasuk runs this case after our choice.
        	if (_gi_end.IUID != CMyInfo._IUID) {
        		if (_msgboxQEndDMark == null || !_msgboxQEndDMark.isShow()) {
	        		updateDaegukSasukChk(_gi_end);
	        		
	        		// Our board shows the proposal's marks before asking, and the count is taken
	        		// from them.
	        		Point _r  = _board.gaega();   /* 흑, 백 계가 결과 */
					String black = CUtils.localString(R.string.MSG_BLACK, "흑");
					String white = CUtils.localString(R.string.MSG_WHITE, "백");
					String confirm = CUtils.localString(R.string.MSG_CONFIRM, "확인해 주세요.");
					String msg = black + "(" + _r.x + ")" + " " + white + "(" + _r.y + ") "+ confirm;
					
					new CMessageBox(CMessageBox.TYPE_YESNO , 0, msg) {
			    		public void onSelect(int choice) {
			    			Protocol.TGameIPacket gi;
			    			
			    			// Either answer unlocks mark updates and clears the stored proposal at
			    			// the end.
			    			_giLock = false;
			    			
			    			gi = new Protocol.TGameIPacket();
			    			gi.copy(_gi_end);
			    			
			    			if (choice == 1) {
			    				gi.PktKind = '\ub3e7';
			    				gi.IUID = (short) CMyInfo._IUID;
			    				gi.Game = (short) _gh.Game;
			    				
			    				byte[] buff = gi.setpack(gi.PktSize);
			    				CNetwork.getInstance().send(buff, gi.PktSize);
			    			} else {
			    				gi.PktKind = '\ub3ec';
			    				gi.IUID = (short) CMyInfo._IUID;
			    				gi.Game = (short) _gh.Game;
			    				
			    				byte[] buff = gi.setpack(gi.PktSize);
			    				CNetwork.getInstance().send(buff, gi.PktSize);
			    				CMyInfo._gmode = 4;
			    				
			    				_board.setNeedsDisplay();

			    				if (_msgboxQEndDMark != null) {
			    					Protocol.TGameIPacket gi1 = (TGameIPacket) _msgboxQEndDMark.getObject();
			    					if (gi1 != null) {
			    						updateDaegukSasukChk(gi1);
			    						
				    					gi1.PktKind = '\ub3f1';
				    					gi1.PktSize = (char) ((gi1.MoveP[0].y+2)*2 + TGameIPacket.SIZE);
				    					gi1.IUID = (short) CMyInfo._IUID;
				    					gi1.Game = (short) _gh.Game;
				    					gi1.MoveS = 0;
				    					gi1.ChkS = 0;
				    					gi1.ChkC = 0;
				    					
				    					byte[] buff2 = gi1.setpack(gi1.PktSize);
				    					CNetwork.getInstance().send(buff2, gi1.PktSize);
			    					}
			    					_msgboxQEndDMark = null;
			    				}
			    			}
			    			
			    			_gi_end = null;
			    		}
					}.show();
        		}
        	}
    	}
        break;
         
        case 46070:
        {
        	String res;
            // Indx is the side that ran out of time, so 0 gives a white win.
            if(_gend.Indx == 0)
                res = CUtils.localString(R.string.MSG_WHITE_TIMEWIN, "백 시간 승");
            else
                res = CUtils.localString(R.string.MSG_BLACK_TIMEWIN, "흑 시간 승");
            
            new CMessageBox(CMessageBox.TYPE_OK , 0, res) {
            	public void onSelect(int choice) { }
            }.show();
	    	
        	gameEnd(res);
    		discTimerClose();
    		
        	saveGibo();
    	}
        break;
        
        case 46085:
        {
        	if (_gend.IUID != CMyInfo._IUID) {
	        	String msg = CUtils.localString(R.string.MSG_Q_DAEGUKMODE, "대국상태로 돌아가기 요청입니다.");
	        	new CMessageBox(CMessageBox.TYPE_ACCEPT , 0, msg) {
	        		public void onSelect(int choice) {
	        			if (choice == 1) {
	        				THeadPacket h = new THeadPacket();
	        				h.PktKind = '\uc38c';
	        				h.PktSize = THeadPacket.SIZE;
	        				h.IUID = (short) _gh.Game;				
	        				byte[] buff = h.setpack(h.PktSize);
		        			
		        			CNetwork.getInstance().send(buff, h.PktSize);
	        			} else {
	        				_gend.PktKind = '\ub40a';
		        			_gend.IUID = CMyInfo._IUID;
		        			_gend.Indx =  (char) (CMyInfo._stone - 1);
		        			
		        			byte[] buff = _gend.setpack(_gend.PktSize);
		        			CNetwork.getInstance().send(buff, _gend.PktSize);
	        			}
	        		}
	        	}.show();
        	}
    	}
        break;
        
        case 46090:
        {
        	String msg = CUtils.localString(R.string.MSG_NOAGREE, "상대방이 동의하지 않았습니다.");
        	new CMessageBox(CMessageBox.TYPE_NOTICE , 0, msg).show();
    	}
        break;
        
        case 46095:
        {
        	// After three refused requests, Indx is reported as the winner with a zero margin and
        	// WKind 100, and the game ends as pending.
        	sendGameEnd2(_gend.Indx, 0, 46095);
        	
        	CMyInfo._gmode = 5;
        	String msg = CUtils.localString(R.string.MSG_GAEGA_REJECT_END, "계가요청에 3회 동의하지 않아~~");
        	CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK , 0, msg);
        	mbox.setDismissTime(10000);
        	mbox.show();
        	
        	gameEnd(CUtils.localString(R.string.MSG_DECISION_PENDING, "판정보류"));
        	saveGibo();
    	}
        break;
        
        case 47100:
        {
        	// Automatic count: territory comes from _gegap and captured stones from the board,
        	// using the same komi and tie rules as 46055.
        	CMyInfo._gmode = 5;
        	_board.drawAutoGegaResult(_gegap);
        	
        	if (_cchat != null) {
        		_cchat.chatMsg(2, CUtils.localString(R.string.MSG_DAEGUK_END, "대국이 종료되었습니다."));
        		_cchat.chatMsg(2, CUtils.localString(R.string.MSG_GAEGA_DOING, "계가 중입니다."));
        	}
        	
        	String black = CUtils.localString(R.string.MSG_BLACK, "흑");
        	String white = CUtils.localString(R.string.MSG_WHITE, "백");
        	String nwin = CUtils.localString(R.string.MSG_N_WIN, "집 승");
        	String tie = CUtils.localString(R.string.MSG_TIE, "무승부");
        	
        	Point sasuk = _board.getSasukCount();
        	int bs = _gegap.Black + sasuk.x;
        	int ws = _gegap.White + sasuk.y;
        	
        	int diff, winner;
        	String res;
        	
        	if (_gh.Handi == 0) {
        		// For example, Handi 0, black 70, white 60, KomiV 6: the gap is 4, shown as black
        		// by 3.5.
        		diff = bs - (_gh.KomiV + ws);
        		if (diff > 0) {
        			diff--;
        			winner = 1;
        			if (CMyInfo._lang == CMyInfo.LANG_ENGLISH)
        				res = "Black wins by " + diff + ".5points!";
        			else
        				res = black + " " + diff + ".5" + nwin + "!";
        		} else {
        			winner = 2;
        			diff *= -1;
        			if (CMyInfo._lang == CMyInfo.LANG_ENGLISH)
        				res = "White wins by " + diff + ".5points!";
        			else
        				res = white + " " + diff + ".5" + nwin + "!";
        		}
        	} else {
        		diff = bs - ws;
        		if (diff > 0) {
        			winner = 1;
        			if (CMyInfo._lang == CMyInfo.LANG_ENGLISH)
        				res = "Black wins by " + diff + "points!";
        			else
        				res = black + " " + diff + nwin + "!";
        		} else if (diff == 0) {
        			winner = 3;
        			res = tie;
        		} else {
        			winner = 2;
        			diff *= -1;
        			if (CMyInfo._lang == CMyInfo.LANG_ENGLISH)
        				res = "White wins by " + diff + "points!";
        			else
        				res = white + " " + diff + nwin + "!";
        		}
        	}
        	
        	sendGameEnd2(winner, diff, 47100);
        	
        	// Unlike 46055, white is listed first in this box.
        	String msg = white + "(" + ws + ") : " + black + "(" + bs + ") >> " + res;
        	// The box stays until closed. Choosing in it enters replay mode 3, and closing redraws
        	// the board.
        	_msgboxGameEnd = new CMessageBox(CMessageBox.TYPE_OK , 0, msg) {
        		public void onSelect(int choice) {
        			_msgboxGameEnd = null;
        			CMyInfo._gmode = 3;
        		}
        		
        		public void onClose() {
        			_msgboxGameEnd = null;
        			_board.setNeedsDisplay();
        			super.onClose();
        		}
        	};
        	_msgboxGameEnd.setTimeHide(false);
        	_msgboxGameEnd.setPosBottom(true);
        	_msgboxGameEnd.setBgColorAlpha(0.35f);
        	_msgboxGameEnd.show();
        	
        	gameEnd(res);
        	saveGibo();
    	}
        break;
        
        case 50025:
    	{
    		String name;
    		// The request names the opponent by the user bar text of the other colour.
    		if (CMyInfo._stone == 1) {
    			name = _userBar.getWUserInfo();
    		} else {
    			name = _userBar.getBUserInfo();
    		}
    		
    		String msg = CUtils.localString(R.string.MSG_DAEGUK_ONEMORE, "님이 한판 더 두기를 원합니다.");
    		String str = name + msg;
    		
    		if (_cchat != null) {
    			_cchat.chatMsg(0, str);
    		}
    		
    		new CMessageBox(CMessageBox.TYPE_YESNO , 0, str) {
    			public void onSelect(int choice) { 
    				char tuid = _gh.Pairs[0].IUID;
             		if (tuid == CMyInfo._IUID) {
             			tuid = _gh.Pairs[1].IUID;
             		}
             		
             		TOWPaPacket op = new TOWPaPacket();
    				op.PktSize = TOWPaPacket.SIZE;
    				op.ICnt = 0;
    				op.ChkS = 0;    				
    				if (choice == 1) {
    					// 수락
    					op.PktKind = '\uc36e';
    					op.IUID = CMyInfo._IUID;
    					op.Para = tuid;
    				} else {
    					// 거절
    					op.PktKind = '\u7d32';
    					op.IUID = tuid;
    					op.Para = CMyInfo._IUID;
    				}
    				
    				byte[] buff = op.setpack(op.PktSize);
					CNetwork.getInstance().send(buff, op.PktSize);
    			}
    		}.show();
    	}
    	break;
    	
	    case 50040:  /* 시간패시 결과 처리 */
	    {
	    	discTimerClose();

			String b = _ct.Pairs[0].Name;
			String w =  _ct.Pairs[1].Name;
			
			String res;
			
			// Winer 0 is a tie and 1 a black time win; any other value is a white time win.
			if(_ct.Winer == 0){
				res = CUtils.localString(R.string.MSG_TIE, "무승부");
			}else {
				if(_ct.Winer == 1){
					res = CUtils.localString(R.string.MSG_BLACK_TIMEWIN, "흑 시간 승");
				}else{
					res = CUtils.localString(R.string.MSG_WHITE_TIMEWIN, "백 시간 승");
				}
			}		
			
			String msg = CUtils.localString(R.string.MSG_BLACK, "흑") + ":" + b + ", " + 
							CUtils.localString(R.string.MSG_WHITE, "백") + ":" + w + " " +
							CUtils.localString(R.string.MSG_DAEGUK_IS, "대국은") + " " + res +
							CUtils.localString(R.string.MSG_DAEGUK_DONE, "로 처리되었습니다.");
			new CMessageBox(CMessageBox.TYPE_NOTICE , 0, msg).show();

			gameEnd(res);
			
			saveGibo();
	    }
	    break;
			
    	default:
    		break;
        }
    }

    
    void sendPktGaegaOk() {
    	_gend.PktKind = '\ub3c9';
    	_gend.PktSize = TGEndPacket.SIZE;
    	_gend.IUID = CMyInfo._IUID;
    	_gend.Indx =  (char) (CMyInfo._stone - 1);
    	
    	byte[] buff = _gend.setpack(_gend.PktSize);
    	CNetwork.getInstance().send(buff, _gend.PktSize);
    	
    	TGegaPacket gp = new Protocol.TGegaPacket();
    	gp.PktKind = '\ub7fc';
    	gp.PktSize = TGegaPacket.SIZE;
    	gp.IUID = CMyInfo._IUID;
    	gp.Game = _gh.Game;
    	gp.Mode = 0;
    	gp.BTong = 0;
    	gp.WTong = 0;
    	gp.BTong = 0;
    	gp.Indx = (byte) (CMyInfo._stone - 1);
    	gp.BSize = (byte) _board.getBoardSize();
    	gp.KomiP = _gh.KomiP;
    	gp.KomiV = _gh.KomiV;
    	gp.Black = 0;
    	gp.White = 0;
    	_board.setGegaBoard(gp);
    	gp.Para = 0;
    	gp.ChkC = 0;
    	gp.ChkS = 0;
    	
    	byte[] buf = gp.setpack(gp.PktSize);    	
    	CNetwork.getInstance().send(buf, gp.PktSize);
    	
    }
    
    public void net_onClose() {
	    super.net_onClose();
	    // A lost connection always offers the exit button; in mid-play, the game moves to marking
	    // mode through gameStop.
	    setExitButton();
	    
	    if (CMyInfo._gmode == 2) {
	    	gameStop();
	    }
    }
    
	@Override
	public void net_onCloseForcibly() {	
		super.net_onCloseForcibly();
		
		// Forced close stops every timer, drops to mode 1 and closes the chat view together with
		// this screen.
		stopAuto();
		discTimerClose();
		_btimer.stop();
		
		CMyInfo._gmode = 1;
		
		if (_chatView != null) { _chatView.finish(); }
		
		finish();
	}
	
    // 상대 접속 끊김 후 남은 시간 안내
    public void onTimeout() {
    	// Runs every 10 seconds while the countdown is active. Below 10 seconds left, the
    	// countdown ends silently; otherwise 10 are subtracted and the rest is announced, e.g. 300
    	// becomes 290, shown as 4 minutes 50 seconds.
    	if (_t_disconn != 0) {
	    	if (_t_disconn < 10) {
	    		discTimerClose();
	    	} else {
	    		_t_disconn -= 10;
	    		int min = _t_disconn / 60;
	    		int sec = _t_disconn % 60;
	    		String msg1 = CUtils.localString(R.string.RUL_BASET_0, "분");
	    		String msg2 = CUtils.localString(R.string.MSG_WIN_TIMEOVER, "초내에 상대가 접속하지 않으면 중단대국이 시간승 처리됩니다.");
	    		String msg3 = CUtils.localString(R.string.MSG_ABOUT, "약");
	    		String str  = msg3 + " " + min + msg1 + sec + msg2 + ".";
	    		
	    		CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE , 0, str);
	    		mbox.show();
	    	}
    	}
    }
    
    void discTimerClose(){
    	// Zero marks the countdown as inactive, which also unblocks onOneMore.
    	_t_disconn = 0;
    	if (_timer_dis != null) {
	    	_timer_dis.stop();
	    	_timer_dis = null;
    	}
    }
    
	public ArrayList<TChatMsg> getArrChatViewMsg() {
		return _arryChatViewMsg;
	}

	void addChatViewMsg(String head, String body)
	{
		TChatMsg c = new TChatMsg(head, body);
		_arryChatViewMsg.add(c);
		
		// Keeps only the newest 30 messages, dropping the oldest first.
		if (_arryChatViewMsg.size() > 30) {
			_arryChatViewMsg.remove(0);
		}
	}
	
	void addChatViewMsg(String head, String body, int mode) {
		TChatMsg c = new TChatMsg(head, body, mode);
		_arryChatViewMsg.add(c);
		
		if (_arryChatViewMsg.size() > 30) {
			_arryChatViewMsg.remove(0);
		}
	}
	
	// 확대 상태일 때 마지막 수 위치로 스크롤한다.
	void setViewportToLastStone(){
		// Only scrolls while zoomed in and a last move exists; setViewport converts the move to a
		// scroll position.
		if (_isZoom) {
			TMoveRec mr = _board.getLastStone();
			if (mr != null) {
				Point _p = _board.setViewport(new Point(mr.px, mr.py));
				scrollTo(_p.x, _p.y);
			}
		}
	}

	public void time_onUpdate(int t , String s, String c)
	{
		super.time_onUpdate(t, s, c);
		// Side 1 shows black's remaining ticks and any other side shows white's; the clock icon
		// appears only while that side counts down.
		int ticko = (t == 1) ? _btimer._BTicO : _btimer._WTicO;
		_userBar.setTickC(t, ticko);
		_userBar.setTimeInfo(t, s+" "+c);
		if (_btimer.isCountDown(t)) {
			_userBar.showClock(t);
		} else {
			_userBar.hideClock();
		}
	}	
			
	public void time_onTimeover()
	{
		super.time_onTimeover();
		
		// Our clock ran out: the loss is reported with our colour index, and the result arrives as
		// 46070.
		TGEndPacket ge = new TGEndPacket();
		ge.PktKind = '\ub3f6';
		ge.PktSize = TGEndPacket.SIZE;
		ge.IUID = CMyInfo._IUID;
		ge.Game = _gh.Game;
		ge.Indx = (char) (CMyInfo._stone - 1);
		
		byte[] buff = ge.setpack(ge.PktSize);
		CNetwork.getInstance().send(buff, ge.PktSize);
	}
	

	public void time_onCountdown(int t , int count)
	{
		super.time_onCountdown(t, count);
		// Each countdown second plays the sound for its count and animates the user bar clock.
		CSoundMgr.getInstance().play(count);
		_userBar.runClock(count);

	}
	
	
	public void time_startCountdown(int t)
	{
		super.time_startCountdown(t);
		// The scheduler's ping limit is switched on for the countdown and off again in
		// time_stopCountdown.
		CScheduler.getInstance().setPingMaxTime(true);
	}
	
	public void time_stopCountdown()
	{
		super.time_stopCountdown();
		CScheduler.getInstance().setPingMaxTime(false);
	}
	
	public void time_onSendMyTime(int t, Protocol.TTimeInfo ti)
	{
		super.time_onSendMyTime(t, ti);
		
		TTimePacket tp = new TTimePacket();
		tp.PktKind = '\uc364';
		tp.PktSize = TTimePacket.SIZE;
		tp.IUID = (short) CMyInfo._IUID;
		tp.Game = (short) _gh.Game;
		// The clock's side 1 or 2 is sent as turn 0 or 1.
		tp.Turn = (char) (t - 1);
		tp.Time.RTime = ti.RTime;
		tp.Time.TickC = ti.TickC;
		tp.Time.TickO = ti.TickO;
		
		byte[] buff = tp.setpack(tp.PktSize);
		CNetwork.getInstance().send(buff, tp.PktSize);
	}
	
	public void board_onDraw(Canvas c)
	{
		// Mode 2 draws the reserved stone and mode 5 draws the marked stones; other modes add
		// nothing.
		int mode = CMyInfo._gmode;
		if (mode == 2) {  /* 예약수 */
			_board.drawReservedStone(c);
		}
		if (mode == 5) {  /* 사석표시 */
			_board.drawMarkedSasuks(c);
			
		}
	}
	
	public void scrollBy(int dx, int dy) {
    	// Horizontal and vertical scrolls are separate views, so each gets its own axis.
    	_h_scroll.smoothScrollBy(dx, 0);
    	_v_scroll.smoothScrollBy(0, dy);
    }
    
	/**
	 * Posted to the shared handler so timer threads can call it, and the board redraws after
	 * scrolling.
	 */
	public void scrollTo(final int x, final int y) {
		// UI 스레드에서 스크롤한다.
		COroBaduk.__gHandler.post(new Runnable() {
			@Override
			public void run() {
				_h_scroll.scrollTo(x, 0);
		    	_v_scroll.scrollTo(0, y);
		    	_board.setNeedsDisplay();
			}
		});
    }
	
	public CChatView getChatView() {
		return _chatView;
	}
	
	public void setChatView(CChatView view) {
		_chatView = view;
	}
	
	/**
	 * State for the test cursor: the two-finger point, the raw drag start, the current touch point
	 * and the cursor's saved positions at down and at the last move.
	 */
	Point _pnt2t = new Point();
	Point _downPoint = new Point();
	Point _curPointT = new Point();
	int _testMode = 0;
	Point _pntSavCursor = new Point();
	Point _pntSavCursorTDown = new Point();
	Point _pntSavCursorTMove = new Point();
	boolean _isChkCursorMove = false;
	
	public boolean onTouch(View v, MotionEvent event) {
		
		// Multi-touch is consumed here. In test mode, it zooms in around the first finger;
		// otherwise it zooms out.
		if (CDaegukBoard.TEST_TOUCH_MOVE) {
			int touch_n = event.getPointerCount();
			if (touch_n > 1) {
				_pnt2t.x = (int) event.getX(0);
				_pnt2t.y = (int) event.getY(0);
				Point zoomPoint = _board.prepareZoomIn(_pnt2t);
				if(zoomPoint != null){
	    			zoomIn();
	    			scrollTo(zoomPoint.x, zoomPoint.y);
	    		}
				return true;
			}
		} else {
			
			int touch_n = event.getPointerCount();
			if (touch_n > 1) {
	    		if(_board.prepareZoomOut()){
	    			this.zoomOut();
	    		}
	    		return true;
			}
		}

		switch(event.getAction()) {

			case MotionEvent.ACTION_DOWN :
				// Raw coordinates drive drag scrolling; view coordinates mark where the tap
				// started.
				_downPoint.x = (int) event.getRawX();
				_downPoint.y = (int) event.getRawY();
				
				_anchor1.x = (int) event.getX(0);
				_anchor1.y = (int) event.getY(0);
				
				_touch_p1.x = _anchor1.x;
				_touch_p1.y = _anchor1.y;
				
				if (CDaegukBoard.TEST_TOUCH_MOVE) {
					if(_board.isZoomIn()){
						onTouchTestG(_anchor1, event);
				    } else {
				    	_curPointT.x  = (int)event.getX(0) + _h_scroll.getScrollX();
				    	_curPointT.y  = (int)event.getY(0);
				    	_touch_p1.x += _h_scroll.getScrollX();
				    	
				    	onTouchTestG(_curPointT, event);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Only the horizontal scroll offset is added to turn the release into board
				// coordinates.
				_curPointT.x  = (int)event.getX(0) + _h_scroll.getScrollX();
		    	_curPointT.y  = (int)event.getY(0);
		    	_touch_p1.x += _h_scroll.getScrollX();
		    	
		    	// Releases are routed by mode: 2 plays or moves the test cursor, 4 marks stones,
		    	// and 5 or 3 replay.
		    	if (CMyInfo._gmode == 2) {
		    		if(CDaegukBoard.TEST_TOUCH_MOVE) {
		    			onTouchTestG(_curPointT, event);
		    		} else {
		    			onTouchPlayG(_curPointT);
		    		}
		    	} else if(CMyInfo._gmode == 4){
		    		onTouchStopG(_curPointT);
		    	} else if((CMyInfo._gmode == 5) || 
	    				  (CMyInfo._gmode == 3)){
		    		onTouchEnded(_curPointT);
		    	}
				
				break;
			case MotionEvent.ACTION_MOVE :  
				
				// Dragging uses raw screen coordinates, compared against the board size.
				_curPointT.x  = (int) event.getRawX();
				_curPointT.y  = (int) event.getRawY();
				
				if (CDaegukBoard.TEST_TOUCH_MOVE) {
					if(_board.isZoomIn()) {
						
						if (_curPointT.x >= 0 &&_curPointT.x <= _board.getBoardWidth()
								&& _curPointT.y >= 0 && _curPointT.y <= _board.getBoardHeight()) {
							int dx = _downPoint.x - _curPointT.x;
							int dy = _downPoint.y - _curPointT.y;
							
							// Moves within a quarter cell are ignored, e.g. a 40 px cell ignores
							// moves of up to 10 px on both axes. The scroll is start minus
							// current, so dragging right scrolls left.
							int cell = _board.getCurrentCell() / 4;
							if (Math.abs(dx) <= cell && Math.abs(dy) <= cell) {
								break;
							}
							scrollBy(dx, dy);
							
							_anchor1.x = _curPointT.x;
							_anchor1.y = _curPointT.y;
							
							_downPoint.x = _curPointT.x;
							_downPoint.y = _curPointT.y;
						}
						break;
					} else {
						_anchor2.x = (int) event.getX(0);
						_anchor2.y = (int) event.getY(0);
						
						onTouchTestG(_anchor2, event);
					}
					
				} else {
					
					if (_curPointT.x >= 0 &&_curPointT.x <= _board.getBoardWidth()
							&& _curPointT.y >= 0 && _curPointT.y <= _board.getBoardHeight()) {
						int dx = _downPoint.x - _curPointT.x;
						int dy = _downPoint.y - _curPointT.y;
						
						int cell = _board.getCurrentCell() / 4;
						if (Math.abs(dx) <= cell && Math.abs(dy) <= cell) {
							break;
						}
						scrollBy(dx, dy);
						
						_anchor1.x = _curPointT.x;
						_anchor1.y = _curPointT.y;
						
						_downPoint.x = _curPointT.x;
						_downPoint.y = _curPointT.y;
					}
				}
				
				break;
		}
			
		return true;
	}
	
	
	/**
	 * 테스트 기법 실행 (예약수 커서 이동)
	 * @param curPoint touch point
	 * @param event touch event
	 */
	void onTouchTestG(Point curPoint, MotionEvent event) {
		
		// Converts the touch to a grid point. Zoomed in, the cursor jumps straight to it.
		Point p = _board.cvtPixToIdx(curPoint);
		if(_board.isZoomIn()) {
			_pntSavCursor.x = p.x;
			_pntSavCursor.y = p.y;
		} else {	
			
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Down records the grid point; nothing moves until the finger leaves that
					// point.
					_isChkCursorMove = false;
					
					_pntSavCursorTDown.x = p.x;
					_pntSavCursorTDown.y = p.y;
					
					_pntSavCursorTMove.x = p.x;
					_pntSavCursorTMove.y = p.y;
				break;
				case MotionEvent.ACTION_MOVE:
					
					// Once moving, the cursor is the reserved stone shifted by the grid change
					// since the last move event, e.g. from (4,4) with a one-column change it goes
					// to (5,4).
					if (_isChkCursorMove) {
						_pntSavCursor.x = _board.getPntReserveStone().x;
						_pntSavCursor.y = _board.getPntReserveStone().y;
						_pntSavCursor.x += (p.x - _pntSavCursorTMove.x);
						_pntSavCursor.y += (p.y - _pntSavCursorTMove.y);
					} else if (!_pntSavCursorTDown.equals(p.x, p.y)) {
						_isChkCursorMove = true;
					}
					
					_pntSavCursorTMove.x = p.x;
					_pntSavCursorTMove.y = p.y;
				break;
				
				case MotionEvent.ACTION_UP:
					// A release without any move puts the cursor on the touched point.
					if (!_isChkCursorMove) {
						_pntSavCursor = p;
					}
				break;
			}
		}
		
		// The reserved stone is drawn only on a valid point and on our turn.
		if (_board.getBoardProc().IsValidXY(_pntSavCursor.x, _pntSavCursor.y) && isMyTurn()) {	
			if (_board.putReserveStone2_test(_pntSavCursor)) {
				_board.setNeedsDisplay();
			} else {
				_board.setNeedsDisplay();
			}
		}
	}
	
	// 1. onTouch : 기본로직
	// User 놀이 플레이시 터치 기본 로직
	void onTouchPlayG(Point curPoint) {	
		
		// A first tap zooms in around the point; only a tap on the zoomed board, accepted by
		// canTouch, acts on a grid point.
		if(_board.isZoomIn()) {
			if(_board.canTouch(_touch_p1, curPoint)) {
				Point _p = _board.cvtPixToIdx(curPoint);
				if(_board.getBoardProc().IsValidXY(_p.x, _p.y)) {
					if(_board.isAnalysisMode()){
						// In analysis, tapping the last stone undoes it, and any other valid tap
						// plays there; either way the view zooms out.
						if (_board.isLastStone(_p)) {
							onBack();
							if(_board.prepareZoomOut()){
								zoomOut();
							}
						} else if (_board.putStone(_p)){
							_board.setNeedsDisplay();
							CSoundMgr.getInstance().play(0);
							if(_board.prepareZoomOut()){
								zoomOut();
							}
						}
					} else if(isMyTurn()){
						// In play, a tap reserves and then plays the stone at once, sends it and
						// zooms out. A rejected point only redraws the board.
						if (_board.putReserveStone(_p)) {
							if (_board.putStone(_p)) {
								_board.clearReserveStone();
								_board.setNeedsDisplay();
								CSoundMgr.getInstance().play(0);
								sendStone(_p, CMyInfo._stone, _board.getSeqNo());
								setTurn(_board.getCurTurn());
								updateSeqNo();
								if(_board.prepareZoomOut()){
									zoomOut();
								}
							}
						} else {
							_board.setNeedsDisplay();
						}
					}
				}
			}
		}
		else if(_board.isAnalysisMode()){
			// Unzoomed taps zoom in, in analysis or on our turn; otherwise they are ignored.
			Point _p = _board.prepareZoomIn(curPoint);
    		if(_p != null){
    			zoomIn();
    			scrollTo(_p.x, _p.y);
    		}
		}
		else if(isMyTurn()){
			Point _p = _board.prepareZoomIn(curPoint);
    		if(_p != null){
    			zoomIn();
    			scrollTo(_p.x, _p.y);
    		}
		}
	}
	
	// 4. onTouch_Stop
	// User 사석 지정시 터치 기본 로직
	void onTouchStopG(Point curPoint) {
		
		// Taps are ignored while a marking proposal is pending.
		if(!_giLock) {
			if(_board.isZoomIn()) {
				if(_board.canTouch(_touch_p1, curPoint)) {
					Point _p = _board.cvtPixToIdx(curPoint);
					if(_board.getBoardProc().IsValidXY(_p.x, _p.y)) {
						int stone = _board.getStoneXY(_p);
						// Only points holding a stone can be marked; a negative value means an
						// empty point.
						if(stone >= 0){
							synchronized(_gi){
								// 이미 표시된 돌이면 지정 해제, 아니면 지정 추가
								boolean insertAction = true;
								// Mark values 650, 651 and 652 mean the stone is already marked,
								// so this tap removes it.
								int markv = _board.getBoardProc().getMarkV(_p.x, _p.y);
								if (markv == 650 || markv == 651 || markv == 652) {
									insertAction = false;
								}
								
								// assignSasuk reports the point to record in kp; a negative result
								// leaves everything unchanged, with no redraw or packet.
								Point kp = new Point(0, 0);
				            	int res = _board.assignSasuk(_p.x, _p.y, kp);
				              	if(res < 0) {
				            		return;
				            	}
				              	
				              	_board.setNeedsDisplay();
				              	
				              	// A kp of (0,0) means no other point was reported, so the tapped
				              	// point is used.
				              	if((kp.x == 0) && (kp.y == 0)) {
				              		kp.x = _p.x;
				              		kp.y = _p.y;
				              	}
				              	
				              	int vy = _gi_tmp.MoveP[0].y;
				              	
				              	// Removal sets MoveP[0].x to 2, lowers the count and records the
				              	// point in MoveP[1], then deletes it from the list by shifting the
				              	// later entries left.
				              	if (!insertAction) {
				              		_gi_tmp.MoveP[0].x = 2;
				              		_gi_tmp.MoveP[0].y = (byte)(vy - 1);
				              		_gi_tmp.MoveP[1].x = (byte) kp.x;
				              		_gi_tmp.MoveP[1].y = (byte) kp.y;
				              		
				              		// 배열에서 해당 좌표를 찾아 지우고 뒤의 항목을 앞으로 당긴다.
				              		boolean found = false;
				              		int i;
				              		for (i=2; i<vy+2; i++) {
				              			if (kp.x == _gi_tmp.MoveP[i].x && kp.y == _gi_tmp.MoveP[i].y) {
				              				found = true;
				              				break;
				              			}
				              		}
				              		
				              		if (found) {
				              			_gi_tmp.MoveP[i].x = 0;
				              			_gi_tmp.MoveP[i].y = 0;
				              			// For example, list A, B, C with B removed becomes A, C
				              			// and a zeroed slot; if the point is not found, only the
				              			// count changes.
				              			for (int j = i; j < vy+2-1; j++) {
				              				_gi_tmp.MoveP[j].x = _gi_tmp.MoveP[j+1].x;
				              				_gi_tmp.MoveP[j].y = _gi_tmp.MoveP[j+1].y;
				              				_gi_tmp.MoveP[j+1].x  = 0;
				              				_gi_tmp.MoveP[j+1].y = 0;
				              			}
				              		}
				              		
				              	} else {
				              		// Insertion sets MoveP[0].x to 1, raises the count and appends
				              		// the point after the current entries, at index count + 2.
				              		_gi_tmp.MoveP[0].x = 1;
				              		_gi_tmp.MoveP[0].y = (byte)(vy + 1);
				              		_gi_tmp.MoveP[1].x = (byte) kp.x;
				              		_gi_tmp.MoveP[1].y = (byte) kp.y;
				              		_gi_tmp.MoveP[vy+2].x = (byte) kp.x;
				              		_gi_tmp.MoveP[vy+2].y = (byte) kp.y;
				              	}
				              	
				              	_gi_tmp.PktKind = '\ub3e2';
				              	// Size is the header plus 2 bytes per entry including the two
				              	// header entries, as in onSasuk; the opponent receives this as
				              	// 46050.
				              	_gi_tmp.PktSize = (char) ((_gi_tmp.MoveP[0].y+2)*2 + TGameIPacket.SIZE);
				              	_gi_tmp.IUID = (short) CMyInfo._IUID;
				              	_gi_tmp.Game = (short) _gh.Game;
				              	// MoveS is 0 for a black stone (1) and 1 for any other.
				              	if (stone == 1) {  
				              		// MoveS : 0 (흑), 1 (백)
				              		_gi_tmp.MoveS = 0;
				              	} else {
				              		_gi_tmp.MoveS = 1;
				              	} 
				              	_gi_tmp.ChkS = 0;
				              	_gi_tmp.ChkC = 0;
				              	
				              	byte[] buff = _gi_tmp.setpack(_gi_tmp.PktSize);
				              	CNetwork.getInstance().send(buff, _gi_tmp.PktSize);
							}
							
							// After each marking tap, the board zooms back out.
							if (_board.prepareZoomOut()) { zoomOut(); }
						}
					}
				}
			} else {
				Point _p = _board.prepareZoomIn(curPoint);
				if(_p != null){
					zoomIn();
					scrollTo(_p.x, _p.y);
				}
			}
		}
	}
	
	// 3. onTouch : 복기 모드 터치 처리
	void onTouchEnded(Point curPoint) {
		
		// Replay taps: on the zoomed board, analysis plays or undoes stones as in onTouchPlayG,
		// and any other tap steps one move forward.
		if(_board.isZoomIn()) {
			if(_board.canTouch(_touch_p1, curPoint)) {
				Point _p = _board.cvtPixToIdx(curPoint);
				if(_board.getBoardProc().IsValidXY(_p.x, _p.y)) {
		    		if(_board.isAnalysisMode()){
		    			if (_board.isLastStone(_p)) {
		    				onBack();
		    				if(_board.prepareZoomOut()){
			        			zoomOut();
			        		}
		    			} else if (_board.putStone(_p)){
			        		_board.setNeedsDisplay();
							CSoundMgr.getInstance().play(0);
							if(_board.prepareZoomOut()){
			        			zoomOut();
			        		}
			        	}
		    		}
		    		else{
		    			onFore();
		    		}
		    	}
			} else {
				onFore();
			}
		} else {
			// Unzoomed, analysis zooms in first, while plain replay steps forward on every tap.
			if(_board.isAnalysisMode()) {
				Point _p = _board.prepareZoomIn(curPoint);
				if(_p != null){
        			zoomIn();
        			scrollTo(_p.x, _p.y);
        		}
			} else {
				onFore();
			}
		}
	}
    
}
