/*
 * Shows a recorded game of Go (a gibo) on a board and lets the user step through it, play it back
 * automatically or try their own moves. onCreate reads the "gtype" extra and fills _cgibo (header
 * text) and _gibo (move list) through open, open2 or open3. It then builds the title, player,
 * command and navigation bars, and finally setBoard, which replays every move and rewinds to the
 * start. The back and forward buttons, the auto timer, the seek bar and taps on the scroll views
 * all move the same board position. _prevSlidePos keeps the slider and the board in step. In
 * analysis mode a tap zooms the board in, and the next tap places a stone.
 */
package com.sylazo.gibo;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CGibo;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CSoundMgr;
import com.sylazo.base.CTTimer;
import com.sylazo.base.CUtils;
import com.sylazo.common.CBoard;
import com.sylazo.common.CBoardActivity;
import com.sylazo.common.CGameInfoView;
import com.sylazo.common.CMessageBox;
import com.sylazo.control.CCmdBar;
import com.sylazo.control.CNaviBar;
import com.sylazo.control.CTitleBar;
import com.sylazo.control.CUserBar;
import com.sylazo.setting.CSetting;

public class CGiboBoard extends CBoardActivity implements OnClickListener, OnSeekBarChangeListener, OnTouchListener {

	/**
	 * Board view that owns the move sequence and the current position; every navigation call reads
	 * or moves its sequence number.
	 */
	CBoard						_board = null;
	ScrollView					_v_scroll = null;
	HorizontalScrollView		_h_scroll = null;
	CTitleBar					_titleBar = null;
	CCmdBar 					_cmdBar = null;
	CUserBar 					_userBar = null;
	CNaviBar					_naviBar = null;
	Point						_anchor1;
	Point						_anchor2;
	
	/**
	 * View-relative point of the last ACTION_DOWN; on ACTION_UP it is shifted in place by the
	 * horizontal scroll offset, and the next ACTION_DOWN resets it.
	 */
	Point						_touch_p1;
	Point						_touch_p2;
	
	/**
	 * Number of times analysis mode has been entered; passed to CMyInfo.canAccess2(12, ...) before
	 * each new entry.
	 */
	int							_self_put_count;
	
	
	boolean						_isZoom;		// 돋보기로 확대 상태인지... 
	
	/**
	 * Non-null only while auto play runs; onAuto relies on this so it never starts a second timer.
	 */
	CTTimer						_atimer;
	
    boolean                     _scrollingAni;
    boolean                     _hidden;

	/**
	 * Move number the slider last matched; -1 means unknown, and onSeek then starts from the last
	 * move.
	 */
	int							_prevSlidePos = -1;
	
	/**
	 * One of the TYPE_ constants; it picks the decoder in onCreate, the plain title text and
	 * whether the info button is shown.
	 */
	int							_gtype = -1;
	/**
	 * _gibo holds the decoded move list read by setBoard; _cgibo holds the header fields and the
	 * raw record text.
	 */
	CUtils.TGibo				_gibo = new CUtils.TGibo();
	CGibo						_cgibo = new CGibo();
	/**
	 * Raw screen coordinates used for drag scrolling in onTouch; _downPoint moves forward only
	 * when a scroll step is taken.
	 */
	Point						_downPoint = new Point();
	Point						_curPoint = new Point();

	/**
	 * Command bar button ids, assigned 0, 1 and 2 in setToolbar and reused with ChangeButton to
	 * relabel the buttons.
	 */
	int							_b_pre_play;
	int							_b_estimate;
	int							_b_susun_move;
	
    public static final int TYPE_GIBO = 0;						// 보드에 있는 기보
    public static final int TYPE_MYGIBO_LOCAL = 1;				// 내기보 - 로컬 
    public static final int TYPE_MYGIBO_SERVER = 2;				// 내기보 - 서버 

    //*********************************
	// scrollView의 scrollTo
	//*********************************
	public void scrollTo(final int x, final int y)
	{
		// Queued on __gHandler instead of run at once; onTouch calls this right after zoomIn has
		// changed the layout parameters.
		COroBaduk.__gHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Each scroll view moves only on its own axis: the horizontal view takes x and the
				// vertical view takes y.
				_h_scroll.scrollTo(x, 0);
				_v_scroll.scrollTo(0, y);
				_board.setNeedsDisplay();
			}
		});
	}
	
	//*********************************
	// scrollView의 scrollBy
	//*********************************
	public void scrollBy(final int x, final int y)
	{
		// Animated relative scroll; x and y are the drag deltas from onTouch, finger start minus
		// finger now.
		_h_scroll.smoothScrollBy(x, 0);
		_v_scroll.smoothScrollBy(0, y);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        setContentView(R.layout.cgiboboard);
        super.onCreate(savedInstanceState);
        _prevSlidePos = -1;

		_isZoom = false;
        _scrollingAni = false;
        _hidden = true;
        
        _self_put_count = 0;
        
        Intent in = getIntent();
        // A missing extra gives 0, so the record is then read as TYPE_GIBO from the "gibo" string.
        _gtype = in.getIntExtra("gtype", 0);
        switch(_gtype) {
        case TYPE_GIBO:
        	String gibo = in.getStringExtra("gibo");
        	open(gibo);
        	break;
        case TYPE_MYGIBO_LOCAL:
        	open2();
        	break;
        case TYPE_MYGIBO_SERVER:
        	open3();
        	break;
        }
        
        // setBoard runs after these because its onFore call updates the title bar, user bar and
        // slider that these calls look up.
        setTitleButtons();
        setBoardInfo();
 		setToolbar();
		setNaviToolbar();
		setBoard();
		// Simplified Chinese starts with the navigation bar showing; every other language starts
		// with the player info bar.
		if(CMyInfo._lang == CMyInfo.LANG_SIMPIFIED_CHINESE) {
			onShowNavi();
		} else {
			onShowDaeguInfo();
		}
		
		// Runs after setBoard because the subtitle reads the current move number from the board.
		updateTitleText(false);
		COroBaduk.__stop_nipp();
    }
	
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	COroBaduk.__setTopActivity(this, true);
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Stops the auto timer so moves don't keep advancing while the activity is paused.
		stopAuto();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is not checked, so every progress change goes through onSeek.
		onSeek();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	// 네비게이션 바의 버튼 id: 2=이전, 3=자동, 4=정지, 5=다음
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) 
		{
		case CNaviBar.ID_BACK:		onBack(); break;
		case CNaviBar.ID_AUTO:		onAuto(); break;
		case CNaviBar.ID_STOP:		stopAuto(); break;
		case CNaviBar.ID_FORE:		onFore(); break;
		}
	}
	
	//***********************************
	// 서버에서 받은 한줄의 기보를 디코딩하여 보드에 둔다. 
	//***********************************
	public void open(String buf)
	{
		_gtype = TYPE_GIBO;
		
		// Parses the one-line record into _gibo, filling the header fields and the moves.
		CUtils.setGiboAndRefSgf(buf, _gibo);
		
		try {
		
			// Set before the parse below, so if HD is not a number, Integer.valueOf throws and the
			// handicap stays 0; the fields already copied are kept.
			_cgibo._handi = 0;
			_cgibo._board_type = 0;
			// Each header field is turned into a string and trimmed of surrounding whitespace.
			_cgibo._TE = String.valueOf(_gibo.TE).trim();
			_cgibo._RD = String.valueOf(_gibo.RD).trim();
			_cgibo._PC = String.valueOf(_gibo.PC).trim();
			_cgibo._TM = String.valueOf(_gibo.TM).trim();
			_cgibo._LT = String.valueOf(_gibo.LT).trim();
			_cgibo._LC = String.valueOf(_gibo.LC).trim();
			_cgibo._KO = String.valueOf(_gibo.KO).trim();
			_cgibo._RE = String.valueOf(_gibo.RE).trim();

			// 인명(흑), 단급(흑) 
			_cgibo._PB = String.valueOf(_gibo.PB).trim();
			_cgibo._BR = String.valueOf(_gibo.BR).trim();

			// 인명(백), 단급(백) 
			_cgibo._PW = String.valueOf(_gibo.PW).trim();
			_cgibo._WR = String.valueOf(_gibo.WR).trim();
			_cgibo._GK = String.valueOf(_gibo.GK).trim();
			_cgibo._TC = String.valueOf(_gibo.TC).trim();

			String strHan = String.valueOf(_gibo.HD).trim();
			_cgibo._handi = Integer.valueOf(strHan);
		}catch(Exception ne) {
		}
	}
	
	//***********************************
	// 클라이언트 local에 저장된 기보(내기보,최신기보)를 받아서 디코딩한다. 
	//***********************************
	public void open2()
	{
		Intent it = getIntent();
		
		// A string extra that is absent comes back null, and it reaches the user bar and the title
		// that way.
		_cgibo._ID = it.getIntExtra("ID", 0);
		_cgibo._TE = it.getStringExtra("TE");
		_cgibo._RD = it.getStringExtra("RD");
		_cgibo._PC = it.getStringExtra("PC");
		_cgibo._TM = it.getStringExtra("TM");
		_cgibo._LT = it.getStringExtra("LT");
		_cgibo._LC = it.getStringExtra("LC");
		_cgibo._KO = it.getStringExtra("KO");
		_cgibo._RE = it.getStringExtra("RE");
		_cgibo._PB = it.getStringExtra("PB");
		_cgibo._BR = it.getStringExtra("BR");
		_cgibo._PW = it.getStringExtra("PW");
		_cgibo._WR = it.getStringExtra("WR");
		_cgibo._GK = it.getStringExtra("GK");
		_cgibo._TC = it.getStringExtra("TC");

		_cgibo._GIBO = it.getStringExtra("GIBO");
		_cgibo._board_type = it.getIntExtra("board_type", 0);
		_cgibo._handi = it.getIntExtra("handi", 0);
        
		// Decodes the stored record text into the move list; open3 differs only in its decoder,
		// decordSGibo.
		CUtils.decordSGF2(_cgibo._GIBO, _gibo);
	}
	
	//***********************************
	// 서버에 저장된 기보(내기보,최신기보)를 받아서 디코딩한다. 
	//***********************************
	public void open3()
	{
		Intent it = getIntent();
		
		_cgibo._ID = it.getIntExtra("ID", 0);
		_cgibo._TE = it.getStringExtra("TE");
		_cgibo._RD = it.getStringExtra("RD");
		_cgibo._PC = it.getStringExtra("PC");
		_cgibo._TM = it.getStringExtra("TM");
		_cgibo._LT = it.getStringExtra("LT");
		_cgibo._LC = it.getStringExtra("LC");
		_cgibo._KO = it.getStringExtra("KO");
		_cgibo._RE = it.getStringExtra("RE");
		_cgibo._PB = it.getStringExtra("PB");
		_cgibo._BR = it.getStringExtra("BR");
		_cgibo._PW = it.getStringExtra("PW");
		_cgibo._WR = it.getStringExtra("WR");
		_cgibo._GK = it.getStringExtra("GK");
		_cgibo._TC = it.getStringExtra("TC");

		_cgibo._GIBO = it.getStringExtra("GIBO");
		_cgibo._board_type = it.getIntExtra("board_type", 0);
		_cgibo._handi = it.getIntExtra("handi", 0);
        
		CUtils.decordSGibo(_cgibo._GIBO, _gibo);
	}
	
	//******************************
	// 타이틀 바의 좌우측 버튼 및 제목을 설정한다. 
	//******************************
	void setTitleButtons()
	{
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		
		String lb = CUtils.localString(R.string.BTN_PREV, "이전");
	    // The left title button closes the activity.
	    _titleBar.setLeftButton(lb, 0, new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		finish();
	    	}
 	    });
		
	    setRightButton(0);
	    
	    String sTitle = CUtils.localString(R.string.TIT_GIBO, "기보감상"); 
	    String s1 = CUtils.localString(R.string.MSG_CURRENT, "현재"); 
	    String s2 = CUtils.localString(R.string.MSG_SU, "수"); 
		// Initial subtitle at move 0, e.g. "(현재 0수)" with the default strings.
		String sSubTitle = "(" + s1+" 0"+s2 + ")";
		
		_titleBar.setTitle(sTitle, sSubTitle);
		setTitleText(sTitle);
	}
	
	//***********************************
	// 타이틀바에 돋보기 또는 對局情報 버튼을 셋팅한다. 
	// type  = 0: 對局情報, 1: 돋보기 
	//***********************************
	void setRightButton(int type)
	{
		if(type == 0) {
			// Server records get no info button in the normal state; type 1 always installs the
			// zoom-out button.
			if(_gtype != TYPE_MYGIBO_SERVER) {
				_titleBar.setRightButton("", R.drawable.b_info, new OnClickListener() {
					@Override
					public void onClick(View v) {
		    			flipCurrentView();
					}
				 });
			}
		} else {
			_titleBar.setRightButton("", R.drawable.b_zoomout, new OnClickListener() {
				@Override
				public void onClick(View v) {
					flipCurrentView2();
				}
			 });
		}
	}
	
	//***********************************
	// 보드를 셋팅하고 기보를 보드에 둔다. 
	//***********************************
	public void setBoard()
	{
		// These points are created here and only used by onTouch, which the scroll views below
		// forward to.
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
        
        _board = (CBoard)findViewById(R.id.board);
		_board.init(this, 0, false);
		// Board type and handicap come from the record header, before any stone is placed.
		_board.setInitValue(_cgibo._board_type, _cgibo._handi, false);

		// The vertical scroll view takes the board's screen size; zoomOut returns to this same
		// size.
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(_board._screen_w, _board._screen_h));
        
		// Replays every recorded move so the board holds the whole sequence; an x of 0 marks a
		// pass.
		for(int i=0;i<_gibo.getSize();i++) {
			CUtils.TGibo.CStone stone = _gibo.getStone(i);
			
			if(stone.getX() == 0) {
				_board.passMove();
			} else {
				Point pos = new Point(stone.getX(), stone.getY());
				_board.putStone(pos);
			}
		}

		// 맨 앞으로 이동한다.
		while(_board.canBackward()) {
			_board.goBackward__();						
		}
		onFore();
		
		_board.setNeedsDisplay();
	}
	
	//***********************************
	// 두사람 정보(대국정보) 바를 셋팅한다. 
	//***********************************
	void setBoardInfo()
	{
		_userBar = (CUserBar)findViewById(R.id.cuserbar);

		// Shown as name(rank); a null field prints as the text "null".
		String usr = _cgibo._PB + "(" + _cgibo._BR + ")";
		_userBar.setBUserInfo(usr);
		
		usr = _cgibo._PW + "(" + _cgibo._WR + ")";
		_userBar.setWUserInfo(usr);
		
		// A replay has no clock, so the timer area is turned off.
		_userBar.disableTimer();
	}
	
	//***********************************
	// 하단 명령 바의 버튼(놓아보기, 형세분석, 수순이동)을 셋팅한다. 
	//***********************************
	public void setToolbar()
	{
		final String s1 = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기"); 
		final String s2 = CUtils.localString(R.string.BTN_ESTIMATE, "형세분석"); 
		final String s3 = CUtils.localString(R.string.BTN_SUSUN_MOVE, "수순이동"); 
		
		_cmdBar = (CCmdBar)findViewById(R.id.ccmdbar);

		_b_pre_play = 0;
		_b_estimate = 1;
		_b_susun_move = 2;
		
		_cmdBar.AddButton(_b_pre_play, s1, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onAnalysis();
			}
		});
		_cmdBar.AddButton(_b_estimate, s2, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onEstimate();
			}
		});
		_cmdBar.AddButton(_b_susun_move, s3, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowNavi();
			}
		});
		
	}
	
	//***********************************
	// 네비게이션 바의 버튼및 시크 이벤트를 처리한다. 
	//***********************************
	void setNaviToolbar()
	{
		_naviBar = (CNaviBar)findViewById(R.id.cnavibar);
		// This activity handles the navigation buttons in onClick and the slider in
		// onProgressChanged.
		_naviBar.SetOnBtnsListener(this);
		_naviBar.SetOnSeekListener(this);
	}
	
    @Override
	public void board_onDraw(Canvas canvas) {
	}

	public void setTurn(int turn, int seq) 
	{
	}
	
	public void setSasuk(int bc, int wc)
	{
		// Black's captured count goes to the B side, white's to the W side.
		_userBar.setBSasuk(bc);
		_userBar.setWSasuk(wc);
	}
	
	public void flipCurrentView()
	{
		Intent intent = new Intent(this, CGameInfoView.class);
		intent.putExtra("callid", 1);
		intent.putExtra("type", _gtype);
		
		// The result line adds the total move count before RE; with the default strings, 213 moves
		// and "B+R" give "213수 B+R".
		int su = _board.getMaxSeqNo();
		String gresult = String.valueOf(su) + CUtils.localString(R.string.MSG_SU, "수") + " " + _cgibo._RE;
		intent.putExtra("_RE",gresult);
		intent.putExtra("_TE",_cgibo._TE);
		intent.putExtra("_RD",_cgibo._RD);
		intent.putExtra("_PC",_cgibo._PC);	// 대국장
		intent.putExtra("_TM",_cgibo._TM);	// 시간제한
		intent.putExtra("_LT",_cgibo._LT);
		intent.putExtra("_LC",_cgibo._LC);
		intent.putExtra("_KO",_cgibo._KO);	// 코미
		intent.putExtra("_PB",_cgibo._PB);	// 인명(흑)
		intent.putExtra("_BR",_cgibo._BR);	// 급수(흑)
		intent.putExtra("_PW",_cgibo._PW);	// 인명(백)
		intent.putExtra("_WR",_cgibo._WR);	// 급수(백)
		intent.putExtra("_GK",_cgibo._GK);
		intent.putExtra("_TC",_cgibo._TC);
		
		intent.putExtra("handi", _cgibo._handi);

		startActivity(intent);
	}
	
	public void flipCurrentView2()
	{
		// The board decides whether a zoom-out is due; only then are the views resized.
		if(_board.prepareZoomOut()) {
			zoomOut();
		}
	}
	
	public void zoomIn()
	{
		// The zoomed board is a square of the board width, while the scroll view fills its parent,
		// so the board can be scrolled.
		int w = _board.getBoardWidth();
		int h = w;
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        _board.refresh2();
        _board.invalidate();
        
        // While zoomed, the right title button becomes zoom-out instead of game info.
        setRightButton(1);
        
        _isZoom = true;
	}
	
	public void zoomOut()
	{
		int w = _board._screen_w;
    	int h = _board._screen_h;
    	
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        _board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        _board.setNeedsDisplay();
        setRightButton(0);
        
        _isZoom = false;
	}
	
	void onBackButtonPressed()
	{
		finish();
	}
	
	void updateSeqNo()
	{
        // Refreshes the subtitle with the current move and the captured stone counts, x for black
        // and y for white.
        int seq = _board.getSeqNo();
		String sseq = "(" + CUtils.localString(R.string.MSG_CURRENT, "현재") + " " + seq + CUtils.localString(R.string.MSG_SU, "수") + ")";
		_titleBar.updateSubTitle(sseq);
		
		Point sasuk = _board.getSasukCount();
		_userBar.setBSasuk(sasuk.x);
		_userBar.setWSasuk(sasuk.y);
	}
	
	//***********************************
	// 네비게이션 바의 슬라이더 핸들이 움직이는 동안 호출되며,
	// 슬라이더 위치에 해당하는 수순으로 이동한다. 
	//***********************************
	void onSeek()
	{
		stopAuto();
		int max = _board.getMaxSeqNo();
		if(_prevSlidePos < 0) _prevSlidePos = max;

		// Maps the slider fraction to a move by truncation. With max 20 and prev 10, a fraction of
		// 0.25 gives n=5 and five steps back; 0.75 gives n=15, delt=-5, then five steps forward.
		int n = (int)(_naviBar.GetSeekValue() * max);
		int delt = _prevSlidePos - n;
		if(delt > 0) {
			for(int i=0;i<delt;i++) {
				_board.goBackward__();						
			}
		} else {
			delt *= -1;
			for(int i=0;i<delt;i++) {
				_board.goForeward__();						
			}
		}
		
		// By this point delt is never negative, so this redraws after movement in either direction
		// and skips the refresh when nothing moved.
		if(delt > 0) {
			_board.setNeedsDisplay();
			updateSeqNo();
		}
		
		_prevSlidePos = n;
	}
	
	//***********************************
	// 슬라이더의 위치를 수순에 맞게 업데이트한다. 
	//***********************************
	void updateSlider()
	{
		int cur = _board.getSeqNo();
		int max = _board.getMaxSeqNo();
		
		float pos = (float)cur / (float)max;

		_naviBar.SetSeekValue(pos);
		// The next seek's delta starts from the current move (max times the float fraction may
		// fall one short, e.g. 7 of 23).
		_prevSlidePos = cur;
	}
	
	void onBack()
	{
		// Each manual step first stops auto play so the timer doesn't move the board too.
		stopAuto();
		_board.goBackward();
		updateSeqNo();
		updateSlider();
	}
	
	void onFore()
	{
		stopAuto();
		// At the last move nothing changes and no sound plays.
		if(_board.canForeward()) {
			_board.goForeward();
			updateSeqNo();
			updateSlider();
			 
			CSoundMgr.getInstance().play(0);
		}
	}
	
	void onAuto()
	{
		if(_atimer == null) {
			if(_naviBar != null) {
				// Switches the navigation bar to its stop state while auto play runs.
				_naviBar.SetStop();
			}
			_atimer = new CTTimer();
			// The interval comes from the settings, and each tick calls onTimer.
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
		if(_naviBar != null) {
			// Restores the auto state first, so this can be called whether or not auto play is
			// running.
			_naviBar.SetAuto();
		}

		if(_atimer != null) {
			_atimer.stop();
			_atimer = null;
		}
	}
	
	void onTimer()
	{
		// Auto play ends by itself when the last move is reached.
		if(_board.canForeward()) {
			_board.goForeward();
			updateSeqNo();
			updateSlider();
			CSoundMgr.getInstance().play(0);
		} else {
			stopAuto();
		}
	}
	
	void onAnalysis()
	{
		stopAuto();
		
		if(!_board.isAnalysisMode()) {
			// Entry is allowed by canAccess2 with the current count; the count goes up only after
			// a successful entry.
			if(CMyInfo.canAccess2(12, _self_put_count)) {
				_board.setAnalysisMode(true);
				updateTitleText(true);
				
		        String s = CUtils.localString(R.string.BTN_PRE_PLAY_QUIT, "검토마침"); 
				// While in analysis mode, the first command button becomes quit review, which
				// leads to onStopReview.
				_cmdBar.ChangeButton(_b_pre_play, s, new OnClickListener() {
					@Override
					public void onClick(View v) {
						onStopReview();
					}
				});

				_self_put_count++;
			}
		}
	}

	// 검토마침 버튼을 누를 때 
	void onStopReview()
	{
		stopAuto();
		// Acts only in analysis mode: it leaves the mode, zooms out if the board asks to, and
		// restores the first button.
		if(_board.isAnalysisMode()) {
			_board.setAnalysisMode(false);
			updateTitleText(false);
			if(_board.prepareZoomOut()) {
				zoomOut();
			}
			
			String s = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기"); 
			_cmdBar.ChangeButton(_b_pre_play, s, new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAnalysis();
				}
			});
		}
	}
	
	void onEstimate()
	{
		if(CMyInfo.canAccess2(11, _board.getAnalysisCount())) {	// 횟수 증가하기 전에 판단함.
			// The result overlay is turned on before doAnalysis builds the message. It is turned
			// off when button 1 is chosen or the box closes.
			_board.showAnalysisResult(true);
			String msg = _board.doAnalysis();
			
			CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_CLOSE, 0, msg) {
				@Override
				public void onSelect(int b) {
					if(b == 1) {
						_board.showAnalysisResult(false);
						_board.setNeedsDisplay();
					}
				};
				@Override
				public void onClose() {
					super.onClose();
					_board.showAnalysisResult(false);
					_board.setNeedsDisplay();
				}
			};
			mbox.show();
		}
	}
	
	void onShowNavi()
	{
		stopAuto();
		
		// The navigation bar and the player bar take turns in the same place, and the third
		// command button switches between them.
		_userBar.hide();
		_naviBar.Show();
		_cmdBar.ChangeButton(_b_susun_move, CUtils.localString(R.string.BTN_PLAYER_INFO, "대국정보"), new OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowDaeguInfo();
			}
		});
	}

	void onShowDaeguInfo()
	{
		stopAuto();
		
		_naviBar.Hide();
		_userBar.show();
		_cmdBar.ChangeButton(_b_susun_move, CUtils.localString(R.string.BTN_SUSUN_MOVE, "수순이동"), new OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowNavi();
			}
		});
	}
	
	//**********************************
	// 제목 바 업데이트 
	// flag값이 true일때 "놓아보기"용 제목(글씨노랑, 제목=놓아보기)으로 셋팅한다. 
	//**********************************
	public void updateTitleText(boolean flag)
	{
		String title;
		int color;
		
		// The plain title is the event name (TE) for TYPE_GIBO and the result (RE) for both stored
		// record types; analysis mode uses a yellow fixed title.
		if(_gtype == TYPE_GIBO) {
			if(flag) {
				color = Color.YELLOW;
				title = CUtils.localString(R.string.MSG_ANALYZE, "놓아보기"); 
			} else {
				color = Color.WHITE;
				title = _cgibo._TE;
			}
		} else {
			if(flag) {
				color = Color.YELLOW;
				title = CUtils.localString(R.string.MSG_ANALYZE, "놓아보기"); 
			} else {
				color = Color.WHITE;
				title = _cgibo._RE;
			}
		}
		
		int seq = _board.getSeqNo();
		String sseq = "(" + CUtils.localString(R.string.MSG_CURRENT, "현재") + " " + seq + CUtils.localString(R.string.MSG_SU, "수") + ")";

		_titleBar.setTitleTextColor(color);
		_titleBar.setTitle(title, sseq);
	}
	
    //*********************************
 	// Scroller의 터치 이벤트 처리 루틴
 	// 0: DOWN, 1: UP, 2: MOVE
 	//*********************************
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// A touch with more than one pointer steps back one move, unless in analysis mode; this
		// runs for each such event.
		int touch_n = event.getPointerCount();
		if(touch_n > 1) {
			if(!_board.isAnalysisMode()) {
				onBack();
			}
		} else {
			switch (event.getAction())
	        {
	        case MotionEvent.ACTION_DOWN:
	        	// Raw screen coordinates drive the drag, while the view-relative point from
	        	// getX(0) is kept for the tap.
	        	_downPoint.x = (int)event.getRawX();
	        	_downPoint.y = (int)event.getRawY();
	        	
	        	_anchor1.x = (int)event.getX(0);
	        	_anchor1.y = (int)event.getY(0);
	        	
	            _touch_p1.x = _anchor1.x;
	            _touch_p1.y = _anchor1.y;
	        	break;
	        	
	        case MotionEvent.ACTION_MOVE:
	        	_curPoint.x = (int)event.getRawX();
	        	_curPoint.y = (int)event.getRawY();
	        	
	        	// Moves whose raw point falls outside the board's width or height are ignored.
	        	if(_curPoint.x < 0 || _curPoint.x > _board.getBoardWidth() || _curPoint.y < 0 || _curPoint.y > _board.getBoardHeight()) {
	        		return true;
	        	}
	        	
	        	int _x = _downPoint.x - _curPoint.x;
	        	int _y = _downPoint.y - _curPoint.y;
	        	// Drag threshold is a quarter cell, e.g. 40 px gives 10. Smaller moves add up
	        	// against _downPoint until one step passes the threshold and scrolls.
	        	int cell = _board.getCurrentCell() / 4;
	        	if(Math.abs(_x) > cell || Math.abs(_y) > cell) {
	        		scrollBy(_x, _y);
	        	
	        		_anchor1.x = _curPoint.x;
	        		_anchor1.y = _curPoint.y;
		        	_downPoint.x = _curPoint.x;
		        	_downPoint.y = _curPoint.y;
	        	}
	        	break;
	
	        case MotionEvent.ACTION_UP:
	        	// The tap point gets the horizontal scroll offset added, so it is measured in
	        	// board coordinates.
	        	_curPoint.x = (int)event.getX(0) + _h_scroll.getScrollX();
	        	_curPoint.y = (int)event.getY(0);
	        	
	            if(_board.isZoomIn()) {
	                // The down point gets the same offset, so canTouch compares two points
	                // measured the same way.
	                _touch_p1.x += _h_scroll.getScrollX();
	                
	                if(_board.canTouch(_touch_p1, _curPoint)) {
	                    Point _p = _board.cvtPixToIdx(_curPoint);
	                    if(_board.isAnalysisMode()) {
	                    	// Tapping the last stone in analysis mode takes it back; any other tap
	                    	// tries to place a stone.
	                    	if(_board.isLastStone(_p)) {
	                    		onBack();
	                            if(_board.prepareZoomOut()) {
	                            	zoomOut();
	                            }
	                    	} else {
		                        if(_board.putStone(_p)) {
		                        	_board.setNeedsDisplay();
									CSoundMgr.getInstance().play(0);
		                            if(_board.prepareZoomOut()) {
		                            	zoomOut();
		                            }
		                        }
	                    	}
	                    } else {
	                    	// When zoomed but not in analysis mode, a tap advances one move.
	                    	onFore();
	                    }
	                } else {
	                    if(!_board.isZoomIn()) {
	                    	onFore();
	                    }
	                }
	            } else {
	                if(_board.isAnalysisMode()) {
	                    // When not zoomed in analysis mode, a tap zooms toward the point from
	                    // prepareZoomIn; null means no zoom.
	                    Point _p = _board.prepareZoomIn(_curPoint);
	                    if(_p != null) {
	                    	zoomIn();
	                    	scrollTo(_p.x, _p.y);
	                    }
	                } else {
	                	onFore();
	                }
	            }
	            break;
	        default:
	        	break;
	        }
		}        
		// Every event is consumed, so the scroll views never scroll on their own; scrolling goes
		// only through scrollBy and scrollTo.
		return true;
	}

}
