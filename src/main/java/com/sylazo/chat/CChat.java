package com.sylazo.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.network.CNetwork;
import com.sylazo.network.Protocol;
import com.sylazo.setting.CSetting;

/**
 * Chat strip: the lines in a scroll view, and below them a bar with an edit box and a send button.
 * Board screens hide the edit box (setEditBarVisible) and the room maker hides the whole bottom bar.
 */
public class CChat extends LinearLayout {

	public static final float FONT_SIZ = 14.0f;

	/** Line colours by chatMsg kind: 0 room/game info, 1 game result, 2 game end/counting, 3 master memo. */
	static final int[] KIND_COLORS = { 0xFF0080FF, 0xFFFF5050, 0xFFFF8000, 0xFF30C030 };

	ScrollView		_scroll = null;
	TextView		_text = null;
	LinearLayout	_bottomBar = null;
	EditText		_edit = null;
	Button			_send = null;

	// Chat packets are unpacked by net_handleData and shown by net_handleUI.
	Protocol.TMOWCPacket	_cp = new Protocol.TMOWCPacket();
	Protocol.TMOLCPacket	_mp = new Protocol.TMOLCPacket();

	public CChat(Context context) {
		super(context);
		initGUI(context);
	}

	public CChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context)
	{
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xFF22272D);

		_scroll = new ScrollView(context);
		_scroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(_scroll);

		_text = new TextView(context);
		_text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_text.setTextColor(Color.WHITE);
		_text.setTextSize(FONT_SIZ);
		int pad = CSetting.getDiptoPx(context, 4.0f);
		_text.setPadding(pad, pad, pad, pad);
		_scroll.addView(_text);

		_bottomBar = new LinearLayout(context);
		_bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		_bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(_bottomBar);

		_edit = new EditText(context);
		_edit.setSingleLine(true);
		_edit.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		_bottomBar.addView(_edit);

		_send = new Button(context);
		_send.setText(CUtils.localString(R.string.BTN_SEND, "보내기"));
		_send.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSend();
			}
		});
		_bottomBar.addView(_send);
	}

	/**
	 * Sends the typed text to the room. Typing needs FUNC_CHATTING; the text stays when refused.
	 * The server sends the line back to the sender too (36095), so it is not added here.
	 */
	void onSend()
	{
		String str = _edit.getText().toString().trim();
		if (str.length() == 0)
			return;

		if (CMyInfo.canAccess(CMyInfo.FUNC_CHATTING)) {
			CNetwork.getInstance().sendChat(str);
			_edit.setText("");
		}
	}

	/** Shows or hides the edit box and the send button. */
	public void setEditBarVisible(boolean show)
	{
		int v = show ? View.VISIBLE : View.GONE;
		_edit.setVisibility(v);
		_send.setVisibility(v);
	}

	/** Shows or hides the bar under the lines (View.VISIBLE, INVISIBLE or GONE). */
	public void setVisibleBottomBar(int visibility)
	{
		_bottomBar.setVisibility(visibility);
	}

	/** Tap on the lines. */
	public void setOnClickView(View.OnClickListener lis)
	{
		_scroll.setOnClickListener(lis);
		_text.setOnClickListener(lis);
	}

	/** Removes all lines. */
	public void clear()
	{
		_text.setText("");
	}

	/** Scrolls to the last line. */
	public void update()
	{
		_scroll.post(new Runnable() {
			public void run() { _scroll.fullScroll(View.FOCUS_DOWN); }
		});
	}

	/** Scrolls to the last line after delay ms, once the lines added just before are laid out. */
	public void update(int delay)
	{
		_scroll.postDelayed(new Runnable() {
			public void run() { _scroll.fullScroll(View.FOCUS_DOWN); }
		}, delay);
	}

	/** Appends a system line coloured by kind (0 info, 1 result, 2 game end, 3 master memo). */
	public void chatMsg(int kind, String msg)
	{
		int c = (kind >= 0 && kind < KIND_COLORS.length) ? KIND_COLORS[kind] : Color.WHITE;

		SpannableString s = new SpannableString(msg);
		s.setSpan(new ForegroundColorSpan(c), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		addLine(s);
	}

	/** Appends a chat line: head ("name [level]") in bold yellow, then " : " and the body. */
	public void setMessage(String head, String body)
	{
		SpannableString s = new SpannableString(head + " : " + body);
		s.setSpan(new ForegroundColorSpan(0xFFFFE060), 0, head.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new StyleSpan(Typeface.BOLD), 0, head.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		addLine(s);
	}

	/** Appends a line given as HTML. */
	public void SetComment(String html)
	{
		addLine(Html.fromHtml(html));
	}

	void addLine(CharSequence line)
	{
		if (_text.length() > 0)
			_text.append("\n");
		_text.append(line);
		update();
	}

	/** Unpacks a chat packet (0x8CF5, 0x8CFF or 0x8D04) and keeps it for net_handleUI. */
	public void net_handleData(byte[] buff)
	{
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);

		switch (h.PktKind) {
			case 0x8CF5:
			case 0x8CFF:
				_cp.unpack(buff);
				break;
			case 0x8D04:
				_mp.unpack(buff);
				break;
			default:
				break;
		}
	}

	/**
	 * Appends the message kept by net_handleData. A viewer with the sender's language sees the
	 * nickname, anyone else the name. 0x8D04 carries a sentence code instead of text.
	 */
	public void net_handleUI(int kind)
	{
		String name, head, body;

		switch (kind) {
			case 0x8CF5:
			case 0x8CFF:
				name = (CMyInfo._dbi.Lang == _cp.Lang) ? _cp.Nick : _cp.Name;
				head = name + " [" + CUtils.glvl2str((int)_cp.Glvl & 0xFF) + "]";
				body = _cp.Text;
				setMessage(head, body);
				break;
			case 0x8D04:
				name = (CMyInfo._dbi.Lang == _mp.Lang) ? _mp.Nick : _mp.Name;
				head = name + " [" + CUtils.glvl2str((int)_mp.Glvl & 0xFF) + "]";
				body = CDBHandler.getInstance().querySentense(_mp.Code, 9, 0);
				setMessage(head, body);
				break;
			default:
				break;
		}
	}
}
