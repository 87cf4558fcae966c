/*
 * Builds a horizontal title bar split into three weighted columns: a left button area, a middle
 * title area and a right button area. The setTitle overloads create text buttons, a title and a
 * subtitle on first use and reuse them on later calls, while setLeftButton and setRightButton
 * clear a side and rebuild it as an image button when rid > 0 or as a text button otherwise. The
 * view fields are shared state, and show, hide, enable and the getters act only on whichever of
 * them currently exist. Every setter adds views into the column layouts that initGUI creates, and
 * both constructors run it first.
 */
package com.sylazo.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.R;
import com.sylazo.setting.CSetting;

public class CTitleBar extends LinearLayout {
	public static final int MODE_NONE = -1; 
	public static final int MODE_ARROW = 0; 
	/**
	 * Used as padding values (left, top, right, bottom) of 12, 8, 7 and 9 dp converted to pixels,
	 * not as a rectangle; field initializers run after super(context), so getContext() is already
	 * set here.
	 */
	public final Rect RC_ARROW = new Rect(CSetting.getDiptoPx(getContext(), 12), CSetting.getDiptoPx(getContext(), 8), 
			CSetting.getDiptoPx(getContext(), 7), CSetting.getDiptoPx(getContext(), 9));
	public final Rect RC_BOX = new Rect(CSetting.getDiptoPx(getContext(), 10), CSetting.getDiptoPx(getContext(), 8), 
			CSetting.getDiptoPx(getContext(), 10), CSetting.getDiptoPx(getContext(), 9));
	/**
	 * Sizes are in sp, because TextView.setTextSize(float) takes sp; the B size is for short
	 * titles and the S size is for titles of 9 or more characters or titles shown with a subtitle.
	 */
	public final float TITLE_FONT_SIZB = 18;
	public final float TITLE_FONT_SIZS = 16.8f;
	public final float TITLE_FONT_SIZSUB = 12.8f;
	public final float BTN_FONT_SIZS = 12.8f;
	
	/**
	 * Kept only for GetDiptoPx, which returns 0 until this is set.
	 */
	private Context _parent = null;
	/**
	 * Last label passed to a setter; setLeftButton and setRightButton return early when it is
	 * null.
	 */
	private String _strBtn1 = "";
	private String _strBtn2 = "";
	
	private LinearLayout _lineBtn1 = null, _lineBtn2 = null, _lineTitle = null;
	private Button _btnL = null, _btnR = null;
	private ImageButton _ibtnL = null, _ibtnR = null; 
	private TextView _title = null, _subTitle = null; 
	
	public CTitleBar(Context context) {
		super(context);
		
		initGUI(context);
	}
	
	public CTitleBar(Context context, AttributeSet attrs){
		super(context, attrs);
		
		initGUI(context);
	}
	
	void initGUI(Context context){
		_parent = context;
		
		setOrientation(HORIZONTAL);
		setBackgroundColor(0x50FF00FF);
		
		// The height of 90 is in raw pixels, so its physical size varies with screen density.
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 90);
		setLayoutParams(pm);
		
		// This drawable replaces the colour set above as the bar's background.
		setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		
		_lineBtn1 = new LinearLayout(context);
		_lineBtn1.setOrientation(HORIZONTAL);
		// Zero width with weights splits the bar 0.3 : 0.6 : 0.3, so each side gets 0.3 / 1.2 =
		// 25% of the width and the title gets 50%.
		LinearLayout.LayoutParams leftT = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);		
		leftT.weight = 0.3f;
		_lineBtn1.setLayoutParams(leftT);
		// Alpha 00 makes this column transparent; the same holds for the other two columns.
		_lineBtn1.setBackgroundColor(0x0050FFFF);
		_lineBtn1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		// A 7 dp inset on the outer edge of each side column keeps its button off the bar's edge.
		int dp = CSetting.getDiptoPx(getContext(), 7);
		_lineBtn1.setPadding(dp, 0, 0, 0);
		addView(_lineBtn1);
		
		_lineTitle = new LinearLayout(context);
		_lineTitle.setOrientation(VERTICAL);
		_lineTitle.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams middleT = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);		
		middleT.weight = 0.6f;
		_lineTitle.setLayoutParams(middleT);
		_lineTitle.setBackgroundColor(0x00FF50FF);
		addView(_lineTitle);
		
		_lineBtn2 = new LinearLayout(context);
		_lineBtn2.setOrientation(HORIZONTAL);
		_lineBtn2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams rightT = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);		
		rightT.weight = 0.3f;
		_lineBtn2.setLayoutParams(rightT);
		_lineBtn2.setBackgroundColor(0x00FFFF60);
		_lineBtn2.setPadding(0, 0, dp, 0);
		addView(_lineBtn2);
	}
	
	/**
	 * Reapplies the full-width, 90 px layout params, for example after a parent has replaced them.
	 */
	public void OnLayOut(){
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 90);
		setLayoutParams(pm);
	}
	
	/**
	 * Both text buttons must already exist, as created by a setTitle call with non-empty labels on
	 * both sides.
	 */
	public void setListener(View.OnClickListener lis){
		_btnL.setOnClickListener(lis);
		_btnR.setOnClickListener(lis);
	}	

	/**
	 * Applies only when a title view exists; the size is in sp.
	 */
	public void setTitleFontSiz(float siz){
		if(null != _title){
			_title.setTextSize(siz);	
			_title.invalidate();
		}
	}
	
	
	
	/**
	 * An empty string leaves that slot as it was, so later calls can update one part alone; views
	 * are made once and only their text changes afterward.
	 */
	public void setTitle(String btn1, String title, String btn2){
		_strBtn1 = btn1;
		_strBtn2 = btn2;
		
		if(btn1.length() > 0){
			if(null == _btnL){
				_btnL = new Button(getContext());
				_btnL.setTextSize(BTN_FONT_SIZS);
				_btnL.setTypeface(_btnL.getTypeface(), Typeface.BOLD);
				// Default click handler; setBackgroundColor here is the title bar's own method, so
				// it tints the whole bar until a listener is set with setListener.
				_btnL.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						setBackgroundColor(0x70FFFF50);
					}
				});
				_lineBtn1.addView(_btnL);
			}
			
			_btnL.setText(btn1);	
		}
		
		if(btn2.length() > 0){
			if(null == _btnR){
				_btnR = new Button(getContext());
				_btnR.setTextSize(BTN_FONT_SIZS);
				_btnR.setTypeface(_btnR.getTypeface(), Typeface.BOLD);
				_btnR.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						setBackgroundColor(0x70FFFF50);
					}
				});
				_lineBtn2.addView(_btnR);
			}
			
			_btnR.setText(btn2);	
		}
		if(title.length() > 0){
			if(null == _title){
				_title = new TextView(getContext());
				_title.setText(title);
				_title.setTextSize(TITLE_FONT_SIZB);
				_title.setTypeface(_title.getTypeface(), Typeface.BOLD);
				_title.setGravity(Gravity.CENTER);
				// In this overload the title fills the middle column in both directions.
				_title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				_lineTitle.addView(_title);
			}
			
			_title.setText(title);
		}		
	}
	
	/**
	 * Title and subtitle stack vertically in the middle column with wrapped heights; the buttons
	 * are handled as in the three-argument overload.
	 */
	public void setTitle(String strBtn1, String strTitle1, String strTitle2, String strBtn2){
		_strBtn1 = strBtn1;
		_strBtn2 = strBtn2;
		
		if(strBtn1.length() > 0){
			if(null == _btnL){
				_btnL = new Button(getContext());
				_btnL.setTextSize(BTN_FONT_SIZS);
				_btnL.setTypeface(_btnL.getTypeface(), Typeface.BOLD);
				_btnL.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						setBackgroundColor(0x70FFFF50);
					}
				});
				_lineBtn1.addView(_btnL);
			}
			
			_btnL.setText(strBtn1);	
		}
		
		if(strBtn2.length() > 0){
			if(null == _btnR){
				_btnR = new Button(getContext());
				_btnR.setTextSize(BTN_FONT_SIZS);
				_btnR.setTypeface(_btnR.getTypeface(), Typeface.BOLD);
				_btnR.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						setBackgroundColor(0x70FFFF50);
					}
				});
				_lineBtn2.addView(_btnR);
			}
			
			_btnR.setText(strBtn2);	
		}
		if(strTitle1.length() > 0){
			if(null == _title){
				_title = new TextView(getContext());
				_title.setTextSize(TITLE_FONT_SIZB);
				_title.setGravity(Gravity.CENTER);
				_title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				_title.setTypeface(_title.getTypeface(), Typeface.BOLD);
				
				_lineTitle.addView(_title);
			}
			
			_title.setText(strTitle1);
		}	
		if(strTitle2.length() > 0){
			if(null == _subTitle){
				_subTitle = new TextView(getContext());
				_subTitle.setTextSize(12);
				_subTitle.setGravity(Gravity.CENTER);
				_subTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// Copies the title's typeface, so a title must exist from this or an earlier call.
				_subTitle.setTypeface(_title.getTypeface(), Typeface.BOLD);
				_lineTitle.addView(_subTitle);
			}
			
			_subTitle.setText(strTitle2);	
			// A subtitle shrinks the title from 18 to 16.8 sp so both lines fit the fixed bar
			// height.
			_title.setTextSize(TITLE_FONT_SIZS);
		}	
	}
	
	/**
	 * Both lines are single-line with an end ellipsis; the title size is chosen again on every
	 * call, so a short title after a long one goes back to the larger size.
	 */
	public void setTitle(String title, String subtitle){
		if(title.length() > 0){
			if(null == _title){
				_title = new TextView(getContext());
				_title.setTextSize(TITLE_FONT_SIZB);
				_title.setGravity(Gravity.CENTER);
				_title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				_title.setTypeface(_title.getTypeface(), Typeface.BOLD);
				_title.setEllipsize(TextUtils.TruncateAt.END);
				_title.setSingleLine();
				
				_lineTitle.addView(_title);
			}
			
			// For example, "Settings" (8 chars) gets 18 sp and "Favorites" (9 chars) gets 16.8 sp.
			if(title.length() >= 9){
				_title.setTextSize(TITLE_FONT_SIZS);				
			} else {
				_title.setTextSize(TITLE_FONT_SIZB);
			}			
			
			_title.setText(title);
		}	
		if(subtitle.length() > 0){
			if(null == _subTitle){
				_subTitle = new TextView(getContext());
				_subTitle.setTextSize(TITLE_FONT_SIZSUB);
				_subTitle.setGravity(Gravity.CENTER);
				_subTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				_subTitle.setTypeface(_title.getTypeface(), Typeface.BOLD);
				_subTitle.setEllipsize(TextUtils.TruncateAt.END);
				_subTitle.setSingleLine();
				
				_lineTitle.addView(_subTitle);
			}
			
			_subTitle.setText(subtitle);	
		}	
	}
	
	/**
	 * Does nothing for empty text or before a subtitle has been created by setTitle.
	 */
	public void updateSubTitle(String sub){
		if(sub.length() > 0 && null != _subTitle){
			_subTitle.setText(sub);
		}
		
	}
	
	/**
	 * @param rid
	 * image resource id; MODE_ARROW uses the left-arrow text button background
	 */
	public void setLeftButton(String name, int rid, View.OnClickListener lis){
		// Removing all views and clearing both references means each call builds a fresh left
		// button. A null name leaves the side empty. With rid > 0 an image button shows that
		// drawable. Otherwise a text button is built: rid equal to MODE_ARROW (0) gives the arrow
		// background and RC_ARROW padding, and any negative rid, such as MODE_NONE, gives the box
		// background. An empty name with rid <= 0 leaves the column empty.
		_lineBtn1.removeAllViews();
		_ibtnL = null;
		_btnL = null;
		
		_strBtn1 = name;
		
		if(_strBtn1 == null)
			return;

		
		if(_strBtn1.length() > 0 || rid > 0){
			if(rid > 0){
				// The reference was cleared above, so a new ImageButton is made on each call.
				if(null == _ibtnL){
					_ibtnL = new ImageButton(getContext());					
				} 
				
				_ibtnL.setOnClickListener(lis);
				_ibtnL.setBackgroundDrawable(getResources().getDrawable(rid));
				
				_lineBtn1.addView(_ibtnL);
			} else {
				if(null == _btnL){
					_btnL = new Button(getContext());
					_btnL.setTextSize(BTN_FONT_SIZS);
					_btnL.setTextColor(Color.WHITE);
					
					LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					_btnL.setOnClickListener(lis);
					_btnL.setEllipsize(TextUtils.TruncateAt.END);
					_btnL.setSingleLine();
					_btnL.setLayoutParams(pm);
					if(MODE_ARROW == rid){
						_btnL.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_al_btn));
						_btnL.setPadding(RC_ARROW.left, RC_ARROW.top, RC_ARROW.right, RC_ARROW.bottom);
					} else {
						_btnL.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
						_btnL.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
					}
										
				}
								
				if(MODE_ARROW == rid){
					_btnL.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_al_btn));
					_btnL.setPadding(RC_ARROW.left, RC_ARROW.top, RC_ARROW.right, RC_ARROW.bottom);
				} else {
					_btnL.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
					_btnL.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
				}
				
				_btnL.setOnClickListener(lis);
				_lineBtn1.addView(_btnL);
				_btnL.setText(_strBtn1);
			}			
		}
		
		
	}
	/**
	 * Returns "" when the left side is empty or holds an image button, since only the text button
	 * is read.
	 */
	public String getLeftButtonTitle(){
		
		if(null != _btnL){
			String mstr = _btnL.getText().toString();
			if(null != _btnL && null != mstr){
				return mstr;
			}
		}
		
		return "";
	}
	/**
	 * Reuses the existing right text button, giving it a new background and putting it back as the
	 * column's only child; _btnR must exist from a text-button setup.
	 */
	public void setRightBtnTwitter(){
		_lineBtn2.removeAllViews();
		_btnR.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_t_twitter));
		_lineBtn2.addView(_btnR);
	}
	
	/**
	 * Works like setLeftButton, but the text button always gets the box background and RC_BOX
	 * padding; there is no arrow mode on the right.
	 */
	public void setRightButton(String name, int rid, View.OnClickListener lis){
		_lineBtn2.removeAllViews();
		_ibtnR = null;
		_btnR = null;
		
		_strBtn2 = name;
		
		if(_strBtn2 == null)
			return;
		
		if(_strBtn2.length() > 0 || rid > 0){
			if(rid > 0){
				if(null == _ibtnR){
					_ibtnR = new ImageButton(getContext());					
				} 
				_lineBtn2.addView(_ibtnR);
				_ibtnR.setOnClickListener(lis);
				_ibtnR.setBackgroundDrawable(getResources().getDrawable(rid));				
				
			} else{				
				
				if(null == _btnR){						
					_btnR = new Button(getContext());
					_btnR.setTextSize(BTN_FONT_SIZS);
					_btnR.setTextColor(Color.WHITE);
					_btnR.setEllipsize(TextUtils.TruncateAt.END);
					_btnR.setSingleLine();
					
					LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					_btnR.setLayoutParams(pm);
				}
								
				_btnR.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
				_btnR.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
				
				_btnR.setOnClickListener(lis);
				_lineBtn2.addView(_btnR);
				_btnR.setText(_strBtn2);
			}
			
		}
	}
	
	/**
	 * w and h are pixel layout sizes and apply to whichever button is built; the text button is
	 * always new here, so its params are always set.
	 */
	public void setRightButton(String name, int rid, int w, int h, View.OnClickListener lis){
		_lineBtn2.removeAllViews();
		_ibtnR = null;
		_btnR = null;
		
		_strBtn2 = name;
		
		if(_strBtn2 == null)
			return;
		
		if(_strBtn2.length() > 0 || rid > 0){
			if(rid > 0){
				if(null == _ibtnR){
					_ibtnR = new ImageButton(getContext());					
				} 
				_lineBtn2.addView(_ibtnR);
				_ibtnR.setOnClickListener(lis);
				_ibtnR.setBackgroundDrawable(getResources().getDrawable(rid));	
				
				LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(w, h);				
				_ibtnR.setLayoutParams(pm);
				
			} else{				
				
				if(null == _btnR){						
					_btnR = new Button(getContext());
					_btnR.setTextSize(BTN_FONT_SIZS);
					_btnR.setTextColor(Color.WHITE);
					_btnR.setEllipsize(TextUtils.TruncateAt.END);
					_btnR.setSingleLine();
					
					LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(w, h);				
					_btnR.setLayoutParams(pm);
				}
								
				_btnR.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
				_btnR.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
				
				_btnR.setOnClickListener(lis);
				_lineBtn2.addView(_btnR);
				_btnR.setText(_strBtn2);
			}
			
		}
	}
	
	/**
	 * Returns null when the right side is empty or holds an image button.
	 */
	public Button getRightBtn(){
		return _btnR; 
	}
	
	/**
	 * Requires a title to have been set by one of the setTitle overloads.
	 */
	public String getTitle(){
		return _title.getText().toString();
	}
	
	/**
	 * Returns "" when no subtitle has been created.
	 */
	public String getSubTitle(){
		if(null != _subTitle){
			String mstr = _subTitle.getText().toString();	
			
			if(null != mstr)
				return mstr;
		}
		
		return "";
	}
	
	public void setTitleTextColor(int c){
		if(null != _title){
			_title.setTextColor(c);
		}		
	}

	/**
	 * Truncates dp × density; for example, 7 dp at density 1.5 gives 10.5, which becomes 10 px.
	 */
	int GetDiptoPx(float dip){
		
		if (_parent == null)
		    return 0;
		
		return (int) (dip * _parent.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Affects only the left text button; a left image button is not changed by showLeftButton or
	 * hideLeftButton.
	 */
	public void showLeftButton(){
		if(null != _btnL)
			_btnL.setVisibility(VISIBLE);
	}
	
	/**
	 * INVISIBLE keeps the button's space in the column, so the column's layout does not change.
	 */
	public void hideLeftButton(){
		if(null != _btnL )
			_btnL.setVisibility(INVISIBLE);
	}
	
	public void showRightButton(){
		if(null != _btnR){
			_btnR.setVisibility(VISIBLE);		
		}
		if(null != _ibtnR){			
			_ibtnR.setVisibility(VISIBLE);
		}
	}
	
	public void hideRightButton(){
		if(null != _btnR)
			_btnR.setVisibility(INVISIBLE);
		if(null != _ibtnR )
			_ibtnR.setVisibility(INVISIBLE);
	}
	
	/**
	 * A text button turns white when enabled and grey (169,169,169) when disabled; an image button
	 * only has its enabled state changed.
	 */
	public void enableLeftButton(boolean bon){
		if(null != _btnL){
			if(bon)
				_btnL.setTextColor(Color.WHITE);
			else
				_btnL.setTextColor(Color.argb(255, 169, 169, 169));
		}
		
		if(null != _btnL)
			_btnL.setEnabled(bon);
		if(null != _ibtnL)
			_ibtnL.setEnabled(bon);
	}
	
	/**
	 * Same rules as enableLeftButton, applied to the right side's text or image button.
	 */
	public void enableRightButton(boolean bon){
		if(null != _btnR){
			if(bon)
				_btnR.setTextColor(Color.WHITE);
			else
				_btnR.setTextColor(Color.argb(255, 169, 169, 169));
		}
		
		if(null != _btnR){
			_btnR.setEnabled(bon);
		}
		if(null != _ibtnR){
			_ibtnR.setEnabled(bon);
		}
	}
}
