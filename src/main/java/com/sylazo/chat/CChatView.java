package com.sylazo.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CCmdBar;
import com.sylazo.control.CTitleBar;
import com.sylazo.games.CDaegukBoard;
import com.sylazo.games.CWatchBoard;
import com.sylazo.network.CNetwork;

import java.util.ArrayList;

/**
 * Chat screen of a game room, opened from CDaegukBoard (pid 2) or CWatchBoard (pid 3). It registers
 * itself with the board, which then passes new lines to setMessage/setMasterMessage instead of
 * queueing them. The board's queue (the last 30 lines) is shown on open and kept up to date here,
 * so it still holds the latest lines the next time the screen opens. Extra "mode" 1 (game in
 * progress) adds the operator-call button. The quick-phrase popup (CChatPopup) sends a saved
 * phrase at once; it and the phrase manager (CChatWordsMgr) use the game phrases (type 1) on a
 * board, the general ones (type 0) elsewhere.
 */
public class CChatView extends CBaseActivity {

	static final int REQ_WORDS = 1;
	static final int REQ_HELP = 2;
	static final int MAX_MSG = 30;

	static final int B_WORDS = 1;
	static final int B_HELP = 2;
	static final int B_POPUP = 3;

	CTitleBar	_titleBar = null;
	CChat		_chat = null;
	CCmdBar		_cmdBar = null;

	int			_mode;
	int			_pid;
	int			_room;
	ArrayList<CUtils.TChatMsg> _msgs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cchatview);

		Intent it = getIntent();
		_mode = it.getIntExtra("mode", 0);
		_pid = it.getIntExtra("pid", 0);
		_room = it.getIntExtra("room", 0);

		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		// Read before onResume() makes this the top activity: the label is the board's title.
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		String title = _room + CUtils.localString(R.string.INF_DAEGUK_NUM, "번 방");
		_titleBar.setTitle(title, "");
		setTitleText(title);

		_chat = (CChat) findViewById(R.id.cchatview_chat);
		_chat.setEditBarVisible(true);

		_cmdBar = (CCmdBar) findViewById(R.id.ccmdbar);
		_cmdBar.AddButton(B_WORDS, CUtils.localString(R.string.TIT_CHAT_SUPPORT, "대화지원"), new View.OnClickListener() {
			public void onClick(View view) {
				startActivityForResult(new Intent(CChatView.this, CChatWordsMgr.class), REQ_WORDS);
			}
		});
		_cmdBar.AddButton(B_POPUP, CUtils.localString(R.string.BTN_QUICK_CHAT, "빠른대화"), new View.OnClickListener() {
			public void onClick(View view) {
				CChatPopup.show(CChatView.this, view, wordsType());
			}
		});
		if (_pid == 2 && _mode == 1) {
			_cmdBar.AddButton(B_HELP, CUtils.localString(R.string.BTN_HELP_GAME, "도움요청"), new View.OnClickListener() {
				public void onClick(View view) {
					if (CMyInfo.canAccess(CMyInfo.FUNC_CALL_OPERATOR))
						startActivityForResult(new Intent(CChatView.this, CDaegukHelpView.class), REQ_HELP);
				}
			});
		}

		// The opening board is still the top activity here.
		if (_pid == 2) {
			CDaegukBoard b = (CDaegukBoard) COroBaduk.__getTopAct();
			_msgs = b.getArrChatViewMsg();
			b.setChatView(this);
		} else if (_pid == 3) {
			CWatchBoard b = (CWatchBoard) COroBaduk.__getTopAct();
			_msgs = b.getArrChatViewMsg();
			b.setChatView(this);
		}
		if (_msgs == null)
			_msgs = new ArrayList<CUtils.TChatMsg>();

		for (int i = 0; i < _msgs.size(); i++) {
			CUtils.TChatMsg m = _msgs.get(i);
			if (m.mode == CUtils.TChatMsg.MASTER)
				_chat.chatMsg(3, "[" + m.head + "] " + m.body);
			else
				_chat.setMessage(m.head, m.body);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// false: the board underneath keeps receiving the network callbacks.
		COroBaduk.__setTopActivity(this, false);
		_chat.update();
	}

	/** Type of the saved phrases this screen uses: the game phrases (1) on a board's chat. */
	int wordsType()
	{
		return (_pid == 2 || _pid == 3) ? 1 : 0;
	}

	/** Appends a chat line, head = "name [level]". */
	public void setMessage(String head, String body)
	{
		keep(new CUtils.TChatMsg(head, body));
		_chat.setMessage(head, body);
	}

	/** Appends a memo from a master/operator. */
	public void setMasterMessage(String name, String body)
	{
		keep(new CUtils.TChatMsg(name, body, CUtils.TChatMsg.MASTER));
		_chat.chatMsg(3, "[" + name + "] " + body);
	}

	void keep(CUtils.TChatMsg m)
	{
		_msgs.add(m);
		if (_msgs.size() > MAX_MSG)
			_msgs.remove(0);
	}

	/**
	 * A phrase from CChatWordsMgr is sent to the room. CDaegukHelpView has already sent its memo
	 * to the operator, so its text is only shown here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null)
			return;

		String msg = data.getStringExtra("msg");
		if (msg == null)
			return;

		if (requestCode == REQ_WORDS)
			CNetwork.getInstance().sendChat(msg);
		else if (requestCode == REQ_HELP)
			_chat.chatMsg(0, msg);
	}
}
