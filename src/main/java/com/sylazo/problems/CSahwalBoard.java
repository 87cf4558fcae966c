/*
 * Runs one Go problem screen: it loads a problem record by the id and mode in the launching
 * Intent, sets up its starting stones and shows its question text. When the player taps, a stone
 * is placed, and one second later onReplySu looks for an answer diagram whose moves so far match
 * the ones recorded in _refs. It then plays that diagram's reply, or it undoes the player's move
 * when no diagram matches. Reaching a diagram's end shows success or failure and saves the solve
 * state. Touches first zoom into the board, and a tap in the zoomed view plays a stone and zooms
 * back out.
 */
package com.sylazo.problems;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CProblem;
import com.sylazo.base.CSoundMgr;
import com.sylazo.base.CUtils;
import com.sylazo.common.CBoard;
import com.sylazo.common.CBoardActivity;
import com.sylazo.common.CBoardProc;
import com.sylazo.common.CMessageBox;
import com.sylazo.control.CCmdBar;
import com.sylazo.control.CComment;
import com.sylazo.control.CTitleBar;
import com.sylazo.setting.CSetting;

/**
 * Handles touches for both scroll views itself and, through board_onDraw, draws problem marks on
 * top of the CBoard.
 */
public class CSahwalBoard extends CBoardActivity implements View.OnTouchListener {
	boolean _isZoom;
	Point _anchor1, _anchor2;
	ScrollView _v_scroll = null;
	HorizontalScrollView _h_scroll = null;
	CBoard _board = null;
	CComment _comment = null;
	CCmdBar _cmdBar = null;
	CTitleBar _titleBar;

	/**
	 * Command-bar ids for the four text buttons, assigned in setToolbar and later passed to
	 * SetEnable.
	 */
	int _b_replay, _b_hint, _b_next, _b_prev;
	int _p_state, _p_id;
	String _p_level, _p_no;
	/**
	 * _end is set once a diagram has been played to its last move, and it blocks further replies
	 * and hints until onRetry. _wait is true during the one-second delay in callAI.
	 */
	boolean _end, _hint, _wait;
    /**
     * Working copy of the solve state. Values 1 (opened) and 2 (solved) are written to the
     * database. Values 10 and 20 only stop updateProblemState from writing.
     */
    int _problem_state;

	CProblem.TProblem _problem = new CProblem.TProblem();
	int _mode = 0;
	/**
	 * Moves of the line played so far, where entry k is move k+1. Its 50 slots are filled in
	 * onCreate, and initAns resets them.
	 */
	CProblem.KStone[] _refs = new CProblem.KStone[50];
	
	/**
	 * _downPoint holds the raw screen position of the last drag anchor. _curPointT is reused for
	 * move and up coordinates.
	 */
	Point _downPoint = new Point(), _curPointT = new Point(); 
	Point _touch_p1, _touch_p2;

	void callAI(){
		// One-shot delay of one second before the reply; _wait refuses the player's taps until
		// then. The isFinishing check drops the reply if the activity was closed in the meantime.
		_wait = true;
		CountDownTimer ti = new CountDownTimer(1000, 1000){
			@Override
			public void onFinish(){
				_wait = false;
				if(isFinishing()) return;
				onReplySu();
			}
			@Override
			public void onTick(long mills){
			}
		};
		ti.start();
	}

	/**
	 * seqn counts the moves on the board, including the player's stone just placed. That move is
	 * stored at _refs[seqn-1] before matching, so selectDiag2 compares the full line.
	 */
	void onReplySu(){
		int seqn = _board.getSeqNo();
		if(seqn <= 0) return;

        CBoardProc.TMoveRec mr = _board.getLastStone();
        if(mr == null) return;

        _refs[seqn-1].x = mr.px;
        _refs[seqn-1].y = mr.py;

		CProblem.TResDiag rd = selectDiag2(seqn);
		if(rd==null){
            String msg = CUtils.localString(R.string.PRO_MSG0, "실패 했습니다.");
            CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, msg);
            mbox.show();
			// No diagram continues this line, so the player's stone is taken back and the position
			// stays as it was before the tap.
			_board.goBackward();
			return;
		}

		CProblem.KStone st;
		// Either this move or the reply ends the diagram. For example, with rd.n = 3 and seqn = 2,
		// the reply diag[2] is played and the result is shown. With seqn = 3 there is no reply.
		if(seqn >= rd.n - 1){
			if(seqn < rd.n){
				st = rd.diag[seqn];
				Point point = new Point(st.x, st.y);
				_board.putStone(point);
                CSoundMgr.getInstance().play(0);
			}

			setCommentText(rd.result, rd.comment);
			// Turns on number tags, then steps back to the start and forward to the last move. It
			// follows the same closing sequence as onAnswer.
			_board.setNumberTag(true);
			backwardToFirst();
			forewardToEnd();
			_end = true;
		}else{
			st = rd.diag[seqn];
			Point point = new Point(st.x, st.y);

			_board.putStone(point);
            CSoundMgr.getInstance().play(0);
			// The reply is stored as well, so the next selectDiag2 call and the hint drawing
			// compare it as part of the line.
			_refs[seqn].x = st.x;
			_refs[seqn].y = st.y;
		}
		_board.setNeedsDisplay();
	}

	/**
	 * A result of 0 counts as failure and any other value counts as success. Only success changes
	 * _problem_state before the save.
	 */
	void setCommentText(int result, String c){
		String comment;
		if(result == 0){
            comment = CUtils.localString(R.string.PRO_MSG0, "실패 했습니다.");
            CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, comment);
            mbox.show();
		}else{
            comment = CUtils.localString(R.string.PRO_MSG1, "정해 입니다.");
            CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, comment);
            mbox.show();

            // A problem already at 2 (or 20) moves to 20, which updateProblemState skips, so repeat
            // solves are not written again.
            if(_problem_state == 2 || _problem_state == 20) _problem_state = 20;
            else _problem_state = 2;
		}
		updateProblemState();
	}

    void updateProblemState(){
        // The cast requires the parent activity to be a CProblemsView, and that view is told about
        // the new state.
        if(_problem_state == 1 || _problem_state == 2) {
            CDBHandler.getInstance().updateProblemState(_mode, _p_id, _problem_state);
            CProblemsView pv = (CProblemsView)COroBaduk.__getParentAct();
            pv.addProbState(_problem_state);
        }
    }

    /**
     * Re-reads the Intent extras, so onPrev and onNext reload whatever the parent has put there.
     * initAns clears _problem before the query fills it again.
     */
    public void open2(){
		Intent it = getIntent();

		_p_state = it.getIntExtra("state", 0);
		_p_id = it.getIntExtra("id", 0);
		_p_level = it.getStringExtra("level");
		_p_no = it.getStringExtra("no");
		_mode = it.getIntExtra("mode", 0);

		_end = false;
		_hint = false;
		initAns();

        _problem_state = _p_state;
        // An unopened problem (0) is saved at once as opened (1). An opened one (1) becomes 10 so
        // nothing is written. Any other state, such as 2, passes through unchanged to
        // updateProblemState.
        if(_p_state == 0){
            _problem_state = 1;
        }
        else if(_p_state == 1){
            _problem_state = 10;
        }
        updateProblemState();

		CDBHandler.getInstance().queryProblemByKey(_p_id, _problem, _mode);
	}


	void flipCurrentView(){
		if(_board.prepareZoomOut()){
			zoomOut();
		}
	}
	void onBackButtonPressed(){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.csahwalboard);

		super.onCreate(savedInstanceState);

		COroBaduk.__setTopActivity(this, false);
		// The KStone objects must exist before open2, because initAns calls init on each one.
		for(int i=0;i<50;i++){
			_refs[i] = new CProblem.KStone();
		}

		// open2 must run first, since setComment and resetBoard read the loaded problem. setBoard
		// must come before resetBoard, which uses _board.
		open2();
		setTitleButtons();
		setTitleText();
		setBoard();
		setComment();
		setToolbar();
		resetBoard();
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
	}

	@Override
	protected void onDestroy() {
			super.onDestroy();
	}

	public void open(byte[] buf){
		_end = false;
		_hint = false;
	}
	public void SetTitle(String Title, int color, String subTitle){
		if(_titleBar != null){
			_titleBar.setTitleTextColor(color);
			_titleBar.setTitle(Title, subTitle);

			this.setTitleText(Title);
		}
	}

    public void setScrollView(){
    }

	public void setTitleButtons(){
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		{
			String lb = COroBaduk.__getParentAct().getTitleText();
			_titleBar.setLeftButton(lb, 0, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}

		setRightButton(0);
	}
	/**
	 * Type 0 puts the analysis toggle in the title bar's right button. Any other type shows the
	 * zoom-out icon used while zoomed in.
	 */
	void setRightButton(int type){
		if(type == 0) {
			String lb = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
			_titleBar.setRightButton(lb, 0, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onAnalysis();
				}
			});
		}
		else{
			_titleBar.setRightButton("", R.drawable.b_zoomout, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(_board.prepareZoomOut()){
						zoomOut();
					}
				}
			});
		}
	}
	public void setTitleText(){
		if((_titleBar != null) && (_p_no != null)){
			_titleBar.setTitle(_p_no, _p_level);
		}
	}

	
	public void setBoard(){
		_anchor1 = new Point();
		_anchor2 = new Point();
		_touch_p1 = new Point();
		_touch_p2 = new Point();
		
		int h, w;
		_v_scroll = (ScrollView)findViewById(R.id.verticalScroll);
		_v_scroll.setVerticalFadingEdgeEnabled(false);
		_v_scroll.setVerticalScrollBarEnabled(true);
		// Both scroll views send their touches to onTouch, which does all dragging and tapping
		// itself.
		_v_scroll.setOnTouchListener(this);
		
		_h_scroll = (HorizontalScrollView)findViewById(R.id.horizontalScroll);
		_h_scroll.setHorizontalFadingEdgeEnabled(false);
		_h_scroll.setHorizontalScrollBarEnabled(true);
		_h_scroll.setOnTouchListener(this);

		_board = (CBoard)findViewById(R.id.board);
		_board.init(this, 0, false);
		
		w = _board._screen_w;
		h = _board._screen_h;
		
		// The vertical scroll view starts at the board's unzoomed screen size, the same size
		// zoomOut restores.
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w, h));

	}
	
	public void resetTitle(){
		_titleBar.setTitle(_p_no, _p_level);
	}

	public void setComment(){
		_comment = (CComment)findViewById(R.id.ccomment);

        String data = _problem.quest;

        // Only LANG_KOREAN and LANG_JAPAN show the problem text itself
        if((CMyInfo._lang!=CMyInfo.LANG_KOREAN)&&(CMyInfo._lang!=CMyInfo.LANG_JAPAN)){
            String msg = CUtils.localString(R.string.MSG_PROB_OTHER_LANG_CMT, "다른나라문제지문");
            _comment.SetComment(msg);
        }
        else _comment.SetComment(data);
	}

	/**
	 * Ids 0 and 1 are the icon buttons that step through moves, and ids 2 to 5 are the text
	 * buttons.
	 */
	public void setToolbar(){
		_cmdBar = (CCmdBar)findViewById(R.id.ccmdbar);

		_cmdBar.AddButton(0, R.drawable.b_prev, new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				onBack();
			}
		}, CSetting.getDiptoPx(_cmdBar.getContext(), 28), CSetting.getDiptoPx(_cmdBar.getContext(), 28));
		_cmdBar.AddButton(1, R.drawable.b_next, new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				onFore();
			}
		}, CSetting.getDiptoPx(_cmdBar.getContext(), 28), CSetting.getDiptoPx(_cmdBar.getContext(), 28));

		String s1, s2, s3, s4;
		s1 = CUtils.localString(R.string.BTN_PROBLEM_START, "재도전");
		s2 = CUtils.localString(R.string.BTN_PROBLEM_HINT, "힌트");
		s3 = CUtils.localString(R.string.BTN_PREV, "이전");
		s4 = CUtils.localString(R.string.BTN_NEXT, "다음");
		_b_replay = 2;
		_b_hint = 3;
		_b_prev = 4;
		_b_next = 5;
		_cmdBar.AddButton(_b_replay, s1, new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				onRetry();
			}
		});
		_cmdBar.AddButton(_b_hint, s2, new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				onHint();
			}
		});
		_cmdBar.AddButton(_b_prev, s3, new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				onPrev();
			}
		});
		_cmdBar.AddButton(_b_next, s4, new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				onNext();
			}
		});
	}


	/**
	 * Zooms out, rewinds, resets the board, then lays the base stones. Odd codes 1 to 11 become
	 * stone 1 and even codes 2 to 12 become stone 2. Any other code, such as a letter mark, passes
	 * 0, and those marks are drawn in board_onDraw instead.
	 */
	public void resetBoard(){
		if(_board.prepareZoomOut()){
			zoomOut();
		}

		backwardToFirst();

		_board.setInitValue(1, 0, false);
	
		for(int j = 0; j < _problem.base_n; j++){
			CProblem.KStone st = _problem.base[j];
			int dst = 0;
			switch(st.s){
			case 1: case 3: case 5: case 7: case 9: case 11: dst = 1; break;
			case 2: case 4: case 6: case 8: case 10: case 12: dst = 2; break;
			}
			_board.setStone(st.x, st.y, dst);
		}
		_board.setNeedsDisplay();
	}

	public void initAns(){
		for(int i = 0; i < 50; i++){
			_refs[i].init();
		}
		_problem.init();
	}
	public void resetComment(){
		if(_comment != null){
			_comment.SetComment(_problem.quest);
		}
	}

	/**
	 * Switching analysis on disables the four text buttons, leaving only the move-stepping icons.
	 * Switching it off enables them again and restores the normal title.
	 */
	public void onAnalysis(){
        if(_board.isAnalysisMode()){
			_board.setAnalysisMode(false);
            updateTitleText(false);
            String la = CUtils.localString(R.string.BTN_PRE_PLAY, "놓아보기");
            _titleBar.setRightButton(la, 0, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onAnalysis();
                }
            });

            _cmdBar.SetEnable(_b_replay, true);
            _cmdBar.SetEnable(_b_hint, true);
            _cmdBar.SetEnable(_b_prev, true);
            _cmdBar.SetEnable(_b_next, true);
		}
		else{
			_board.setAnalysisMode(true);
            updateTitleText(true);
            String la = CUtils.localString(R.string.BTN_PRE_PLAY_QUIT, "검토마침");
            _titleBar.setRightButton(la, 0, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onAnalysis();
                }
            });

            _cmdBar.SetEnable(_b_replay, false);
            _cmdBar.SetEnable(_b_hint, false);
            _cmdBar.SetEnable(_b_prev, false);
            _cmdBar.SetEnable(_b_next, false);
		}
	}
    public void updateTitleText(boolean analysis){
        int color;
        String title, sub_title;
        sub_title = _p_level;
        if(analysis){
            color = Color.YELLOW;
            title = CUtils.localString(R.string.MSG_ANALYZE, "놓아보기");
        }
        else{
            color = Color.WHITE;
            title = _p_no;
        }
        SetTitle(title, color, sub_title);
    }

	void onBack(){
		_board.goBackward();
	}
	void onFore(){
		// The sound plays only when a move was actually stepped forward.
		if(_board.canForeward()){
		_board.goForeward();
            CSoundMgr.getInstance().play(0);
		}
	}
	/**
	 * _refs is not cleared here. Each new move overwrites its slot before matching, and
	 * selectDiag2 reads only the first seqn entries.
	 */
	void onRetry(){
		_end = false;
		_hint = false;
		backwardToFirst();
		_board.setNeedsDisplay();
		_board.setNumberTag(false);
		setComment();
	}
	void onHint(){
		// A hint is refused after the line has ended. The flag is cleared by the next board tap in
		// onTouch.
		if(!_end){
			_hint = true;
			_board.setNeedsDisplay();
		}
	}

	void onPrev(){
        CProblemsView pv = (CProblemsView)COroBaduk.__getParentAct();
        // The parent decides whether a previous problem exists. On success the whole screen is
        // rebuilt from the Intent.
        if(pv.getPrevIndexPath(getIntent())){
			open2();
			resetTitle();
			resetBoard();
            setComment();
        }
        else{
            String s = CUtils.localString(R.string.MSG_FIRST_PROBLEM, "첫 문제입니다.");
            CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, s);
            mbox.show();
        }
	}
	void onNext(){
        CProblemsView pv = (CProblemsView)COroBaduk.__getParentAct();
        if(pv.getNextIndexPath(getIntent())){
			open2();
			resetTitle();
			resetBoard();
            setComment();
        }
        else{
            String s = CUtils.localString(R.string.MSG_LAST_PROBLEM, "마지막 문제입니다.");
            CMessageBox mbox = new CMessageBox(CMessageBox.TYPE_OK, 0, s);
            mbox.show();
        }
	}

	/**
	 * Plays every move of the first diagram whose result is 1, then finishes the same way
	 * onReplySu does at a diagram's end.
	 */
	void onAnswer(){
		backwardToFirst();

		CProblem.TResDiag rd = null;

		for(int i = 0; i < _problem.diag_n; i++){
			rd = _problem.diagrams[i];

			if(rd.result != 1) continue;

			for(int j = 0; j < rd.n; j++){
				CProblem.KStone st;

				st = rd.diag[j];

				_board.putStone(new Point(st.x, st.y));
			}
			break;
		}
		setCommentText(rd.result, rd.comment);
		_board.setNumberTag(true);
		backwardToFirst();
		forewardToEnd();
		_end = true;

		_board.setNeedsDisplay();
	}

	void backwardToFirst(){
		while(_board.canBackward()){
			// Uses the double-underscore step variants, and the callers redraw once after the
			// loop.
			_board.goBackward__();
		}
	}
	void forewardToEnd(){
		while(_board.canForeward()){
			_board.goForeward__();
		}
	}

	/**
	 * Codes 5 to 12 are drawn only on occupied points, using that stone's colour. On an empty
	 * point, codes 130 to 138 are drawn as characters and 690 to 693 as symbols. For example, hint
	 * code 691 on an empty point goes to drawSymbol with stone 0.
	 */
	void board_drawSymbol(Canvas c, int x, int y, int s){
		Point point = new Point(x, y);
		int stone;

		if(s >= 5 && s <= 12){
			stone = _board.getStoneXY(point);
			if(stone != 0)
				_board.drawSymbol(c, point, stone, s);
		}
		if(_board.getStoneXY(point) == 0){
			// Letter marks (A-Z, a-z) are not drawn on empty points
			if(!(s >= 65 && s <= 90) && !(s >= 97 && s <= 122)){
				if(s >= 130 && s <= 138){
					_board.drawChar(c, point, 0, (char)s);
				}else if(s >= 690 && s <= 693){
					_board.drawSymbol(c, point, 0, s);
				}
			}
		}
	}

	
	@Override
	public void board_onDraw(Canvas c){
		int seqn, i, n, dt;
		boolean ok;
		CProblem.TResDiag rd;
		CProblem.KStone st;
		Point p = new Point();
		for(int j = 0; j < _problem.base_n; j++){
			st = _problem.base[j];
			board_drawSymbol(c, st.x, st.y, st.s);
		}
		if(_hint){
			seqn = _board.getSeqNo();
			for(i = 0; i < _problem.diag_n; i++){
				rd = _problem.diagrams[i];
				if(rd.n <= seqn) continue;

				ok = true;
				for(n = 0; n < seqn; n++){
					st = rd.diag[n];
					if(!(st.x == _refs[n].x && st.y == _refs[n].y)){
						ok = false;
						break;
					}
				}
				if(ok == true){
					st = rd.diag[seqn];
					dt = 0;
					// Next move marked 'B' or 'b' is shown as a hint symbol
					if(st.s == 66) dt = 691;
					else if(st.s == 98) dt = 691;
					if(dt == 0) continue;

					p.x = st.x;
					p.y = st.y;
					// The hint appears only on an empty point, and several matching diagrams can
					// each draw one.
					if(_board.isEmpty(p)){
						board_drawSymbol(c, st.x, st.y, dt);
					}
				}
			}
		}
	}

	/**
	 * The horizontal view scrolls only on x and the nested vertical view only on y.
	 */
	public void scrollBy(int x, int y){
		_h_scroll.scrollBy(x, 0);
		_v_scroll.scrollBy(0, y);
	}

	public void scrollTo(int x, int y) {
        // Posted to the handler instead of run directly, so the scroll happens after the current
        // touch handling returns and after zoomIn's layout changes.
        COroBaduk.__gHandler.post(new Runnable() {
            @Override
            public void run() {
				_h_scroll.scrollTo(x, 0);
				_v_scroll.scrollTo(0, y);
				_board.setNeedsDisplay();
            }
        });
	}

	/**
	 * Enlarges the board to a square of getBoardWidth and lets the vertical scroll view fill its
	 * parent, so the board can be dragged around. The right button switches to zoom-out.
	 */
	public void zoomIn(Point mp){
		int h, w;
		h = w = _board.getBoardWidth();
		
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		_board.refresh2();
		_board.invalidate();

		_isZoom = true;

        setRightButton(1);
	}
	public void zoomOut() {
		int h, w;
		w = _board._screen_w;
		h = _board._screen_h;
		
		_v_scroll.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		_board.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		
		_board.setNeedsDisplay();
		_isZoom = false;

        setRightButton(0);
	}

	/**
	 * Returns the first diagram whose first seq moves equal _refs, checked move by move. For
	 * example, with seq = 2 and _refs holding points A and B, a diagram starting A, B, C matches,
	 * while one starting A, D does not.
	 */
	CProblem.TResDiag selectDiag2(int seq){
		for(int i = 0; i < _problem.diag_n; i++){
			CProblem.TResDiag rd = _problem.diagrams[i];
			int count = 0;
			for(int j=0;j<seq;j++){
                CProblem.KStone st = rd.diag[j];
                if(st.x == _refs[j].x && st.y == _refs[j].y){
                    count++;
                }
			}
            if(count == seq){
                return rd;
            }
		}
        return null;
	}

	/**
	 * Matches on the single move at index seq only, without checking the earlier moves.
	 */
	CProblem.TResDiag selectDiag(int seq, int x, int y){
		CProblem.TResDiag rd;
		CProblem.KStone st;
		
		for(int i = 0; i < _problem.diag_n; i++){
			rd = _problem.diagrams[i];
			st = rd.diag[seq];
			
			if(st.x == x && st.y == y){
				return rd;
			}
		}
		return null;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int touch_n = event.getPointerCount();
		
		// Gestures with more than one finger are consumed and ignored.
		if(touch_n > 1){
			return true;
		}

		switch(event.getAction()){

		case MotionEvent.ACTION_MOVE:
				_curPointT.x = (int) event.getRawX();
				_curPointT.y = (int) event.getRawY();
		
				// Raw screen coordinates are compared against the board size, and moves outside
				// that box are dropped.
				if ((_curPointT.x >= 0 && _curPointT.x <= _board.getBoardWidth())
						&& (_curPointT.y >= 0 && _curPointT.y <= _board.getBoardHeight())) {
					int x = _downPoint.x - _curPointT.x;
					int y = _downPoint.y - _curPointT.y;
					// With a cell of 80 px, the threshold is 20 px. After each scroll the anchor
					// moves to the current point, so the next drag distance starts from there.
					int cell = _board.getCurrentCell()/4;
						// Scroll only once the drag exceeds a quarter cell
						if ((Math.abs(x) > cell) || (Math.abs(y) > cell)) {
							scrollBy(x, y);
							_anchor1.x = _curPointT.x;
							_anchor1.y = _curPointT.y;
							_downPoint.x = _curPointT.x;
							_downPoint.y = _curPointT.y;
						}
				}
			break;
		case MotionEvent.ACTION_DOWN:
				_downPoint.x = (int) event.getRawX();
				_downPoint.y = (int) event.getRawY();
			
				_anchor1.x = (int)event.getX(0);
				_anchor1.y = (int)event.getY(0);
				_touch_p1.x = _anchor1.x;
				_touch_p1.y = _anchor1.y;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:
			// x is shifted by the horizontal scroll offset to reach board coordinates, and
			// _touch_p1 is shifted the same way below.
			_curPointT.x = (int)event.getX(0) + _h_scroll.getScrollX();
			_curPointT.y = (int)event.getY(0);
			if(_board.isZoomIn()){
				_touch_p1.x += _h_scroll.getScrollX();
				// canTouch compares the down and up points, and only when it agrees is the gesture
				// treated as a tap on a board point.
				if(_board.canTouch(_touch_p1, _curPointT)){
					Point _p = _board.cvtPixToIdx(_curPointT);

					if(_board.isAnalysisMode()){
						// In analysis mode, tapping the last stone takes it back, while a tap
						// elsewhere places a free stone with no reply.
						if(_board.isLastStone(_p)){
							onBack();
                            if(_board.prepareZoomOut()){
                                zoomOut();
                            }
							break;
						}
						if(_board.putStone(_p)){
							_board.setNeedsDisplay();
                            CSoundMgr.getInstance().play(0);
                            if(_board.prepareZoomOut()){
                                zoomOut();
                            }
            			}
						break;
					}


					if(_hint==true){
						_hint=false;
					}
					// While _wait is true, putStone is not called at all, so taps during the reply
					// delay place nothing.
					boolean put = !_wait && _board.putStone(_p);
					if(put){
						_board.setNeedsDisplay();
                        CSoundMgr.getInstance().play(0);
					}
					
					// Only a stone actually played gets an answer; a tap on a stone is no move.
					if(!_end && put){
						callAI();
					}
                    // Every tap in the zoomed view ends by zooming out when the board allows it.
                    if(_board.prepareZoomOut()){
                        zoomOut();
                    }
                }
			}else{
				// When zoomed out, a tap only zooms in and scrolls the tapped area into view, and
				// no stone is placed.
				Point _p = _board.prepareZoomIn(_curPointT);
				if(_p != null){
					zoomIn(_p);
					scrollTo(_p.x, _p.y);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

}
