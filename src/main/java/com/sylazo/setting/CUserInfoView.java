package com.sylazo.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CMyInfo;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;

/**
 * Member info, read-only: ID, nickname, level, membership state and, when the record has one, the
 * date the membership is paid until. Opened from the settings for members only.
 */
public class CUserInfoView extends CBaseActivity {

	CTitleBar			_titleBar = null;
	LinearLayout		_rows = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuserinfoview);

		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		// Read before onResume() makes this the top activity, so the label is the settings title.
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		String title = CUtils.localString(R.string.MSG_MEMBER_PAYMENT, "회원정보");
		_titleBar.setTitle(title, "");
		setTitleText(title);

		_rows = (LinearLayout) findViewById(R.id.cuserinfoview_rows);
		addRow(CUtils.localString(R.string.LAB_GID, "아이디"), CMyInfo._dbi.Name);
		addRow(CUtils.localString(R.string.LAB_GNICK, "대화명"), CMyInfo.getMyName2());
		addRow(CUtils.localString(R.string.LAB_GLVL, "기력"), CMyInfo.getMyLevel());
		addRow(CUtils.localString(R.string.LAB_GUSER_LEVEL, "회원등급"), CMyInfo.getMyState2());
		// UDate is yyyymmdd; 0 means the record has no paid period.
		if (CMyInfo._dbi.UDate > 0)
			addRow(CUtils.localString(R.string.LAB_PAY_DATE, "유효기간"), CMyInfo.getPayDate());
	}

	/** One row: the label on the left, the value on the right in the info views' blue-violet. */
	void addRow(String left, String right)
	{
		int pad = CSetting.getDiptoPx(this, 12.0f);

		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(pad, pad, pad, pad);

		TextView l = new TextView(this);
		l.setText(left);
		l.setTextColor(0xFF000000);
		l.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		row.addView(l);

		TextView r = new TextView(this);
		r.setText(right);
		r.setTextColor(0xFF7878D7);
		row.addView(r);

		_rows.addView(row);
	}

	@Override
	protected void onResume() {
		super.onResume();
		COroBaduk.__setTopActivity(this, true);
	}
}
