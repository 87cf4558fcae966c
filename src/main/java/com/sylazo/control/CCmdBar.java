/*
 * Holds a centered row of command buttons inside a title-bar background, each registered under an
 * integer key. AddButton creates a text or image button, gives every button after the first a left
 * gap of _passW, adds it to the row and stores it in a map under the key as a string; the
 * key-based methods then look buttons up there to read text or change visibility, enable state,
 * title or listener. DeleteButton and Clear work on the row's children, not on the map.
 */
package com.sylazo.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sylazo.R;
import com.sylazo.setting.CSetting;

import java.util.HashMap;
import java.util.Map;

public class CCmdBar extends LinearLayout implements View.OnClickListener {
	
	public final float BTN_FONT_SIZS = 13.2f;
	// 멤버
	Map<String, Button> _mKeyBtn;
	/**
	 * Field initializers run after the super constructor, so getContext already returns the
	 * context here; the box is 10, 9, 10 and 11 dip of padding for text buttons.
	 */
	public final Rect RC_BOX = new Rect( CSetting.getDiptoPx(getContext(), 10.0f), CSetting.getDiptoPx(getContext(), 9.0f),
			CSetting.getDiptoPx(getContext(), 10.0f), CSetting.getDiptoPx(getContext(), 11.0f));
	
	int _passW = CSetting.getDiptoPx(getContext(), 11.0f);
	
	Context m_parent = null;
	
	LinearLayout _mainLayout = null;
	
	// 생성자
	public CCmdBar(Context context) {
		super(context);
		_mKeyBtn = new HashMap<String, Button>();
		
		initGUI(context);
	}
	public CCmdBar(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		_mKeyBtn = new HashMap<String, Button>();
		
		initGUI(context);
	}
	
	void initGUI(Context context){
		
		m_parent = context;


		
		// 전체 메인 색상과 크기

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0x5050ffff);
		// The height is 90 raw pixels, not dip; OnLayOut sets the same value again.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,90));
		
		_mainLayout = new LinearLayout(context);
		_mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		_mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		_mainLayout.setBackgroundColor(0xff000000);
		_mainLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.titlebar));
		_mainLayout.setGravity(Gravity.CENTER);
		addView(_mainLayout);
			
	}

	public Button AddButton(int key,String _title,OnClickListener _lis){

		Button btn = new Button(getContext());

		btn.setTextSize(BTN_FONT_SIZS);
		btn.setTextColor(Color.WHITE);
		btn.setText(_title);
		btn.setOnClickListener(_lis);

		LinearLayout.LayoutParams layoutBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
		
		btn.setPadding(RC_BOX.left, RC_BOX.top,RC_BOX.right,RC_BOX.bottom);
		
		// 첫 버튼 뒤부터 왼쪽 여백을 둔다.
		if(_mainLayout.getChildCount()>=1)
			layoutBtn.leftMargin = _passW;
		btn.setLayoutParams(layoutBtn);
		_mainLayout.addView(btn);
		
		// Keys are stored as strings; adding a second button under the same key replaces the map
		// entry while the earlier button stays in the row.
		_mKeyBtn.put(String.valueOf(key), btn);
		
		return btn;
	}
	
	public Button AddButton(int key,String _title,OnClickListener _lis,int w,int h){
		
		Button btn = AddButton(key, _title, _lis);
		
		// The new params carry no left margin, so the gap given by the base overload is dropped; w
		// and h are in pixels.
		LinearLayout.LayoutParams layoutBtn = new LinearLayout.LayoutParams(w,h);
		btn.setLayoutParams(layoutBtn);
		return btn;
	}

	public Button AddButton(int key,int rid,OnClickListener _lis){
		
		// Image buttons get their look only from the drawable, with no text, padding or font size.
		Button btn = new Button(getContext());

		btn.setOnClickListener(_lis);

		LinearLayout.LayoutParams layoutBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			btn.setBackgroundDrawable(getResources().getDrawable(rid));
		if(_mainLayout.getChildCount()>=1)
			layoutBtn.leftMargin = _passW;
		btn.setLayoutParams(layoutBtn);
		_mainLayout.addView(btn);
		
		_mKeyBtn.put(String.valueOf(key), btn);
		
		return btn;
	}
	
	public Button AddButton(int key,int rid,OnClickListener _lis,int w,int h){
		
		Button btn = AddButton(key, rid, _lis);
		
		LinearLayout.LayoutParams layoutBtn = new LinearLayout.LayoutParams(w,h);
		btn.setLayoutParams(layoutBtn);
		return btn;
	}
	
	public Button GetButton(int key)
	{
		// Returns null for an unknown key, which every caller below checks before use.
		if(_mKeyBtn.containsKey(String.valueOf(key)))
		{
			return _mKeyBtn.get(String.valueOf(key));
		}
		
		return null;
		
		
	}
	
	// 버튼의 텍스트를 얻는다.
	public String GetButtonTitle(int button)
	{
		Button btn = GetButton(button);
		String strRet = null;
		
		if(btn != null)
		{
			strRet = btn.getText().toString();
		}
		
		return strRet;
	}
	
	// 버튼의 자리는 차지시킨체로 보여주지 않음
	public void InVisibleButton(int button)
	{
		Button btn = GetButton(button);
		if(btn != null)
		{
			btn.setVisibility(android.view.View.INVISIBLE);
		}
	}
	
	public void HideButton(int button)
	{
		Button btn = GetButton(button);
		if(btn != null)
		{
			btn.setVisibility(android.view.View.GONE);
		}
	}
	
	// 버튼을 보여준다.
	public void ShowButton(int button)
	{
		Button btn = GetButton(button);
		if(btn != null)
		{
			btn.setVisibility(android.view.View.VISIBLE);
		}
	}
	
	// 버튼의 상태를 제어한다.
	public void SetEnable(int button,boolean enable)
	{
		Button btn = GetButton(button);
		
		if(btn != null)
		{
			btn.setClickable(enable);	// 클릭이 가능한 상태의 유무
			
			// Grey text marks a button that no longer reacts to clicks; white restores the normal
			// look.
			if(enable)
				btn.setTextColor(Color.WHITE);
			else
				btn.setTextColor(Color.GRAY);
			
			
		}
	}
	
	// 버튼을 변경한다.
	public void ChangeButton(int key,String title,OnClickListener lis)
	{
		// Does nothing for an unknown key, so it cannot add a button.
		if(_mKeyBtn.containsKey(String.valueOf(key)))
		{
			Button btn;
			btn = _mKeyBtn.get(String.valueOf(key));
			
			if(btn != null)
			{
				btn.setText(title);
				btn.setOnClickListener(lis);
			}
			
		}
	}
	
	
	/**
	 * Affects only buttons added afterwards.
	 */
	public void SetPassWidth(int width){
		_passW=width;
	}

	// 버튼을 제거한다.
	public void DeleteButton(int idx)
	{
		// idx is a child position in the row, not a key, and the map keeps its entry.
		_mainLayout.removeViewAt(idx);
	}
	
	
	public void Clear(){
		// Map entries stay, so GetButton can still return the removed buttons.
		if(_mainLayout!=null)
			_mainLayout.removeAllViews();
	}
	
	public  void SetClickListener(OnClickListener _lis) {
	}
	
	public void OnLayOut() {
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,90));
	}
	
	public void Hide()
	{
		this.setVisibility(android.view.View.GONE);
	}
	
	public void Show()
	{
		this.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * Converts dip to px with the display density, e.g. 11 dip at density 1.5 is 16.5, truncated
	 * to 16 px; returns 0 without a context.
	 */
	int GetDiptoPx(int dip)
	{
		int result = 0;
		
		if(m_parent == null)
		{
			result = 0;
		}
		else
		{
			Resources r = m_parent.getResources();
			result = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip,r.getDisplayMetrics());
			
		}
		
		return result;
	}
	
	@Override
	public void onClick(View v) {}
}
