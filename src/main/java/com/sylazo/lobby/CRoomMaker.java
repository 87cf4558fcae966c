/*
 * Runs the room screen that the user creates: onCreate asks CNetwork for a new slot, and the reply
 * is handled in two steps, first the data path (net_handleData) and then the UI path
 * (net_handleUI) for the same packet kind. When the slot belongs to this user, makeSlot_handleData
 * stores the slot number and starts slot-user updates and room chat, and makeSlot_handleUI puts
 * the number in the title and the chat. Packet 36110 clears _slotUsers and packet 36120 appends
 * records to it, and UI message 36115 rebuilds the list from that shared list. Chat packets go to
 * the embedded CChat. leave undoes the network state before finishing.
 */
package com.sylazo.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.chat.CChat;
import com.sylazo.common.CGameInfoView;
import com.sylazo.common.CMessageBox;
import com.sylazo.common.CUserMgr;
import com.sylazo.control.CTitleBar;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;

import java.util.ArrayList;

public class CRoomMaker extends CBaseActivity {

	/**
	 * Set in onCreate and returned by getInstance, so other code can reach the most recently
	 * created room screen.
	 */
	private static CRoomMaker _instance = null;
	public CTitleBar _titleBar = null;
	public CRoomMakerList _list = null;
	public CChat _chat = null;

	Protocol.TMOWCPacket _cp = new Protocol.TMOWCPacket();

	/**
	 * Filled on the data path (36110 clears it, 36120 appends) and read on the UI path by
	 * loadData_handleUI.
	 */
	ArrayList<CMyInfo.CTMODURec> _slotUsers = new ArrayList<CMyInfo.CTMODURec>();

	int _arrangeSt = 0;

	public static CRoomMaker getInstance() {
		return _instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_instance = this;

		setContentView(R.layout.croommaker);

		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});

		_list = (CRoomMakerList)findViewById(R.id.croommakerlist);
		_list.setListClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				_list.onItemClick(arg0, arg1, arg2, arg3);
				onSelectedItem(arg1.getTag());
			}
		});


		_chat = (CChat)findViewById(R.id.croommakerchat);
		_chat.setVisibleBottomBar(View.GONE);

		String s2 = CUtils.localString(R.string.INF_DAEGUK_NUM,"번 방");
		// The title carries only the room label until the slot reply arrives and makeSlot_handleUI
		// adds the number.
		_titleBar.setTitle("" + s2,"");

		CNetwork.getInstance().makeSlot();
	}

	public void testCode() {
		//test ------------------------------
		setSysComment("1번방에 입실하였습니다.");
		_list.AddList(0, 1, "qweqweq      1승5패", null);
		_list.AddList(0, 2, "qweqweq      1승5패", null);
		_list.AddList(0, 2, "qweqweq      1승5패", null);
	}

	/**
	 * Stops slot-user updates, asks to enter room 0 and turns room chat off before closing the
	 * screen.
	 */
	public void leave() {
		CNetwork.getInstance().stopUpdateSlotUsers();
		CNetwork.getInstance().enterRoom(0);
		CNetwork.getInstance().chatOn(1,false);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back calls leave, and the key event is still passed to the base class afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
            leave();
        }
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume(){
		super.onResume();

		COroBaduk.__setTopActivity(this, true);

		if (CNetwork.getInstance().isConnected()==false) {
			// A lost connection on resume runs the full leave sequence, not a plain finish.
			leave();
		}
	}

	void updateTitle() {
		int count = CUserMgr.getInstance().count();

		String tit = CUtils.localString(R.string.TIT_LOBBY,"대기실");
		String sub = "[ " + CUtils.localString(R.string.L_TOTAL,"전체") + ": " + count + " ]";

		_titleBar.setTitle(tit,sub);
		this.setTitleText(tit);
	}

	public void onSelectedItem(Object obj) {
		CRoomMakerList.ListItem itm = (CRoomMakerList.ListItem)obj;
		if (itm == null) return;
		// Key 0 is the user's own row, added without an object; any other row must carry a user
		// record, or the tap is ignored.
		if (itm.GetKey() != 0 && itm._obj == null) return;

		Protocol.TMODURec ur = (Protocol.TMODURec)itm._obj;
		if (itm.GetKey() == 0) {
			Intent intent = new Intent(this, CGameInfoView.class);
			intent.putExtra("callid",0);
			startActivity(intent);
		}
		else {
			inviteGame(ur.IUID);
		}
	}
	void onAuto() {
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
		// Access level 5 is required, and an id missing from CUserMgr ends the call silently.
		if (CMyInfo.canAccess(5) == false) return;

		CUserMgr um = CUserMgr.getInstance();
		Protocol.TMODURec rec = um.lookup(sel);
		if (rec == null) return;

		Protocol.TCallPacket cp = new Protocol.TCallPacket();

		cp.PktKind = 0x7922;
		cp.PktSize = Protocol.TCallPacket.SIZE;

		cp.CUID = CMyInfo._IUID;
		// Only the low byte of each CUID is sent, as a char.
		cp.CCID = (char)(CMyInfo._CUID & 0xff);
		cp.TUID = rec.IUID;
		cp.TCID = (char)(rec.CUID & 0xff);
		cp.Slot = 0;
		cp.ChkC = 0;
		cp.ChkS = 0;

		byte[] b = cp.setpack(cp.PktSize);

		// The notice below is shown right after sending, whatever the server answers.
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
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);

		switch (h.PktKind) {
		// Slot replies are handled here first, and then again as UI kind 24010 in net_handleUI.
		case 24010: {
			makeSlot_handleData(buff);
			break;
		}
		case CNetwork.K_CHAT:
		case 36100: {
			_chat.net_handleData(buff);
			break;
		}
		case 36110: {
			if (_slotUsers != null) {
				_slotUsers.clear();
			}
			break;
		}
		case 36120: {
			Protocol.TMODUPacket mp = new Protocol.TMODUPacket();
			mp.unpack(buff);

			int pos = 0;
			byte[] t_buf = new byte[110];

			// skip the packet header; each user record is 22 bytes
			pos += Protocol.TMODUPacket.SIZE;
			for (int i=0;i<mp.nUser;i++) {
				// Stops when a whole record no longer fits. For example, if nUser is 3 but the
				// buffer holds the header and only two records, the third check fails and just two
				// users are added.
				if (pos + Protocol.TMODURec.SIZE > buff.length) {
					break;
				}
				CMyInfo.CTMODURec ur = new CMyInfo.CTMODURec();

				if (ur != null) {
					// Each record is copied into a scratch buffer at offset 0, because unpack
					// reads from the start of its array.
					System.arraycopy(buff, pos, t_buf, 0, Protocol.TMODURec.SIZE);
					Protocol.TMODURec rec = new Protocol.TMODURec();
					rec.unpack(t_buf);
					ur.setData(rec);
					_slotUsers.add(ur);

					pos += Protocol.TMODURec.SIZE;
				}
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public void net_handleUI(int kind) {
		switch(kind) {
		case 24010: {
			makeSlot_handleUI();
			break;
		}
		case 36115: {
			loadData_handleUI();
			break;
		}
		//chat ----------------------
		case CNetwork.K_CHAT:
		case 36100: {
			_chat.net_handleUI(kind);
			break;
		}
		}
	}

	public void setSysComment(String str) {

		_chat.SetComment("<font color='#0080FF'>### " + str + "</font>");
	}

	void makeSlot_handleData(byte[] buff) {

		Protocol.TMakeSPacket ms = new Protocol.TMakeSPacket();
		ms.unpack(buff);

		// Slot data is stored, and updates and chat are started, only when the reply's Maker is
		// this user.
		if (CMyInfo._IUID == ms.Maker) { //내가 생성한 경우만 이씀.
			CMyInfo._Slot = ms.SlotN;

			CNetwork.getInstance().startUpdateSlotUsers();

			CNetwork.getInstance().chatOn(1,true);
		}
	}

	void makeSlot_handleUI() {
		// Reads the slot number stored by makeSlot_handleData, so it needs that data step to have
		// run first for this reply.
		String s1 = CMyInfo._Slot + "";
		String s2 = CUtils.localString(R.string.INF_DAEGUK_NUM,"번 방");

		this._titleBar.setTitle("" + s1 + s2,"");

		String s3_0 = CUtils.localString(R.string.MSG_COMEIN0_CN,"제");
		String s3 = CUtils.localString(R.string.MSG_COMEIN1,"번 방에 입실하였습니다.");
		// Simplified Chinese puts a prefix word before the room number, while other languages start with
		// the number.
		if (CMyInfo._lang == CMyInfo.LANG_SIMPIFIED_CHINESE) {
			setSysComment(s3_0+s1+s3);
		}
		else {
			setSysComment(s1+s3);
		}
	}

	void loadData_handleUI() {
		// The list is cleared and the user's own row is added first with key 0 and no object,
		// which onSelectedItem uses to tell own rows apart.
		int count = _slotUsers.size();

		String s_win = CUtils.localString(R.string.MSG_WIN,"승");
		String s_lose = CUtils.localString(R.string.MSG_LOSE,"패");

		if (_list != null) {
			_list.removeAll();
		}

		_list.AddList(0, CMyInfo._lang, CMyInfo.getMyNick() + " "
				+ CUtils.glvl2str(CMyInfo._Glvl&0x00ff) + "   "+(int) CMyInfo._Twgm + s_win + " " + (int) CMyInfo._Tlgm + s_lose + " " + (int) CMyInfo._RPnt + "RP", null);

		if (count >= 1) {
			// Entry 0 of _slotUsers is not listed; entries from index 1 get key i+1, so with three
			// entries the rows get keys 2 and 3.
			for (int i=1;i<count;i++) {
				CMyInfo.CTMODURec ur = _slotUsers.get(i);
				Protocol.TMODURec rec = ur.getTMODURecData();

				// stop listing once our own record is reached
				if (rec.IUID == CMyInfo._IUID) {
					return;
				}
				_list.AddList(i+1, rec.Lang-1, rec.Name + " "
						+ CUtils.glvl2str(rec.Glvl&0x00ff) + "   "+(int) rec.Twgm + s_win + " " + (int) rec.Tlgm + s_lose + " " + (int) rec.RPnt + "RP", rec);
			}
		}
	}

	@Override
	public void net_onClose() {
		super.net_onClose();
	}

	/**
	 * Waits 200 ms on the shared handler, then stops updates and chat and finishes; unlike leave,
	 * it does not call enterRoom(0).
	 */
	public void leaveForcibly() {
		COroBaduk.__gHandler.postDelayed(new Runnable() {
    		public void run() {
    			CNetwork.getInstance().stopUpdateSlotUsers();
    			CNetwork.getInstance().chatOn(1,false);
    			finish();
    		}
    	},  200);
	}

	@Override
	public void net_onCloseForcibly() {
		super.net_onCloseForcibly();
	}
}
