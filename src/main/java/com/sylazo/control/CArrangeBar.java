/*
 * Builds a 44-dip horizontal bar split into a 210-dip left area and a right area filling the rest,
 * where two bold sort buttons sit centered. Callers attach one listener with SetListener; each
 * press first recolors the buttons through SelectChangeToggle, which stores the pressed button's
 * tag as the current index, and then forwards the click. SettingSortBtn rebuilds the buttons, so a
 * listener given earlier is lost and SetListener has to be called again afterwards.
 */
package com.sylazo.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sylazo.R;
import com.sylazo.base.CUtils;

public class CArrangeBar  extends LinearLayout implements View.OnClickListener {
	public static final int ID_ALLBTN = 0;
	public static final int ID_HIBTN = 1;
	public static final int ID_EVLEVEL = 2;
	
	// 상수정의
	public final float BTN_FONT_SIZS = 14.8f;
	
	// 멤버
	Button m_btn = null;
	Context m_parent = null;
	
	String m_strBtn1 = "";
	String m_strBtn2 = "";
	
	String m_strTitle1 = "";
	String m_strTitle2 = "";
	
	LinearLayout m_lineBtnL = null;
	LinearLayout m_lineBtnR = null;
	
	/**
	 * Stays -1 until a button is pressed through a listener installed by SetListener; after that
	 * it is 0 or 2, the tag of that button.
	 */
	int m_currentButtonIndex = -1;
	
	Button m_allBtn = null;
	Button m_nlvBtn = null;

	// 생성자
	public CArrangeBar(Context context) {
		super(context);
		initGUI(context);
	}
	public CArrangeBar(Context context,AttributeSet attrs) {
		super(context,attrs);
		initGUI(context);
	}
	void initGUI(Context context) {
		m_parent = context;
		
		setOrientation(LinearLayout.HORIZONTAL);

		// 전체 메인 색상과 크기
		setBackgroundColor(0xff505050);
		
		// With a display density of 2.0, 44 dip becomes 88 px here.
		LayoutParams params_bar = new LayoutParams(LayoutParams.MATCH_PARENT,GetDiptoPx(44));
		setLayoutParams(params_bar);

		// 버튼부분 왼쪽 버튼
		m_lineBtnL = new LinearLayout(context);
		m_lineBtnL.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams btnLlayout_lp = new LayoutParams(GetDiptoPx(210),LayoutParams.MATCH_PARENT);
		m_lineBtnL.setLayoutParams(btnLlayout_lp);
		
		// An alpha byte of 00 makes this background fully transparent; the same holds for the
		// right area.
		m_lineBtnL.setBackgroundColor(0x0050ff10);
		addView(m_lineBtnL);
		
		// 버튼부분 오른쪽 버튼
		m_lineBtnR = new LinearLayout(context);
		m_lineBtnR.setOrientation(LinearLayout.HORIZONTAL);
		m_lineBtnR.setGravity(Gravity.CENTER);
		LayoutParams btnRlayout_lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		m_lineBtnR.setLayoutParams(btnRlayout_lp);
		m_lineBtnR.setBackgroundColor(0x00ff50ff);
		m_lineBtnR.setPadding(0, GetDiptoPx(2), 0, 0);
		addView(m_lineBtnR);

		SettingSortBtn();
	}
	
	
	// 정렬 버튼
	
	public void SettingSortBtn()
	{
		// Clearing first keeps repeated calls from adding a second pair of buttons.
		m_lineBtnR.removeAllViews();
		m_allBtn = new Button(getContext());
		m_allBtn.setText(CUtils.localString(R.string.L_TOTAL,"전체"));
		m_allBtn.setTextSize(BTN_FONT_SIZS);
		m_allBtn.setOnClickListener(this);
		m_allBtn.setTypeface(m_allBtn.getTypeface(), Typeface.BOLD);
		m_allBtn.setId(ID_ALLBTN);
		// The tag holds the id as text; SelectChangeToggle parses it back into the current index.
		m_allBtn.setTag(""+ID_ALLBTN);
		m_lineBtnR.addView(m_allBtn);
		
		m_nlvBtn = new Button(getContext());
		m_nlvBtn.setText(CUtils.localString(R.string.L_EQUAL,"맞수"));
		m_nlvBtn.setTextSize(BTN_FONT_SIZS);
		m_nlvBtn.setOnClickListener(this);
		m_nlvBtn.setTypeface(m_nlvBtn.getTypeface(), Typeface.BOLD);
		m_nlvBtn.setId(ID_EVLEVEL);
		m_nlvBtn.setTag(""+ID_EVLEVEL);
		m_lineBtnR.addView(m_nlvBtn);
	}
		
	// 종류별
	
	public void SettingGameView()
	{
		SettingSortBtn();
	}
	
	public void SettingLobbyView()
	{
		SettingSortBtn();
	}

	// 메소드
	public void SetListener(final OnClickListener _lis)
	{
		// These replace this view as the click listener set in SettingSortBtn, so the class's
		// empty onClick no longer runs for either button.
		m_allBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectChangeToggle(m_allBtn);
				_lis.onClick(v);
			}
				
		});
		
		m_nlvBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectChangeToggle(m_nlvBtn);
				_lis.onClick(v);
			}
				
		});
	}
	@Override
	public void onClick(View v) {
	}
	// 버튼 토글 : 버튼이 눌릴경우 호출한다.
	public void SelectChangeToggle(Button btn)
	{
		// Both buttons are reset to black before only the pressed one turns teal, so exactly one
		// shows as selected.
		m_allBtn.setTextColor(Color.parseColor("#000000"));
		m_nlvBtn.setTextColor(Color.parseColor("#000000"));
		
		m_allBtn.setClickable(true);
		m_nlvBtn.setClickable(true);
		
		btn.setTextColor(Color.parseColor("#008080"));
		
		String strTag = (String)btn.getTag();
		m_currentButtonIndex = Integer.valueOf(strTag).intValue();
		
	}
	
	// 버튼 인덱스
	public int GetCurrentButtonIndex()
	{
		return m_currentButtonIndex;
	}
	
	int GetDiptoPx(int dip)
	{
		int result = 0;
		
		// Falls back to 0 px when no context is stored; initGUI stores it before the first call.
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

	
	
}
