/*
 * Shows the connected users in an expandable list grouped by level, and lets the user jump between
 * their own level group and the top of the list or send a game call by tapping a row. onCreate
 * shows a loading indicator, then posts a K_USERS_END message to net_handleUI, which rebuilds the
 * list from CUserMgr through loadData and stops the indicator. The title bar's right button drives
 * switchLv, which toggles _arrangeSt between onEvLevel and onTotalLevel. Tapping a row passes its
 * key to onSelectedItem: other users get a call packet through inviteGame, and the user's own rows
 * open CGameInfoView.
 */
package com.sylazo.lobby;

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
import com.sylazo.common.CGameInfoView;
import com.sylazo.common.CMessageBox;
import com.sylazo.common.CUserMgr;
import com.sylazo.control.CArrangeBar;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

public class CLobbyView extends CBaseActivity {

	public final int MODE_NONE = 0;
	public final int MODE_AUTO_DAEKUK = 1;
	public final int MODE_CLICK_LV = 2;

	/**
	 * Chooses which right-hand title button onCreate installs; with this default only the level
	 * toggle is added and the auto-game button is not.
	 */
	public int _mode_title = MODE_CLICK_LV;

	public CTitleBar _titleBar = null;
	public CArrangeBar _arrangeBar = null;

	public CLobbyList _list = null;

	public final int LIST_POS_ALL = 0;
	public final int MODE_POS_EQUAL = 1;
	public final int MODE_POS_ABOVE = 2;

	/**
	 * Holds LIST_POS_ALL or MODE_POS_EQUAL and tells switchLv which of the two views the next
	 * button press switches to.
	 */
	int _arrangeSt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.clobbyview);

		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both checks read _mode_title once during onCreate, so changing it afterwards has no
		// effect on the buttons.
		if (_mode_title == MODE_AUTO_DAEKUK) {
			_titleBar.setRightButton(CUtils.localString(R.string.BTN_AUTO_DAEGUK,"자동대국"), 0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAuto();
				}
			});
		}
		if (_mode_title == MODE_CLICK_LV) {
			_titleBar.setRightButton(CUtils.localString(R.string.L_EQUAL,"동급"), 0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchLv();
				}
			});
		}

		_list = (CLobbyList) findViewById(R.id.clobbylist);
		_list.setListBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both listeners read the key from the list's current selection rather than from
				// the callback arguments.
				onSelectedItem(_list.GetSelectItemKey());
			}
		});
		_list.SetChildClickListListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				onSelectedItem(_list.GetSelectItemKey());
				return false;
			}
		});

		_list.setOneClikMode(true);

		updateTitle();

		// show the loading indicator, then load the user list shortly after
		net_handleUI(CNetwork.K_USERS_START);

		// The list is built in a later handler message, after onCreate returns. Case K_USERS_END builds
		// it and then stops the indicator that K_USERS_START started.
		COroBaduk.__gHandler.postDelayed(new Runnable() {
			public void run() {
			    net_handleUI(CNetwork.K_USERS_END);
			}
		},  10);
	}

	/**
	 * Starting from 0, the first press calls onEvLevel (button becomes "total", state
	 * MODE_POS_EQUAL), and the second press calls onTotalLevel, which restores both. Any other
	 * _arrangeSt value does nothing.
	 */
	public void switchLv() {
	    switch(_arrangeSt) {
	    case LIST_POS_ALL:
	        onEvLevel();
	        break;
	    case MODE_POS_EQUAL:
	        onTotalLevel();
	        break;
	    }
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Registers this screen as the top activity on each resume, and closes it if the network
		// connection has dropped in the meantime.
		COroBaduk.__setTopActivity(this, true);

		if (CNetwork.getInstance().isConnected()==false) {
			finish();
		}
	}

	/**
	 * The subtitle shows the CUserMgr user count, so it must be called again after the user list
	 * changes, as loadData does.
	 */
	void updateTitle() {
		int count = CUserMgr.getInstance().count();

		String tit = CUtils.localString(R.string.TIT_LOBBY,"대기실");
		String sub = "[ " + CUtils.localString(R.string.L_TOTAL,"전체") + ": " + count + " ]";

		_titleBar.setTitle(tit,sub);
		this.setTitleText(tit);
	}

	public void onTotalLevel() {
		Button rb = _titleBar.getRightBtn();
		// Without a right button neither the label nor _arrangeSt changes, so the toggle stays in
		// its current state.
		if (rb == null) return;

		rb.setText(CUtils.localString(R.string.L_EQUAL,"동급"));
		_list.setMovePos(LIST_POS_ALL);
		_arrangeSt = LIST_POS_ALL;
	}
	public void onEvLevel() {
		Button rb = _titleBar.getRightBtn();
		if (rb == null) return;

		rb.setText(CUtils.localString(R.string.L_TOTAL,"전체"));

		// Only the low byte of the level is used to find the user's own level group.
		String lvl = CUtils.getIndexLvl(CMyInfo._Glvl&0x00ff);
		int idx = _list.getIndexByLvl(lvl);
		// Only a positive group index scrolls the list; 0 or a negative result leaves the scroll
		// as it is, but the state still switches to MODE_POS_EQUAL.
		if (idx > 0) {
			_list.setMovePos(idx);
		}
		_arrangeSt = MODE_POS_EQUAL;
	}

	public void onSelectedItem(int index) {
		int this_uid = CMyInfo._IUID;

		// Own rows are added with key -1 in loadData, so tapping them, like tapping the user's own
		// id, opens the game-info screen instead of sending a call.
		if (index != this_uid && index != -1) {
			inviteGame(index);
		}
		else {
			Intent intent = new Intent(this, CGameInfoView.class);
			intent.putExtra("callid",0);
			startActivity(intent);
		}
	}

	void onAuto() {
		// Stops quietly when CMyInfo refuses access level 4; the request is sent only when the
		// YES/NO box returns 1.
		if (CMyInfo.canAccess(4) == false) return;

		String msg = CUtils.localString(R.string.MSG_AUTO_INVI,"자동대국신청");
		CMessageBox mb = new CMessageBox(CMessageBox.TYPE_YESNO,0,msg) {
			@Override
			public void onSelect(int b) {
				if (b == 1) {
					CNetwork.getInstance().sendAuto();
				}
			}
		};
		mb.show();
	}

	public void inviteGame(int sel) {
		// Access level 5 is required, and a user id missing from CUserMgr ends the call silently
		// without sending anything.
		if (CMyInfo.canAccess(5) == false) return;

		CUserMgr um = CUserMgr.getInstance();
		Protocol.TMODURec rec = um.lookup(sel);
		if (rec == null) return;

		Protocol.TCallPacket cp = new Protocol.TCallPacket();

		cp.PktKind = 0x7922;
		cp.PktSize = Protocol.TCallPacket.SIZE;

		cp.CUID = CMyInfo._IUID;
		// Only the low byte of each CUID is carried, as a char; the caller's ids come from CMyInfo
		// and the target's from its user record.
		cp.CCID = (char)(CMyInfo._CUID & 0xff);
		cp.TUID = rec.IUID;
		cp.TCID = (char)(rec.CUID & 0xff);
		cp.Slot = 0;
		cp.ChkC = 0;
		cp.ChkS = 0;

		byte[] b = cp.setpack(cp.PktSize);

		// Serialises exactly PktSize bytes and sends them; the notice below is shown straight
		// after sending, without waiting for any reply.
		CNetwork.getInstance().send(b, cp.PktSize);

		String lvl = CUtils.glvl2str(rec.Glvl&0x00ff);
		String to = CUtils.localString(R.string.MSG_TO,"님에게");
		String invite = CUtils.localString(R.string.MSG_INVITE,"대국신청을 하였습니다.");

		String msg = rec.Name + to + "(" + lvl + ") "+invite;
		CMessageBox mb = new CMessageBox(CMessageBox.TYPE_NOTICE,0,msg);
		mb.show();
	}

	//이벤트 관리 -----------------------------------

	@Override
	public void net_onOpen(int err) {
		super.net_onOpen(err);
	}

	@Override
	public void net_handleData(byte[] buff) {
		// Parses only the header; no packet kind is handled here, so all data packets are ignored
		// on this screen.
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);

		switch (h.PktKind) {
		default: {
			break;
		}
		}
	}

	@Override
	public void net_handleUI(int kind) {
		switch(kind) {
		case CNetwork.K_USERS_START: {
			COroBaduk.__start_nipp(this,CUtils.localString(R.string.MSG_WAITUSERLODING,"대기자 정보 로딩  중.."));
			break;
		}
		case CNetwork.K_USERS_END: {
			loadData();

			// The list is rebuilt before the indicator is stopped, so the loading message stays up
			// until the rows exist.
			_list.getCurScrollSiz();

			COroBaduk.__stop_nipp();
			break;
		}
		}
	}

	boolean isCurrentArrangeLevel(int level) {
		boolean result = false;
		switch (_arrangeSt) {
	    case MODE_POS_EQUAL:
	    	CUtils.getHiLvl(CMyInfo._Glvl&0x00ff);
	    	break;
	    case LIST_POS_ALL:
	    	result = true;
	    	break;

	    }

		return result;
	}

	public void loadData() {
		CUserMgr um = CUserMgr.getInstance();
		// With no users the method returns early, so the old rows and the old title count stay on
		// screen.
		if (um.count() == 0) return;

		// Saves the scroll position before RemoveAll and restores it after the rebuild, so a
		// refresh does not jump back to the top.
		int curscrsiz = _list.getCurScrollSiz();

		_list.RemoveAll();

		String s_win = CUtils.localString(R.string.MSG_WIN,"승");
		String s_lose = CUtils.localString(R.string.MSG_LOSE,"패");

		// Invite state compares each user's level with _Golvl, not with _Glvl, which this loop may
		// overwrite.
		int mylvl = CMyInfo._Golvl&0x00ff;

		for (int i=0;i<um.count();i++) {
			Protocol.TMODURec rc = um.get2(i);

			int level = (rc.Glvl&0x00ff);
			// The list's language value is one less than the record's Lang.
			int lang = rc.Lang-1;
			String lvl = CUtils.getIndexLvl(level);
			String user = rc.Name +" "+ CUtils.glvl2str(level) + " (";
			user += (int) rc.Twgm + s_win + " ";
			user += (int) rc.Tlgm + s_lose + ")";

			boolean isopen = CUtils.isInviteState(rc.Open, mylvl, level);

			// The user's own record refreshes the level, win, loss and RP fields in CMyInfo and is
			// added twice with key -1: once under "ME" and once under its level group.
			if (rc.IUID == CMyInfo._IUID) {
				CMyInfo._Glvl = rc.Glvl;
				CMyInfo._Twgm = rc.Twgm;
				CMyInfo._Tlgm = rc.Tlgm;
				CMyInfo._RPnt = rc.RPnt;
				_list.AddList(-1, "ME", lang, user, isopen);
				_list.AddList(-1, lvl, lang, user, isopen);
			}
			else {
				_list.AddList(rc.IUID, lvl, lang, user, isopen);
			}
		}
		_list.setScrollPosToItemPos(curscrsiz);

		this.updateTitle();
	}

	@Override
	public void net_onClose() {
		super.net_onClose();
	}

	@Override
	public void net_onCloseForcibly() {
		super.net_onCloseForcibly();
		// A forced close also ends this screen, while a normal close leaves it to the base class.
		finish();
	}
}
