package com.sylazo.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sylazo.CBaseActivity;
import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.base.CDBHandler;
import com.sylazo.base.CUtils;
import com.sylazo.control.CTitleBar;

/**
 * Adds a chat phrase, or edits one when opened with the extras item_idx, index, word and db_id.
 * The phrase is saved to the phrase table and the same four keys are returned to CChatWordsMgr;
 * item_idx stays -1 for a new phrase and db_id is then the new row's id.
 */
public class CChatNewWord extends CBaseActivity {

	CTitleBar	_titleBar = null;
	EditText	_edit = null;

	int			_item_idx;
	int			_index;
	int			_db_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cchatnewword);

		Intent it = getIntent();
		_item_idx = it.getIntExtra("item_idx", -1);
		_index = it.getIntExtra("index", -1);
		_db_id = it.getIntExtra("db_id", -1);

		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		// Read before onResume() makes this the top activity, so the label is the caller's title.
		_titleBar.setLeftButton(COroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		_titleBar.setRightButton(CUtils.localString(R.string.BTN_DONE, "완료"), -1, new View.OnClickListener() {
			public void onClick(View view) {
				onSave();
			}
		});

		String title = CUtils.localString(R.string.TIT_CHAT_WORD, "대화문구");
		_titleBar.setTitle(title, "");
		setTitleText(title);

		_edit = (EditText) findViewById(R.id.cchatnewword_edit);
		String word = it.getStringExtra("word");
		if (word != null)
			_edit.setText(word);
	}

	@Override
	protected void onResume() {
		super.onResume();
		COroBaduk.__setTopActivity(this, false);
	}

	/** An empty phrase is not saved. New phrases are stored with the list's type, step 0. */
	void onSave()
	{
		String word = _edit.getText().toString().trim();
		if (word.length() == 0)
			return;

		if (_item_idx < 0)
			_db_id = CDBHandler.getInstance().insertChatword(word, getIntent().getIntExtra("type", 0), 0);
		else
			CDBHandler.getInstance().updateChatword(_db_id, word);

		Intent it = new Intent();
		it.putExtra("item_idx", _item_idx);
		it.putExtra("index", _index);
		it.putExtra("word", word);
		it.putExtra("db_id", _db_id);
		setResult(RESULT_OK, it);
		finish();
	}
}
