package com.sylazo.live;

import android.os.Bundle;
import android.view.View;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CUtils;
import com.sylazo.control.CCmdBar;
import com.sylazo.control.CComment;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.Protocol;

import java.util.ArrayList;

/**
 * Commentary of one move of a live commentary broadcast (extra "seqno"): the move comments and
 * the reference diagrams CLiveBoard has kept for it. Prev/next step to the nearest move that has
 * either. While open, CLiveBoard keeps the network callbacks and passes new commentary for the
 * shown move to appendRefDiag/appendHelpText, and its move changes to setSeqNo.
 */
public class CCommentsView extends CBaseActivity {

	static final int B_PREV = 0;
	static final int B_NEXT = 1;

	CTitleBar	_titleBar = null;
	CCmdBar		_cmdBar = null;
	CComment	_comment = null;

	CLiveBoard	_board = null;
	String		_title;
	int			_seqno;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccommentsview);

		// The live board is still the top activity here; it reaches this screen through _commentView.
		_board = (CLiveBoard) COroBaduk.__getTopAct();
		_board._commentView = this;

		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(_board.getTitleText(), 0, new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		_title = CUtils.localString(R.string.CMT_TITLE_0, "해설");
		setTitleText(_title);

		_comment = (CComment) findViewById(R.id.ccomment);

		_cmdBar = (CCmdBar) findViewById(R.id.ccmdbar);
		_cmdBar.AddButton(B_PREV, CUtils.localString(R.string.BTN_PREV, "이전"), new View.OnClickListener() {
			public void onClick(View view) {
				setSeqNo(Math.max(_board.getPrevHelp(_seqno), _board.getPrevRefDiag(_seqno)));
			}
		});
		_cmdBar.AddButton(B_NEXT, CUtils.localString(R.string.BTN_NEXT, "다음"), new View.OnClickListener() {
			public void onClick(View view) {
				int h = _board.getNextHelp(_seqno);
				int r = _board.getNextRefDiag(_seqno);
				setSeqNo((h < 0 || (r >= 0 && r < h)) ? r : h);
			}
		});

		setSeqNo(getIntent().getIntExtra("seqno", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// false: the live board underneath keeps receiving the network callbacks.
		COroBaduk.__setTopActivity(this, false);
	}

	public int getSeqNo()
	{
		return _seqno;
	}

	/** Shows the commentary of move seq; a negative seq (no such move) changes nothing. */
	public void setSeqNo(int seq)
	{
		if (seq < 0)
			return;

		_seqno = seq;
		show();
	}

	/** A reference diagram for the shown move arrived; the board has already stored it. */
	public void appendRefDiag(Protocol.THelpPacket hp, int no)
	{
		show();
	}

	/** A move comment for the shown move arrived; the board has already stored it. */
	public void appendHelpText(Protocol.THelpPacket hp)
	{
		show();
	}

	/** The board is closing: this screen closes with it. */
	public void onCloseForcibly()
	{
		finish();
	}

	/** Move comments first, then one line per reference diagram ("참고도 seq-n"). */
	void show()
	{
		_titleBar.setTitle(_title, "(" + CUtils.localString(R.string.MSG_CURRENT, "현재") + " " + _seqno
				+ CUtils.localString(R.string.MSG_SU, "수") + ")");

		String str = _board.getHelpTexts(_seqno);

		ArrayList<Protocol.THelpPacket> refs = new ArrayList<Protocol.THelpPacket>();
		_board.getRefDos(_seqno, refs);
		String ref = CUtils.localString(R.string.CMT_TITLE_1, "참고도");
		for (int i = 0; i < refs.size(); i++) {
			str += ref + " " + _seqno + "-" + (int) refs.get(i).ICnt + "\n";
		}

		_comment.SetComment(str);

		_cmdBar.SetEnable(B_PREV, _board.getPrevHelp(_seqno) >= 0 || _board.getPrevRefDiag(_seqno) >= 0);
		_cmdBar.SetEnable(B_NEXT, _board.getNextHelp(_seqno) >= 0 || _board.getNextRefDiag(_seqno) >= 0);
	}
}
