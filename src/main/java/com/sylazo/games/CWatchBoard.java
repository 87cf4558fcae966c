/*
 * Drives a screen for watching a live Go game in a server room. It joins the room from Intent
 * extras, then each network packet is unpacked in net_handleData and acted on in net_handleUI
 * under the same kind number. Incoming moves go straight onto the board only while the viewer sits
 * at the latest move outside review mode; otherwise they wait in _savedStones until releaseStones
 * replays them. Navigation moves through the board's move history (back, forward, auto-play, seek
 * bar, taps and multi-finger touches), and a review mode lets the viewer place stones with zoom.
 * CMyInfo._gmode is shared state read and written here: gameStop sets 4, gameEnd sets 5 and exit
 * resets it to 1, and the ending paths show the result, put it in the title and may save the
 * record through CDBHandler.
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
import com.sylazo.chat.CChatView;
import com.sylazo.common.CBoard;
import com.sylazo.common.CBoardActivity;
import com.sylazo.common.CBoardProc;
import com.sylazo.common.CMessageBox;
import com.sylazo.control.CCmdBar;
import com.sylazo.control.CNaviBar;
import com.sylazo.control.CPungsun;
import com.sylazo.control.CTitleBar;
import com.sylazo.control.CUserBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;
import com.sylazo.setting.CSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for three things: onClick handles the navigation bar buttons,
 * onProgressChanged handles the seek bar, and onTouch handles both scroll views registered in
 * setBoard.
 */
public class CWatchBoard extends CBoardActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener
{
	/**
	 * Nested scroll views that hold the board; after zoomIn they let a board larger than the
	 * screen be moved, and scrollBy and scrollTo drive each axis separately.
	 */
	ScrollView		_v_scroll				= null;
	HorizontalScrollView _h_scroll			= null;
	CBoard 			_board                  = null;        
	CTitleBar 		_titleBar               = null;
	CUserBar 		_userBar                = null;
	CNaviBar 		_naviBar                = null;
    CChat			_cchat                  = null;
	CCmdBar 		_cmdBar              	= null;            
    CChatView		_chatView				= null;	// CChatView 의 HANDLE
    private LinearLayout _board_layout 		= null;
	/**
	 * Move number the seek bar was last at; -1 means not yet known, and onSeek then takes the
	 * latest move number, which matches the bar's start value of 1.0.
	 */
	int 			_prevSlidePos = -1;
	
	/**
	 * Layout requests for changeChatMode: restore the board and chat split, toggle the chat
	 * between its layout-resource size and the fill-the-rest size, or toggle hiding the user and
	 * navigation bars.
	 */
	public enum eModeChat{
		MODE_ORIGINAL,
		MODE_CHAT_FULL_MIN,
		MODE_CHAT_BAR_HIDE
		};
	
	/**
	 * Button indexes for _cmdBar, set to 0, 1 and 2 in setToolbar; the two bar heights stay -1
	 * until changeChatMode first caches them, so they can be restored after being set to 0.
	 */
	int            _b_analysis = -1,
			       _b_estimate = -1,
			       _b_susun_move = -1,
			       _naviBar_height = -1,
			       _userBar_height = -1;
	
	
	/**
	 * Player data copied from Intent extras in setGame; when both ViewName strings are non-empty
	 * they override the name choice in setInfo.
	 */
	String 			_BName, _BNick, _WName, _WNick, _BViewName = "", _WViewName = "";
	int    			_GameN, _SlotN, _nUser, _MoveS, _Handi, _BLang, _WLang, _BGlvl, _WGlvl; 
	/**
	 * Packet objects that net_handleData calls unpack on and net_handleUI reads afterwards, so
	 * each reflects the latest packet of its kind.
	 */
	Protocol.TGameHPacket  _ginfo   = new Protocol.TGameHPacket();
	Protocol.TGameIPacket  _gi      = new Protocol.TGameIPacket();
	Protocol.TGEndPacket   _ge      = new Protocol.TGEndPacket();
	Protocol.TStopPacket   _sp      = new Protocol.TStopPacket();
	Protocol.TGegaPacket   _gegap   = new Protocol.TGegaPacket();
	
	CBTimer         _btimer;
	CTTimer         _atimer;
	
	CGibo           _sgibo;

	/**
	 * _savedStones holds moves that arrived while the viewer was reviewing or looking back, for
	 * releaseStones to replay; _qMPacket holds moves received at the latest position and is
	 * drained by net_handleUI kind 45020. _qMPacket is only touched inside synchronized(this)
	 * blocks, and releaseStones drains _savedStones under the same lock.
	 */
	ArrayList<Protocol.TGameMPacket>	_savedStones = new ArrayList<>(); 
	ArrayList<Protocol.TGameMPacket>	_qMPacket    = new ArrayList<>();
	
	boolean _isZoom = false;
	
	/**
	 * Counts how many times review mode was entered; onAnalysis passes it to CMyInfo.canAccess2,
	 * which decides whether another entry is allowed.
	 */
	int _self_put_count = 0;
	
    public CPungsun 		_tbox_layout = null;
    
    
    /**
     * The first call caches the board and chat layout params as they are (the OR pair), builds the
     * fixed pair and records both bar heights, so it must run before anything replaces those
     * params; onCreate makes that first call last. Later calls only swap between the cached
     * objects, and MODE_CHAT_FULL_MIN tells the current state by comparing the chat's params with
     * the fixed object by identity.
     */
    protected void changeChatMode(eModeChat mode){
    	if(_board_layout != null && _cchat != null ){
    		
    		if(_layoutBoardLayoutOR == null)
    			_layoutBoardLayoutOR = (LinearLayout.LayoutParams)_board_layout.getLayoutParams();
    		
    		if(_layoutBoardLayoutFix == null){
    			// Fixed board size: the board's screen width by its board height plus 6dp in
    			// pixels, centred; at a density of 3 the margin is 18px, so a 1080px board height
    			// gives 1098.
    			int w = _board._screen_w, 
    					_BoardH = _board.getBoardH(), 
    					h_margin = CUtils.getDiptoPx(this, 6);
    			_layoutBoardLayoutFix = new LinearLayout.LayoutParams( w, _BoardH + h_margin); 
    			_layoutBoardLayoutFix.gravity = Gravity.CENTER;
    		}
    		
    		
    		if(_layoutChatLayoutOR == null)
    			_layoutChatLayoutOR = (LinearLayout.LayoutParams)_cchat.getLayoutParams();
    		
    		if(_layoutChatLayoutFix == null ){
    			// Full width, zero height and weight 1, so inside the parent LinearLayout the chat
    			// takes whatever height the board leaves.
    			_layoutChatLayoutFix = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,  0, 1.0f);
    		}
    		
    		if(_userBar_height == -1)
    			_userBar_height = _userBar.getLayoutParams().height;
    		
    		if(_naviBar_height == -1)
    			_naviBar_height = _naviBar.getLayoutParams().height;
    		
    		
    		switch (mode) {
			// Restores both bars and applies the fixed pair, so this also undoes a hidden-bar
			// state left by MODE_CHAT_BAR_HIDE.
			case MODE_ORIGINAL:
				_userBar.getLayoutParams().height = _userBar_height;
				_naviBar.getLayoutParams().height = _naviBar_height;
				_board_layout.setLayoutParams(_layoutBoardLayoutFix);
				_cchat.setLayoutParams(_layoutChatLayoutFix);
				break;
			case MODE_CHAT_FULL_MIN:
				// At the fixed size the chat goes back to the cached originals, otherwise the
				// fixed pair is applied, so each call flips between the two.
				if(_cchat.getLayoutParams() == _layoutChatLayoutFix){// MIN
					_board_layout.setLayoutParams(_layoutBoardLayoutOR);
					_cchat.setLayoutParams(_layoutChatLayoutOR);
				} else{
					_board_layout.setLayoutParams(_layoutBoardLayoutFix);
					_cchat.setLayoutParams(_layoutChatLayoutFix);
				}
				
				break;
			case MODE_CHAT_BAR_HIDE:
				_board_layout.setLayoutParams(_layoutBoardLayoutFix);
				_cchat.setLayoutParams(_layoutChatLayoutFix);
				
				// Both bars are restored from the cached heights only when both are already 0; any
				// other state collapses both to 0.
				if(_userBar.getLayoutParams().height == 0 && _naviBar.getLayoutParams().height == 0){
					_userBar.getLayoutParams().height = _userBar_height;
					_naviBar.getLayoutParams().height = _naviBar_height;
				}else{
					_userBar.getLayoutParams().height = 0;
					_naviBar.getLayoutParams().height = 0;
				}
				break;
			default:
				break;
			}
    		_board_layout.invalidate();
    		_cchat.invalidate();
    	}
    }
    
 	@Override
    protected void onCreate(Bundle savedInstanceState) 
 	{
        // The content view is set before super.onCreate, and the setup calls below keep an order:
        // setBoard reads the layout heights of the title bar, user bar, command bar and chat, so
        // those views are found first, and _sgibo must exist before updateTitleText reads its _RE.
        setContentView(R.layout.cwatchboard);
        super.onCreate(savedInstanceState);        
        
    	COroBaduk.__setTopActivity(this, true);
    	
    	_board_layout = (LinearLayout)this.findViewById(R.id.WatchBoard_Layout);
    	_cchat =(CChat)this.findViewById(R.id.cchat);
    	// The inline chat has no edit bar here; tapping it toggles the user and navigation bars
    	// through MODE_CHAT_BAR_HIDE.
    	_cchat.setEditBarVisible(false);
    	_cchat.setOnClickView(new View.OnClickListener() {
			public void onClick(View v) {
				changeChatMode(eModeChat.MODE_CHAT_BAR_HIDE);
			}
		});
    	_cchat.clear();
    	_cchat.invalidate();
    	
        setTitleButtons();        
        setTimer();
        setUserBar();
        setToolbar();
        setNaviToolbar();
        setBoard();
                        
        _sgibo = new CGibo();
        
        setGame();
        
        updateTitleText(false);
        
        _tbox_layout = (CPungsun)this.findViewById(R.id.pungsun);
        
    	// Clears CMyInfo's chat array 3 and turns chat on; exit, leaveForcibly and gameEnd turn it
    	// off with the same first argument 1.
    	CMyInfo.clearChatArray(3);
    	CNetwork.getInstance().chatOn(1, true);
    	
    	// This first changeChatMode call caches the layout params as loaded from the layout
    	// resource.
    	changeChatMode(eModeChat.MODE_ORIGINAL);
    }
 	
    
    @Override
    protected void onStart() 
    {
        super.onStart();
    }       
    
    protected void onResume()
    {
        super.onResume();
        // With _chatView reset on resume, chat arriving while this screen is in front is buffered
        // by addChatViewMsg, until setChatView sets a view again.
        _chatView = null;
        if(_cchat != null)
        	_cchat.update();
        COroBaduk.__setTopActivity(this, true);
    }        
    
    protected void onPause()
    {
        super.onPause();
    }

    protected void onDestroy()
    {
    	// Drops buffered chat and clears the inline chat before the base teardown.
    	if (_arryChatViewMsg != null)
    		_arryChatViewMsg.clear();
    	
    	if (_cchat != null)
    		_cchat.clear();
    	super.onDestroy();
    }    
    
    
    void setGame()
    {        	
    	// Reads the room and player data passed by the launching Intent; a missing int extra
    	// becomes 0 and a missing string extra is null. enterRoom is sent only after all fields
    	// are set.
    	Intent in = getIntent();

        _SlotN  = in.getIntExtra("SlotN", 0); 
        _GameN  = in.getIntExtra("GameN", 0);
        _nUser  = in.getIntExtra("nUser", 0); 
        _MoveS  = in.getIntExtra("MoveS", 0); 
        _Handi  = in.getIntExtra("Handi", 0); 
        _BLang  = in.getIntExtra("BLang", 0); 
        _WLang  = in.getIntExtra("WLang", 0); 
        _BGlvl  = in.getIntExtra("BGlvl", 0); 
        _WGlvl  = in.getIntExtra("WGlvl", 0); 
        _BName  = in.getStringExtra("BName");  
        _WName  = in.getStringExtra("WName");
        _BNick  = in.getStringExtra("BNick");  
        _WNick  = in.getStringExtra("WNick");
        _BViewName = in.getStringExtra("BViewName");
        _WViewName = in.getStringExtra("WViewName");
        CNetwork.getInstance().enterRoom(_SlotN);                 
    }

    /**
     * Unpacks a game-info packet into _ginfo after dropping any stored result, so updateTitleText
     * no longer appends the result.
     */
    public void setInfo(byte[] buf)
    {
    	if(_sgibo._RE != null)
    		_sgibo._RE = null;
    	_ginfo.unpack(buf);
    }
    
    /**
     * Applies _ginfo after kind 45010 arrives: timer base and per-side times (side 1 black, side 2
     * white), board state and handicap, player flags, names with level, the turn, and an entry
     * line in the inline chat. It ends by zooming out when the board reports it can.
     */
    public void setInfo()
    {
    	updateTitleText(false);
        
    	if(_btimer != null){
    		_btimer.setValue(CMyInfo._stone, _ginfo.BaseT, _ginfo.TickC, _ginfo.TickT);
    		_btimer.setTimeInfo(1, _ginfo.BTime, _ginfo.BTick, _ginfo.BTicO);
    		_btimer.setTimeInfo(2, _ginfo.WTime, _ginfo.WTick, _ginfo.WTicO);
    		_btimer.update(1);
    		_btimer.update(2);
    	}
        
        if(_board != null){
        	_board.setInitValue( _ginfo.State, _ginfo.Handi, false);        	
        }    
        
        if(_userBar != null){
        	// Languages are passed to the flags one lower, e.g. a BLang of 3 is passed as 2.
        	_userBar.setBflag(_BLang - 1);      
            _userBar.setWflag(_WLang - 1);     

            String bname = _BViewName, wname =  _WViewName;
            // View names are used when both are non-empty. Otherwise, if the viewer's own Lang
            // equals CMyInfo.getMyFlag(), both real names are used; else each side shows its
            // nickname when its language matches the viewer's Lang or flag, and its name
            // otherwise.
            if (bname.length() < 1 || wname.length() < 1){
            	int _sflag = CMyInfo.getMyFlag();
            	if(CMyInfo._dbi.Lang == _sflag ){
            		bname = _BName;
            		wname = _WName;
            	}else{
            		if( CMyInfo._dbi.Lang == _BLang )
            			bname = _BNick; 
            		else if( _sflag == _BLang ) // country
            			bname = _BNick;
            		else
            			bname = _BName;
            		
            		if( CMyInfo._dbi.Lang == _WLang )
            			wname = _WNick; 
            		else if( _sflag == _WLang ) // country
            			wname = _WNick;
            		else
            			wname = _WName;            	
            	}
            }
            
            // Only the low 8 bits of the level reach glvl2str, so 0x1FF is passed as 255.
            String l = CUtils.glvl2str(_BGlvl & 0xff);
            String usr = bname + " " + l;
            _userBar.setBUserInfo(usr);
            
            l = CUtils.glvl2str(_WGlvl & 0xff);
            usr = wname + " " + l;
            
            _userBar.setWUserInfo(usr);
            // NTurn is shifted by one for the user bar, so 0 becomes 1.
            _userBar.setTurn(_ginfo.NTurn + 1);
        }  
        
        if(_cchat != null)
        {
        	// The line is the slot number followed by the localised room-entry text; for Chinese,
        	// two localised pieces surround the number instead.
        	String msg = "" + _SlotN + CUtils.localString(R.string.MSG_INTO_ROOM, "번방에 들어 왔습니다.");
        	if(CSetting.getLang() == CSetting.eLang.LANG_CN){
        		msg = CUtils.localString(R.string.MSG_INTO_ROOM_CN1, "") + _SlotN + CUtils.localString(R.string.MSG_INTO_ROOM_CN2, "");
        	}
        	_cchat.chatMsg(0, msg);
        }   
        
		if(_board.prepareZoomOut()) {
			zoomOut();
		}
    }
        
    public void SetTitle(String Title,int color,String subTitle)
    {
    	if(_titleBar!=null){
	    	_titleBar.setTitleTextColor(color);
	    	_titleBar.setTitle(Title,subTitle);    	
	    	setTitleText(Title);
    	}
    }    
        
    /**
     * fromUser is not read, so any progress change runs onSeek.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
		onSeek();		
    }
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
    /**
     * Handles the navigation bar buttons; other ids fall through with no action.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {                
        case CNaviBar.ID_BACK: // 뒤로가기
            onBack();
            break;
            
        case CNaviBar.ID_AUTO: //자동
            onAuto();
            break;
            
        case CNaviBar.ID_STOP: //정지
            stopAuto();
            break;
            
        case CNaviBar.ID_FORE: //앞으로
            onFore();
            break;
        }
    }        
        
    /**
     * Back is always consumed. Once gameEnd has relabelled the left title button to the view-end
     * text, the room has already been left and back only closes the screen; before that, exit()
     * leaves the room first.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{						
			String s = CUtils.localString(R.string.BTN_VIEWEND, "보기마침");
			if(_titleBar.getLeftButtonTitle().equals(s))//보기마침
			{
				finish();
			}
			else
			{
				exit();
			}
		}
		else
			ret = super.onKeyDown(keyCode, event);
		return ret;
    }     
    
    /**
     * The left button leaves the room through exit(); gameEnd later replaces it with a button that
     * only finishes.
     */
    private void setTitleButtons()
    {
        _titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
        
        String s = CUtils.localString(R.string.BTN_LEAVE_ROOM, "퇴실하기");
        _titleBar.setLeftButton(s, 0, new View.OnClickListener()
        {            
            public void onClick(View v)
            {                
                exit();
            }
        });        
        setRightButton(0);
    }
    
    
    /**
     * Type 0 shows the chat icon that opens CChatView, and any other value shows the zoom-out
     * icon; zoomIn and zoomOut switch between the two.
     */
    private void setRightButton(int ntype){
    	if(ntype == 0){
	    	_titleBar.setRightButton("", R.drawable.b_comment_press, new View.OnClickListener()
	        {            
	            public void onClick(View v)
	            {              
	            	onflipCurrentView();
	            }
	        });    
    	}else{
	    	_titleBar.setRightButton("", R.drawable.b_zoomout, new View.OnClickListener()
	        {            
	            public void onClick(View v)
	            {              
	            	onflipCurrentView2();
	            }
	        });    
    	}
    }
    
    private void setTimer()
    {               
        _btimer = new CBTimer(this);        
    }    
    
    Point _anchor1, _anchor2;
    
	/**
	 * Sizes the board from the real screen size minus the title, user and command bars. The inline
	 * chat is set to GONE when the width already reaches the height left after the chat; otherwise
	 * the chat's height is taken off too. E.g. 1080x1920 with bars of 100, 150 and 120 leaves
	 * 1550, and with a 300 chat 1080 < 1250, so the chat stays and h is 1250. In landscape,
	 * 1920x1080 leaves 710, the chat goes and w and h swap to 710 and 1920, so w never exceeds h.
	 */
	private void setBoard(){
		_anchor1 = new Point();
		_anchor2 = new Point();
		_touch_p1 = new Point();
		_touch_p2 = new Point();
		
		_v_scroll = (ScrollView)findViewById(R.id.verticalScroll);
		_v_scroll.setVerticalFadingEdgeEnabled(false);
		_v_scroll.setVerticalScrollBarEnabled(true);
		// Both scroll views route touches to onTouch, which returns true, so they do not scroll by
		// themselves; scrolling goes through scrollBy and scrollTo.
		_v_scroll.setOnTouchListener(this);
		
		_h_scroll = (HorizontalScrollView)findViewById(R.id.horizontalScroll);
		_h_scroll.setHorizontalFadingEdgeEnabled( false );
		_h_scroll.setHorizontalScrollBarEnabled(true);
		_h_scroll.setOnTouchListener(this);
		
		Point size = CUtils.getBoardRealSize(this);
    	int w = size.x, h = size.y,
    		h_title = _titleBar.getLayoutParams().height,
    		h_userbar = _userBar.getLayoutParams().height,
    		h_cchat = _cchat.getLayoutParams().height,
    		h_cmdbar = _cmdBar.getLayoutParams().height;
    	
    	h = h - h_title - h_userbar - h_cmdbar;
    	
    	if (w >= (h-h_cchat))
    		_cchat.setVisibility(View.GONE);
    	else
    		h = h - h_cchat;
    	
    	if(w > h){
    		int tmp = w;
    		w = h;
    		h = tmp;
    	}
    	
		_board = (CBoard)findViewById(R.id.board);
		_board.init(this, 0, w, h, false);
		// The vertical scroll view takes the board's computed screen size; zoomIn and zoomOut
		// change it later.
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(_board._screen_w, _board._screen_h));
	}
	        		
    private void setUserBar()
    {               
        _userBar = (CUserBar)findViewById(R.id.cuserbar);
    }        
    
    /**
     * The three command buttons use indexes 0 to 2. ChangeButton later swaps the label and handler
     * at the same index, e.g. onAnalysis turns button 0 into the stop-review button.
     */
    private void setToolbar()
    {
    	_cmdBar = (CCmdBar)findViewById(R.id.ccmdbar);        
        String s1 = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
        String s2 = CUtils.localString(R.string.BTN_ESTIMATE, "형세분석");
        String s3 = CUtils.localString(R.string.BTN_SUSUN_MOVE , "수순이동");
        
        _b_analysis = 0;
        _b_estimate = 1;
        _b_susun_move = 2;
        
        _cmdBar.AddButton(_b_analysis, s1, new View.OnClickListener() {			public void onClick(View v) {				onAnalysis();			}		});
        _cmdBar.AddButton(_b_estimate, s2, new View.OnClickListener() {			public void onClick(View v) {				onEstimate();			}		});
        _cmdBar.AddButton(_b_susun_move, s3, new View.OnClickListener() {			public void onClick(View v) {				onShowNavi();			}		});
    }    
    
    private void setNaviToolbar()
    {
    	_naviBar = (CNaviBar)findViewById(R.id.cnavibar);
    	// The seek bar starts at 1.0, the latest move, which matches onSeek's first call taking
    	// _prevSlidePos as max.
    	_naviBar.SetSeekValue(1.f);
    	_naviBar.SetOnBtnsListener(this);
    	_naviBar.SetOnSeekListener(this);
    }
    
    public CChatView		getChatView() 
    { 
    	return _chatView; 
    }
    
    public void setChatView(CChatView c) 
    { 
    	_chatView = c; 
    }
        
    /**
     * Opens the chat screen with pid 3 and the room slot from _ginfo.GSlot.
     */
    void onflipCurrentView()
    {
    	Intent intent = new Intent(this, CChatView.class);  
		intent.putExtra("pid", 3);
		intent.putExtra("room", (int) _ginfo.GSlot);
		this.startActivity(intent);
    }
    
    void onflipCurrentView2()
    {
		if(_board.prepareZoomOut()) {
			zoomOut();
		}
    }
    
    /**
     * Builds the subtitle from the shown and latest move numbers, with s1 and s2 as the localised
     * words: seq 45 of max 120 gives "(s1 45/120s2)", and at the latest move only "(s1 120s2)".
     */
    String getCurrentSuSun()
    {
    	
    	String s1 = CUtils.localString(R.string.MSG_CURRENT, "현재");
    	String s2 = CUtils.localString(R.string.MSG_SU, "수");
    	String sub = "";
    	int seq = _board.getSeqNo();
    	int max = _board.getMaxSeqNo();
    	if(seq < max)
    		sub = "(" + s1 + " " + seq + "/" + max + s2 +")";
    	else
    		sub = "(" + s1 + " " + seq + s2 +")";
    	
    	return sub;
    }
        
    /**
     * Review mode shows a yellow title (ARGB 0xffffff00), and otherwise the title is white. For
     * Handi 0 the title adds the black label with KomiV followed by ".5" in brackets, e.g. KomiV 6
     * shows 6.5. Handi 1 adds the no-handicap text, and other values show only handiString. A
     * result stored in _sgibo._RE is appended after " >> ".
     */
    void updateTitleText(boolean analysis)
    {    	        
    	String sub, title;  
    	int color;    	
        
        if(analysis)
        {   
        	color = 0xffffff00;
        	title = CUtils.localString(R.string.MSG_ANALYZE, "놓아보기");
        }
        else
        {
        	color = 0xffffffff;
        	int kv = _ginfo.KomiV;
        	String sKomi, t;
        	
        	switch (_ginfo.Handi)
        	{
        	case 0:
            	sKomi = CUtils.localString(R.string.MSG_BLACK, "흑");
            	sKomi += " " + kv + ".5";
            	t = _board.handiString(_ginfo.Handi) + "(" + sKomi + ")";
            	break;
        	case 1:
            	sKomi = CUtils.localString(R.string.MSG_NO_HANDICAP, "공제없음");            
            	t = _board.handiString(_ginfo.Handi) + "(" + sKomi + ")";
            	break;
        	default: 
            	t = _board.handiString(_ginfo.Handi);
        		break;        	
        	}
        	
        	if(_sgibo._RE != null)
        	{
        		title = t + " >> " + _sgibo._RE; 
        	}
        	else
        	{
        		title = t;
        	}
        }        

        sub = getCurrentSuSun();
        SetTitle(title, color, sub);
    }
    
    /**
     * Keeps the game timer and the user bar on the same turn value.
     */
    void setTurn(int turn)
    {
        _btimer.setTurn(turn);     
        _userBar.setTurn(turn);
    }
    
    /**
     * Grows the board to a square of getBoardWidth inside a scroll view that fills its parent, so
     * the board can be scrolled; the right title button becomes zoom-out.
     */
    public void zoomIn()
    {
    	int w, h;
		
		w = _board.getBoardWidth();
		h = w;
		
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		
		_board.refresh2();
		_board.invalidate();
		
		_isZoom = true;
		setRightButton(1);
    }
    
    /**
     * Restores the board and scroll view to the board's screen size and brings back the chat
     * button.
     */
    public void zoomOut()
    {
    	int w, h;
		
		w = _board._screen_w;
		h = _board._screen_h;
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.setNeedsDisplay();
		_isZoom = false;
		setRightButton(0);
    }
    
    /**
     * Turns chat off, leaves the room, stops auto-play and both timers, sets _gmode back to 1 and
     * closes the screen.
     */
    void exit()
    {
		CNetwork.getInstance().chatOn(1, false);
		
    	CNetwork.getInstance().leaveRoom();    
        stopAuto();           
        _btimer.stop();
        _userBar.stopTimer();        
        CMyInfo._gmode = 1; // 모니터링 상태로 돌아감
        finish();
    }
    
    /**
     * Same teardown as exit, but it also closes an open CChatView and leaves _gmode unchanged.
     */
    public void leaveForcibly(){    	
		CNetwork.getInstance().chatOn(1, false);
		
    	CNetwork.getInstance().leaveRoom();    
		stopAuto();
		_btimer.stop();
		_userBar.stopTimer();
        
        if(_chatView != null)
        	_chatView.finish();
        finish();    	
    }
    
    /**
     * Refreshes the subtitle and the counts from getSasukCount, with x going to black and y to
     * white.
     */
    void updateSeqNo()
    {
    	String sub = getCurrentSuSun();
    	_titleBar.updateSubTitle(sub);
    	
    	Point sasuk = _board.getSasukCount();
    	_userBar.setBSasuk(sasuk.x);
    	_userBar.setWSasuk(sasuk.y);
    }
    
    /**
     * Stores a move for later replay; an x of 0 shows the turn-pass notice now, because
     * releaseStones replays without it.
     */
    void saveStone(Protocol.TGameMPacket obj)
    {
    	_savedStones.add(obj);
    	if(obj.MoveP.x == 0)
    	{
			String lstr = CUtils.localString(R.string.MSG_TURNPASS, "상대방이 순서넘김(착수포기)하였습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, lstr){
				public void onSelect(int b){}
			};
    		mbox.show();
    	}
    }
    
    /**
     * Replays saved moves onto the board in arrival order unless review mode is on; in that case
     * they stay until onStopReview calls this again after leaving review. Each move updates timer
     * side Stone + 1 (0 becomes side 1, black, as in setInfo), the turn and the subtitle. One
     * redraw and the clear follow only when something was stored. Runs under the same lock as the
     * _qMPacket queue.
     */
    void releaseStones()
    {
    	if(_board.isAnalysisMode())
    		return;
    	synchronized (this) {
	    	int i, count = _savedStones.size();
	    	Protocol.TGameMPacket gm;
			for (i = 0; i < count; i++)
			{
				gm = _savedStones.get(i);
				if (gm != null)
				{
					int x = gm.MoveP.x, y = gm.MoveP.y;
					if (i < count)
					{
						_board.onGameMove(x, y);
						_btimer.setTimeInfo(gm.Stone + 1, gm.NTime.RTime, gm.NTime.TickC, gm.NTime.TickO);
            			setTurn(_board.getCurTurn());
            			updateSeqNo();
					}
				}
			}
			if(count > 0)
			{
				_board.setNeedsDisplay();
				_savedStones.clear();
			}
    	}
    }
    
    void freeStones()
    {
    	if(_savedStones != null)
    		_savedStones.clear();
   }
    
    /**
     * Stores the game record only when it has at least 20 moves and both CSetting.isSave2() and
     * CMyInfo.canAccess(10) allow it; callers run it after gameEnd, so _RE already holds the
     * result.
     */
    void saveGibo()
    {
    	if(_board.getMaxSeqNo() < 20)
    		return;
    	
    	if(   CSetting.isSave2() && CMyInfo.canAccess(10))
    	{
    		// Base time is stored in minutes, e.g. a BaseT of 1800 becomes "30"; TickT and KomiV
    		// are cast to int before conversion.
    		_sgibo._TM = String.valueOf(_ginfo.BaseT / 60);
    		_sgibo._LT = String.valueOf((int) _ginfo.TickT);
    		_sgibo._LC = String.valueOf(_ginfo.TickC);
    		_sgibo._KO = String.valueOf((int) _ginfo.KomiV);
    		
    		Calendar c = Calendar.getInstance();
    		// The date pattern has two spaces between date and time and uses the device clock and
    		// default locale.
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    		_sgibo._RD = sdf.format(c.getTime());
    		
    		_sgibo._PB = _BName;
    		_sgibo._BR = CUtils.glvl2str(_BGlvl & 0xff);
    		_sgibo._PW = _WName;
    		_sgibo._WR = CUtils.glvl2str(_WGlvl & 0xff);
    		_sgibo._GIBO =_board.makeSGF();
    		
    		_sgibo._board_type = _ginfo.State;
    		_sgibo._handi = _ginfo.Handi;
    		CDBHandler.getInstance().saveGibo(_sgibo);
    	}
    }
    
    /**
     * Leaves review mode if it is on and jumps to the latest move, which also replays saved moves.
     */
    void offAnalysisMode()
    {
    	if(_board.isAnalysisMode())
    		onStopReview();
    	forewardToEnd();
    }
    
    /**
     * Ignored while _gmode is 4. Turns the seek value into a target move n = value * max,
     * truncated, and steps the board by the difference from _prevSlidePos using the __ step
     * methods, with one redraw at the end. E.g. max 100, last position 100 and value 0.37 give n =
     * 37 and 63 backward steps. Reaching max replays saved moves.
     */
    void onSeek() 
    {    	
    	if(CMyInfo._gmode != 4) 
    	{    		
    		stopAuto();
    		
			int max = _board.getMaxSeqNo();
			if(_prevSlidePos < 0)
				_prevSlidePos = max;
			int n = (int)(_naviBar.GetSeekValue() * max);
			int delt = _prevSlidePos - n;
			if(delt > 0) {
				for(int i = 0; i < delt; i++)
					_board.goBackward__();
			}
			else {
				delt *= -1;
				for(int i = 0; i < delt; i++)
					_board.goForeward__();
			}
			
			// delt is non-negative here in both branches, so this runs whenever at least one step
			// was taken.
			if(delt > 0) {
				_board.setNeedsDisplay();
				updateSeqNo();
			}
			
			_prevSlidePos = n;
			if(_prevSlidePos == max)
				releaseStones();
    	}
	}
    
    /**
     * Sets the bar to cur / max, e.g. move 30 of 120 gives 0.25, and records cur so the next
     * onSeek measures from it.
     */
    void updateSlider()
    {
    	int cur = _board.getSeqNo();
    	int max = _board.getMaxSeqNo();
    	float pos = ((float)cur) / (float)max;
    	_naviBar.SetSeekValue(pos);
    	_prevSlidePos = cur;
    }
    
    /**
     * Ignored while _gmode is 4. At 5, a back press sets _gmode to 1 and rewinds to the first
     * move; otherwise it steps one move back.
     */
    void onBack()
	{
    	if(CMyInfo._gmode != 4)
    	{
	    	if(CMyInfo._gmode == 5)
	    	{
	    		CMyInfo._gmode = 1;
	    		backwardToFirst();
	    	}
	    	else
	    	{
		    	stopAuto();	    	
				_board.goBackward();
				updateSeqNo();	
				updateSlider();
	    	}
    	}
	}            
    
	/**
	 * Steps one move forward with a sound; at the latest move it replays any saved moves instead.
	 */
	void onFore()
	{				
		stopAuto();		
		if(_board.canForeward())
		{
			_board.goForeward();
			updateSeqNo();
			updateSlider();
			CSoundMgr.getInstance().play(0);
		}
		else
		{			
			releaseStones();
		}
	}  
    
    /**
     * Starts auto-play only when no timer runs: the bar's button turns to stop and a CTTimer calls
     * onTimer at the interval from CSetting. stopAuto nulls the timer, so a later onAuto can start
     * again.
     */
    void onAuto()
    {	
    	if(_atimer == null) {		
    		_naviBar.SetStop();
	        _atimer = new CTTimer();
	        _atimer.start2(CSetting.getAutoTimeMilliSecond(), new Runnable(){
	            public void run()
	            {
	            	onTimer();	                
	            }
	        });
    	}
    }        
    
    /**
     * Can be called when nothing runs: it always resets the bar button and only stops a timer that
     * exists.
     */
    void stopAuto()
    {
    	if(_naviBar != null) {
    		_naviBar.SetAuto();
    	}
        if(_atimer != null)
        {
            _atimer.stop();
            _atimer = null;
        }            
    }    
    
    /**
     * Performs one auto-play step; on reaching the end it replays saved moves and stops itself.
     */
    public void onTimer()
    {				    	
		if(_board.canForeward())
		{
			_board.goForeward();
			updateSeqNo();        
			updateSlider();
			CSoundMgr.getInstance().play(0);
		}
		else
		{
			releaseStones();
			stopAuto();
		}
    }
	
	/**
	 * Rewinds to the first move, updating the slider at each step but the subtitle and drawing
	 * only once at the end.
	 */
	void backwardToFirst()
	{
		stopAuto();			
		
		while(_board.canBackward())
		{
			_board.goBackward__();
			updateSlider();
			
		}			
		updateSeqNo();	
		_board.setNeedsDisplay();		
	}		

	/**
	 * Runs to the latest move the same way, then replays saved moves before the redraw.
	 */
	void forewardToEnd()
	{
		stopAuto();

		while(_board.canForeward())
		{
			_board.goForeward__();
			updateSlider();
		}        		
		updateSeqNo();
		releaseStones();
		_board.setNeedsDisplay();
	}
    
    /**
     * Enters review mode only when it is not already on and CMyInfo.canAccess2(12, count) allows;
     * each entry raises _self_put_count and turns command button 0 into stop-review.
     */
    void onAnalysis()
    {
    	stopAuto();
    	
    	if(!_board.isAnalysisMode() && CMyInfo.canAccess2(12, _self_put_count))
    	{		
        	_board.setAnalysisMode( true);  	
            updateTitleText(true);        
            String s = CUtils.localString(R.string.BTN_PRE_PLAY_QUIT, "검토마침");
            _cmdBar.ChangeButton(_b_analysis, s,new View.OnClickListener() {			public void onClick(View v) {				onStopReview();			}		});
            _self_put_count++;
    	}
    }        
    
    /**
     * Review mode is switched off before releaseStones, because releaseStones does nothing while
     * it is on; moves saved during review then land on the board.
     */
    void onStopReview()
    {        
    	stopAuto();
    	if(_board.isAnalysisMode())
    	{     	
        	_board.setAnalysisMode(false);    	    	
            updateTitleText(false);
            if(_board.prepareZoomOut()) 
    			zoomOut();
        	releaseStones();        	
            updateSeqNo();   
            
            String s = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
            _cmdBar.ChangeButton(_b_analysis, s, new View.OnClickListener() {			public void onClick(View v) {				onAnalysis();			}		});
    	}
    }

    /**
     * Returns false and saves nothing when the viewer is at the latest move outside review, so the
     * caller queues the move for direct display; otherwise it saves the move for releaseStones and
     * returns true.
     */
    boolean isAnyDoing(Protocol.TGameMPacket gm)
    {    	
    	if((_board.isAnalysisMode() == false) && 
    			(_board.canForeward() == false))
    		return false;
    
    	saveStone(gm);

    	return true;
    }
    
    /**
     * Runs the board's position analysis when CMyInfo.canAccess2(11, analysis count) allows and
     * shows the returned text; answering or closing the box hides the analysis overlay again.
     */
    void onEstimate()
    {
    	if( CMyInfo.canAccess2(11, _board.getAnalysisCount())) {
			_board.showAnalysisResult(true);
			String msg = _board.doAnalysis();
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_CLOSE, 0, msg) {
				public void onSelect(int b)
				{
					_board.showAnalysisResult(false);
    				_board.setNeedsDisplay();
				}
				
				public void onClose()
				{
					super.onClose();
					_board.showAnalysisResult(false);
    				_board.setNeedsDisplay();
				}
			};
			mbox.show();
		}
    }

	/**
	 * Swaps the user bar for the navigation bar, restores the board and chat layout, and turns
	 * button 2 into the player-info button; onShowDaeguInfo does the reverse.
	 */
	void onShowNavi() {
		stopAuto();
		
		if(_userBar != null)
			_userBar.hide();
		
		if(_naviBar != null) {
			_naviBar.Show();
		}
		
		changeChatMode(eModeChat.MODE_ORIGINAL);
		
		if(_cmdBar != null) {	        
			_cmdBar.ChangeButton(_b_susun_move, CUtils.localString(R.string.BTN_PLAYER_INFO, "대국정보"), new View.OnClickListener() {			public void onClick(View v) {				onShowDaeguInfo();			}		});
		}
	}
	
	void onShowDaeguInfo() {
		stopAuto();
		_naviBar.Hide();
		_userBar.show();
		
		changeChatMode(eModeChat.MODE_ORIGINAL);
		
		_cmdBar.ChangeButton(_b_susun_move, CUtils.localString(R.string.BTN_SUSUN_MOVE, "수순이동"), new View.OnClickListener() {			public void onClick(View v) {				onShowNavi();			}		});
	}
    
    @Override
    public void net_onOpen(int err)
    {
    	super.net_onOpen(err);
    }
        
    /**
     * Marks the stones listed in a packet: MoveP[0].y is the count and the entries start at index
     * 2. Positions are deduplicated by an "x_y" key before marking, e.g. a count of 3 with (4,5),
     * (4,5), (7,1) marks two points. Old marks are cleared first, and the HashMap decides the
     * marking order.
     */
    public void updateWatchSasukChk(Protocol.TGameIPacket gi) 
    {
    		int vcnt = gi.MoveP[0].y;
    		
    		_board.getBoardProc().clearMarkB();
    		
    		// One scratch Point is passed to every assignSasuk call.
    		Point p = new Point();
    		
    		HashMap<String, Point> map = new HashMap<>();
    		
			for (int i = 2; i < vcnt + 2; i++){
				int x = gi.MoveP[i].x, y=gi.MoveP[i].y;
				String key = "" + x + "_" + y;
				if(!map.containsKey(key)){
					map.put(key, new Point(x,y));
				}
			}
			
			for (Map.Entry<String, Point> en : map.entrySet()){
				CSetting.log(CSetting.eLog.LOG_E, "daeguk_pkEndDMark_tt", "key:" + en.getKey() + ",x=" + en.getValue().x + ", y=" + en.getValue().y);
				_board.assignSasuk(en.getValue().x, en.getValue().y,p);
			}
			
		_board.setNeedsDisplay();  
		
		map.clear();
    }
    
    @Override
    public void net_handleData(byte[] buff)
    {
    	// Only unpacks here: the header picks the kind, and the body goes into the field that
    	// net_handleUI reads for the same kind. Moves work differently: each gets a new packet
    	// object, which is either saved for later through isAnyDoing or queued under the lock.
    	super.net_handleData(buff);
    	
        Protocol.THeadPkt h = new Protocol.THeadPkt(); 
        Protocol.TGameMPacket gm;
        h.unpack(buff);
        
        switch (h.PktKind)
        {
        	case CNetwork.K_CHAT:
        		_cp.unpack(buff);
        		break;
        		
        	case 36100:
        		_mp.unpack(buff);
        		break;
        		
        	case 45010: // 대국모드 정보
        		_ginfo.unpack(buff);	
        		CMyInfo._gmode = _ginfo.Mode;
                CMyInfo._groom = _ginfo.Game;
                break;
                
        	case 45015:
        		_gi.unpack(buff);        		
    	        break;
    	        
        	case 45020:
        		gm = new Protocol.TGameMPacket();
	        	gm.unpack(buff);	        	
				if(!isAnyDoing(gm)) {
					synchronized(this) {
						_qMPacket.add(gm);
					}
				}
				
				break;	        	

        	case 47100:
        		_gegap.unpack(buff);
    	        break;
    	        
        	case 46050:
        		_gi.unpack(buff);        		
    	        break;
    	        
        	case 46065:
        		_gi.unpack(buff);        		
    	        break;
    	        
        	case 46000:
        		_ge.unpack(buff);      
    	        break;        	        
    	        
        	case 46070:
        		_ge.unpack(buff);      
    	        break;        	        
    	        
        	case 45025:
        		_sp.unpack(buff);  
        		break;
        }
    }    
    
    @Override
    public void net_handleUI(int kind)
    {
    	switch (kind)
    	{        	
    	
    	 // Shows a fixed notice; confirming it turns chat off, sets _gmode to 1 and closes the
    	 // screen without calling leaveRoom.
    	 case 24030:
         {	        
				new CMessageBox(CMessageBox.TYPE_OK, 0, "비공개 대국실입니다.") {
					public void onSelect(int b) {
						super.onSelect(b);
						CNetwork.getInstance().chatOn(1, false);
						CMyInfo._gmode = 1;
						CWatchBoard.this.finish();
					}
				}.show();
         		break;
         }
    	 
    	 case 33050:
    	 {
    		 String lstr = CUtils.localString(R.string.MSG_TURNING_GAMEMODE, "대국자 합의에 의해 대국모드로 전환되었습니다.");
    		 CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, lstr){public void onSelect(int b){}};
    		 mbox.show();
    		 break;
    	 }
    	 
    	 // Shows the sender's nickname when their Lang matches the viewer's, and their name
    	 // otherwise, with the level taken from its low 8 bits. The text goes to an open CChatView
    	 // or else to the buffer, and also to the inline chat when CSetting allows; if setBoard
    	 // hid the inline chat, a CNotiMgr popup over _tbox_layout shows it.
    	 case CNetwork.K_CHAT:
    	 {
		    	String name;
		        if(CMyInfo._dbi.Lang == _cp.Lang) // myflag
		        	name = _cp.Nick;
		        else 
		        	name = _cp.Name;
		        
		        String lvl = CUtils.glvl2str(_cp.Glvl & 0xff);
		        String head = name + " [" + lvl + "]";
		        
				String body = _cp.Text;
		        
		        if(_chatView != null){
		        	_chatView.setMessage(head, body);
		        }else{
		        	addChatViewMsg(head, body);
		        }
		        
		        if (CSetting.isShowChatMsg()){
		        	if(_cchat != null){
		        		_cchat.setMessage(head, body);
		        	}           							        	
		        	
		        	if(_cchat.getVisibility() == View.GONE)
		        		CNotiMgr.getInstance().open(_tbox_layout, head + " : " + body);
		        }
				break;
    	 }
    	 
    	 // Delivered the same way as chat, but the body is a sentence looked up by _mp.Code
    	 // through CDBHandler.
    	 case 36100:
    	 {
		        String name;
		        if(CMyInfo._dbi.Lang == _mp.Lang) // myflag
		        	name = _mp.Nick;
		        else 
		        	name = _mp.Name;
		        
		        String lvl = CUtils.glvl2str(_mp.Glvl  & 0xff);		        
		        String head = name + " [" + lvl + "]";		        	
		        
		        String body = CDBHandler.getInstance().querySentense(_mp.Code, 9, 0);
		        if(_chatView != null){
		        	_chatView.setMessage(head, body);
		        }else{
		        	addChatViewMsg(head, body);
		        }
		        
		        if (CSetting.isShowChatMsg()){
		        	if(_cchat != null){
		        		_cchat.setMessage(head, body);
		        	}           							        	
		        	
		        	if(_cchat.getVisibility() == View.GONE)
		        		CNotiMgr.getInstance().open(_tbox_layout, head + " : " + body);
		        }
				break;
    	 }
    	
        case 45010:
        {
        	setInfo();            	  	
        	break;            
        }
            
        // Sets up the board from _gi and both timers from _ginfo. At _gmode 2 the timer starts and
        // the turn and subtitle follow the board. At _gmode 4 the stones at MoveP[MoveS+1] to
        // MoveP[MoveS+DiedP] are marked and a notice is shown, e.g. MoveS 150 and DiedP 3 mark
        // entries 151 to 153.
        case 45015:
        {
        	_board.initBoard(_gi);            	
            _btimer.setTimeInfo(1, _ginfo.BTime, _ginfo.BTick, _ginfo.BTicO);
            _btimer.setTimeInfo(2, _ginfo.WTime, _ginfo.WTick, _ginfo.WTicO);
            
            _btimer.update(1);
            _btimer.update(2);
            
            if(CMyInfo._gmode == 2) 
            {
            	_btimer.start2();
        	    setTurn(_board.getCurTurn());	// 현재 혼인시 턴수 구하고
        	    updateSeqNo();        		// 현재 순수
            }
            else if(CMyInfo._gmode == 4)
            {
            	updateSeqNo();
            	
    			Point kp = new Point();
            	for(int i = _gi.MoveS+1; i <= _gi.MoveS + _ginfo.DiedP; i++)
            	{
        			Protocol.TMove mv = _gi.MoveP[i];
        			_board.assignSasuk(mv.x, mv.y, kp);
            	}


            	String lstr = CUtils.localString(R.string.MSG_DAEGUK_END, "") 
					+ "\n" + CUtils.localString(R.string.MSG_GAEGA_DOING, "");
				CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, lstr){public void onSelect(int b){}};
				mbox.show();
            }
            
            _board.setNeedsDisplay();
            break;
        }
            
        case 45020:
        {	
        	// Drains the queue only at the latest move outside review; otherwise queued moves stay
        	// until the next 45020. Each move is played, a pass (x of 0) gets the notice, and then
        	// timer side Stone + 1, the turn and the subtitle update; one sound and one redraw
        	// cover the whole batch.
        	if((_board.isAnalysisMode() == false) && 
        			(_board.canForeward() == false))
        	{
        		synchronized (this) 
        		{
					for (int i = 0; i < _qMPacket.size(); i++)
					{
						Protocol.TGameMPacket _gm = _qMPacket.get(i);
						int x = _gm.MoveP.x, y = _gm.MoveP.y;
						_board.onGameMove(x, y);
						if (x == 0)
						{
        					String lstr = CUtils.localString(R.string.MSG_TURNPASS, "상대방이 순서넘김(착수포기)하였습니다.");
        					CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, lstr){public void onSelect(int b){}};
        					mbox.show();
						}
						_btimer.setTimeInfo(_gm.Stone + 1, _gm.NTime.RTime, _gm.NTime.TickC, _gm.NTime.TickO);
            			setTurn(_board.getCurTurn());
            			updateSeqNo();
					}
					
					if(_qMPacket.size() > 0)
					{
						CSoundMgr.getInstance().play(0);
						_board.setNeedsDisplay();
						_qMPacket.clear();
					}
				}	
        	}
            break;
        }         
        
        case 45025:
        {	            
        	// Codes below 0x3A97 add the disconnect notice, and every code then ends the game with
        	// the stop text.
        	if(_sp.Code < 0x3A97)
        	{
				String msg = CUtils.localString(R.string.MSG_GAMESTOP_DISCONN, "대국자의 접속이 끊겨 대국이 잠시 중단되었습니다.");
				CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, msg){public void onSelect(int b){}};
				mbox.show();
        	}
			String msg = CUtils.localString(R.string.MSG_DAEGUK_STOP, "대국중단");
        	gameEnd(msg);
        	break;
        }
        
        case 46000:
        {
        	String gresult;
        	// An Indx of 0 selects the white-win text, and any other value selects black.
        	if( _ge.Indx == 0 )
        		gresult = CUtils.localString(R.string.MSG_WHITE_BULGAE_WIN, "백 불계승");
        	else
        		gresult = CUtils.localString(R.string.MSG_BLACK_BULGAE_WIN, "흑 불계승");
        	
        	CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, gresult){public void onSelect(int b){}};
        	mbox.setBgColorAlpha(0.35f);
        	mbox.setTimeHide(false);
        	mbox.show();
			gameEnd(gresult);
        	saveGibo();
        	break;
        }
        
        case 46010:
        {
			String msg = CUtils.localString(R.string.MSG_GAMESTOP, "대국자의 합의로 대국이 중단되었습니다.");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, msg){public void onSelect(int b){}};
        	mbox.show();
			String res = CUtils.localString(R.string.MSG_TIE, "무승부");
			gameEnd(res);
        	saveGibo();
        	break;
        }
        
        case 46025:
        {
        	// gameStop stops the timers and sets _gmode to 4, then the view jumps to the latest
        	// move; the room is not left here.
        	gameStop();
			String s1 = CUtils.localString(R.string.MSG_DAEGUK_END, "");
			String s2 = CUtils.localString(R.string.MSG_GAEGA_DOING, "");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_NOTICE, 0, s1 + "\n" + s2){public void onSelect(int b){}};
			mbox.show();
			forewardToEnd();
        	break;
        }
      
        case 46050:
        {
        	updateWatchSasukChk(_gi);
        	break;
        }
        
        case 46065:
        {
        	updateWatchSasukChk(_gi);
        	_board.gaega();
        	break;
        }
        
        case 46055:
        {
        	String r;
        	Point _r = _board.getEvalResult();
        	String black = CUtils.localString(R.string.MSG_BLACK, "흑");
        	String white = CUtils.localString(R.string.MSG_WHITE, "백");
        	String nwin = CUtils.localString(R.string.MSG_N_WIN, "집 승");
        	String tie = CUtils.localString(R.string.MSG_TIE, "무승부");
        	// With Handi 0, KomiV is added to white and the half point appears in the text. A
        	// black lead first loses one, so 60 against 50 + 6 gives diff 4, shown as 3.5. A diff
        	// of 0 or less goes to white, so 56 against 56 shows white by 0.5, and 50 against 56
        	// shows white by 6.5. Other handicaps compare the counts directly and can tie.
        	if(_ginfo.Handi == 0){				        			
    			int bs = _r.x, // n_black
    				ws = _r.y + _ginfo.KomiV; // n_white
    			
    			int diff = bs - ws;
    			if(diff > 0) { // 흑 승
    				diff -= 1;
    				if(CMyInfo._lang == CMyInfo.LANG_ENGLISH) { // English
    					r = "Black wins by " + diff + ".5" + "points!";
    				}
    				else {
    					r = black + " " + diff + ".5" + nwin + "!";
    				}
    			}
    			else {
    				diff *= -1;
    				if(CMyInfo._lang == CMyInfo.LANG_ENGLISH) { // English
    					r = "White wins by " + diff + ".5" + "points!";
    				}
    				else {
    					r = white + " " + diff + ".5" + nwin + "!";
    				}
    			}       				
        	}
        	else{
        		int diff = (_r.x - _r.y);
        		if(diff > 0) { // 흑 승
        			if(CMyInfo._lang == CMyInfo.LANG_ENGLISH) { // English
        				r = "Black wins by " + diff + "points!";
        			}
        			else {
        				r = black + " " + diff + nwin + "!";
        			}
    			}
    			else if(diff == 0) { // 무승부
    				r = tie;
    			}
    			else {
    				diff *= -1;
    				if(CMyInfo._lang == CMyInfo.LANG_ENGLISH) { // English
        				r = "White wins by " + diff + "points!";
        			}
    				else {
    					r = white + " " + diff + nwin + "!";
    				}
    			}       				
        	}
			
			// The summary shows both counts from getEvalResult before the result text.
			String msg = black + "(" + _r.x + ") " + white + "(" + _r.y + ") >> " + r;            			
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, msg){public void onSelect(int b){}};
			mbox.show();
			gameEnd(r);						
			saveGibo();
        	break;
        }
        
        case 46070:
        {
        	String res;
        	if( _ge.Indx == 0 )
        		res = CUtils.localString(R.string.MSG_WHITE_TIMEWIN, "백 시간 승");
        	else
        		res = CUtils.localString(R.string.MSG_BLACK_TIMEWIN, "흑 시간 승");
        	
        	CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, res){public void onSelect(int b){}};
        	mbox.show();
        	gameEnd(res);
        	saveGibo();
        	break;
        }
        
        case  46095:
        {
        	CMyInfo._gmode = 5;
        	String msg = CUtils.localString(R.string.MSG_GAEGA_REJECT_END, "개가요청에 3회 동의하지 않아~~");
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, msg);
			mbox.setDismissTime(10000);
			mbox.show();
			gameEnd(CUtils.localString(R.string.MSG_DECISION_PENDING, "판정보류"));						
			saveGibo();
        	break;
        }
        
        // Each colour's total adds its count from _gegap to its count from getSasukCount, and then
        // the same komi rule as kind 46055 applies. E.g. Black 40 + 3 and White 45 + 2 with KomiV
        // 6 give 43 - 53 = -10, so white wins by 10.5.
        case  47100:
        {
        	CMyInfo._gmode = 5;        	
			_board.drawAutoGegaResult(_gegap);
			
			String r;
        	String black = CUtils.localString(R.string.MSG_BLACK, "흑");
        	String white = CUtils.localString(R.string.MSG_WHITE, "백");
        	String nwin = CUtils.localString(R.string.MSG_N_WIN, "집 승");
        	String tie = CUtils.localString(R.string.MSG_TIE, "무승부");
        	
        	Point sasuk = _board.getSasukCount();
        	int bs = _gegap.Black + sasuk.x;
        	int ws = _gegap.White + sasuk.y;
        			
        	if(_ginfo.Handi == 0){
				int diff = bs - (_ginfo.KomiV + ws);
    			if(diff > 0) { // 흑 승
    				diff -= 1;
    				if(CMyInfo._lang == CMyInfo.LANG_ENGLISH) { // English
    					r = "Black wins by " + diff + ".5" + "points!";
    				}
    				else {
    					r = black + " " + diff + ".5" + nwin + "!";
    				}
    			}
    			else {
    				diff *= -1;
    				if(CMyInfo._lang == CMyInfo.LANG_ENGLISH) { // English
    					r = "White wins by " + diff + ".5" + "points!";
    				}
    				else {
    					r = white + " " + diff + ".5" + nwin + "!";
    				}
    			}       				
        	}
        	else{
				int diff =  (bs - ws);
    			if(diff > 0) { // 흑 승
    				if(CMyInfo._lang == CMyInfo.LANG_ENGLISH) { // English
        				r = "Black wins by " + diff + "points!";
        			}
    				else {
    					r = black + " " + diff + nwin + "!";      				
        			}
    			}
    			else if(diff == 0) { // 무승부
    				r = tie;
    			}
    			else {
    				diff *= -1;
    				if(CMyInfo._lang == CMyInfo.LANG_ENGLISH) { // English
        				r = "White wins by " + diff + "points!";
        			}
    				else {
    					r = white + " " + diff + nwin + "!";      				
        			}
    			}       				
        	}
			
			String msg = black + "(" + bs + ") " + white + "(" + ws + ") >> " + r;
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, msg){public void onSelect(int b){}};
			mbox.setTimeHide(false);
			mbox.setPosBottom(true);
			mbox.setBgColorAlpha(0.35f);
			mbox.show();
			gameEnd(r);
			saveGibo();
        	break;
        }
    	}        	
    }
    
    @Override
    public void net_onClose()
    {
    	super.net_onClose();
    }

    /**
     * On a forced close it stops auto-play and the game timer, closes an open CChatView and
     * finishes, without calling leaveRoom.
     */
    @Override
    public void net_onCloseForcibly()
    {
    	super.net_onCloseForcibly();
    	stopAuto();
    	_btimer.stop();
    	if(_chatView != null)
    		_chatView.finish();
    	finish();
    }
        
    /**
     * Freezes the game for the viewer: timers stop, review mode ends with a jump to the latest
     * move, the board zooms out if it can, and _gmode becomes 4, so seeking and back presses are
     * ignored.
     */
    void gameStop()
    {
    	_btimer.stop();
		_userBar.stopTimer();
		
		offAnalysisMode();
		
		if(_board.prepareZoomOut())
			zoomOut();
		
		CMyInfo._gmode = 4;
    }
    
    /**
     * Ends watching: it logs the result in the inline chat, turns chat off, leaves the room, stops
     * the timers, zooms out, leaves review mode and shows the navigation bar so the finished game
     * can be replayed. The left button then only finishes, which onKeyDown recognises by its text.
     * _gmode becomes 5, and the result goes into _sgibo._RE for the title and the saved record.
     */
    void gameEnd(String result)
    {
    	// 기권, 흑 불계승, 접속 단절, 합의 끝내기
    	if(_cchat != null)
    		_cchat.chatMsg(1, result);
    	
    	CNetwork.getInstance().chatOn(1, false);
    	
    	String s;
    	CNetwork.getInstance().leaveRoom();
        _btimer.stop();
        _userBar.stopTimer();
        
		if(_board.prepareZoomOut())
			zoomOut();

        offAnalysisMode();
        onShowNavi();

        s = CUtils.localString(R.string.BTN_VIEWEND, "보기마침");
        _titleBar.setLeftButton(s, 0, new View.OnClickListener()
        {            
            public void onClick(View v)
            {                
                finish();
            }
        });
        
        CMyInfo._gmode = 5;
        
        _sgibo._RE = result;
        updateTitleText(false);      
    }
            	
	/**
	 * Cached layout params for changeChatMode, null until its first call.
	 */
	LinearLayout.LayoutParams _layoutBoardLayoutOR = null, _layoutBoardLayoutFix = null, 
			_layoutChatLayoutOR = null, _layoutChatLayoutFix=null;
	boolean _bChatFullSize = false;
    
    public ArrayList<CUtils.TChatMsg> getArrChatViewMsg(){
    	return _arryChatViewMsg;
    }
    
    /**
     * Chat messages kept while no CChatView is set, read through getArrChatViewMsg.
     */
    private ArrayList<CUtils.TChatMsg> _arryChatViewMsg = new ArrayList<>();
	
    /**
     * Keeps the newest 30 messages: adding a 31st drops index 0.
     */
    void addChatViewMsg(String head, String body){
    	CUtils.TChatMsg c = new CUtils.TChatMsg(head, body);    
    	_arryChatViewMsg.add(c);    	
    	if(_arryChatViewMsg.size() > 30){
    		_arryChatViewMsg.remove(0);
    	}    	
    }
    
    /**
     * Packet objects for K_CHAT and kind 36100, filled in net_handleData and read in net_handleUI.
     */
    Protocol.TMOWCPacket _cp = new Protocol.TMOWCPacket();
    Protocol.TMOLCPacket _mp = new Protocol.TMOLCPacket();
    
    /**
     * _downPoint holds the raw screen coordinates of the current drag reference; _curPointT is
     * reused for either the release point or the move point.
     */
    Point _downPoint = new Point();
    Point _curPointT = new Point();       
    boolean _multiTouch = false;	// a second finger went down in this gesture
    
    
    /**
     * Handles touches from both scroll views and always returns true, so they do not scroll by
     * themselves. A tap advances one move, or in review mode zooms in and then places or takes
     * back a stone; a drag scrolls the zoomed board.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {    	
    	int touch_n = event.getPointerCount();
    	    	    
    	// A multi-touch gesture outside review mode steps one move back; its last finger going up
    	// does nothing more.
    	if(touch_n > 1) {
    		if(!_board.isAnalysisMode() && !_multiTouch)
    			onBack();
    		_multiTouch = true;
    	}
    	else	{
        	switch(event.getAction())
        	{        	
        	
				case MotionEvent.ACTION_DOWN:		
					// A new gesture clears the multi-touch flag. The start point is kept both raw,
					// for dragging, and view-relative, for tap checks.
					_multiTouch = false;
					_downPoint.x = (int)event.getRawX();
					_downPoint.y = (int)event.getRawY();
				
					_anchor1.x = (int)event.getX(0);
					_anchor1.y = (int)event.getY(0);
					_touch_p1.x = _anchor1.x;
					_touch_p1.y = _anchor1.y;
					break;				
						
				case MotionEvent.ACTION_UP:
					// When the last finger of a multi-touch gesture lifts, the release is ignored
					// here.
					if(_multiTouch) break;
					// Only x is offset by the horizontal scroll position when mapping the release
					// point to the board.
					_curPointT.x = (int)event.getX(0) + _h_scroll.getScrollX();
					_curPointT.y = (int)event.getY(0);				
					        				 
						if(_board.isZoomIn()){// ZoomIn
							_touch_p1.x += _h_scroll.getScrollX();
							 				
							// When canTouch accepts the press and release pair in review mode,
							// tapping the last stone takes it back through onBack and any other
							// point tries putStone; after either, the board zooms out. Outside
							// review, or when canTouch rejects the pair, the tap steps forward.
							if(_board.canTouch(_touch_p1, _curPointT)) {
								if(_board.isAnalysisMode()) {
									Point _p = _board.cvtPixToIdx(_curPointT);									
									if(_board.isLastStone(_p)) {
										onBack();
										if(_board.prepareZoomOut())
											zoomOut();
									}
									else {
										if(_board.putStone(_p)) {
											_board.setNeedsDisplay();											
											CSoundMgr.getInstance().play(0);
											if(_board.prepareZoomOut())
												zoomOut();											
										}
									}
								}
								else {
									onFore();
								}
							}
							else{
								onFore();
							}	
						} // ZoomOut
						else{ 						
							if(_board.isAnalysisMode())
							{
								// prepareZoomIn gives the scroll target for the tapped point, or
								// null to stay zoomed out.
								Point _p = _board.prepareZoomIn(_curPointT);
								if(_p != null){
									zoomIn();
									scrollTo(_p.x, _p.y);
								}
							}							
							else
							{
						    	onFore();
							}
						}
					break;
				case MotionEvent.ACTION_MOVE:
					_curPointT.x = (int)event.getRawX();
					_curPointT.y = (int)event.getRawY();
					// Drags count only inside the board's width and height, measured on raw screen
					// coordinates.
					if (_curPointT.x >=0 && 
						_curPointT.x <= _board.getBoardWidth() &&
						_curPointT.y >= 0 &&
						_curPointT.y <= _board.getBoardHeight()){
						int x = (_downPoint.x-_curPointT.x);
						int y = (_downPoint.y-_curPointT.y);
						// The threshold is a quarter cell, so with an 80px cell a drag must pass
						// 20px on one axis. The delta is down minus current, so the content
						// follows the finger, and the reference resets after each scroll.
						int cell = _board.getCurrentCell()/4;
						
				        if (Math.abs(x) > cell || Math.abs(y) > cell) {
				            scrollBy(x, y);
				            
				            _anchor1.x = _curPointT.x;
				            _anchor1.y = _curPointT.y;
				            
				            _downPoint.x =  _curPointT.x;
				            _downPoint.y =  _curPointT.y;
				        }
				        
					}
					break;
			}
        }
    	
    	return true;
    }
    
    
    /**
     * Scrolls to the viewport that setViewport returns for the last move, and does nothing when
     * there is no last move.
     */
    void setViewportToLastStone(){
    	CBoardProc.TMoveRec mr = _board.getLastStone();
    	if(mr != null){
    		Point _p = _board.setViewport(new Point(mr.px, mr.py));
    		scrollTo(_p.x, _p.y);
    	}
    }
    
    @SuppressWarnings("unused")
	Point _touch_p1, _touch_p2;
    
    /**
     * After game end (_gmode 5), the marked stones are drawn over the board.
     */
    @Override
    public void board_onDraw(Canvas c){
    	
    	if(CMyInfo._gmode == 5)
    		_board.drawMarkedSasuks(c);

    }
        
    /**
     * Split into one smooth scroll per axis, because each scroll view moves along only one axis.
     */
    public void scrollBy(int dx, int dy) {
    	_h_scroll.smoothScrollBy(dx,0);
    	_v_scroll.smoothScrollBy(0, dy);    	
    }
    
    /**
     * Posted to COroBaduk.__gHandler instead of running at once, so it runs after the current
     * work, such as the layout set by zoomIn just before; the board redraws after both scrolls.
     */
    public void scrollTo(final int x, final int y){
    	COroBaduk.__gHandler.post(new Runnable(){
    		public void run()
    		{
    			_h_scroll.scrollTo(x, 0);
    			_v_scroll.scrollTo(0, y);
    			_board.setNeedsDisplay();
    		}
    	}
    	);    	
    }
    
    
    /**
     * Side 1 shows black's tick count kept by the timer and any other side shows white's, with the
     * time text and count text joined by a space.
     */
    @Override
    public void time_onUpdate(int t, String s, String c)
    {
    	super.time_onUpdate(t, s, c);    	    

    	int ticko;
    	if(t == 1)
    		ticko = _btimer._BTicO;
    	else
    		ticko = _btimer._WTicO;
    			    
    	_userBar.setTickC(t, ticko);
    	_userBar.setTimeInfo(t, s + " " + c);
    }
    

    @Override
    public void time_onTimeover()
    {
    	super.time_onTimeover();
    }    

	@Override
	public void time_onCountdown(int t, int count) {
		super.time_onCountdown(t, count);
	}			
}
