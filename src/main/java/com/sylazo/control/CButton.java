/*
 * A button that stretches a decoded image over its full size as background and then draws its
 * normal text on top.
 */
package com.sylazo.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;

// 배경의 이미지를 스케일링하여 리사이징 한다.
public class CButton extends Button {
	
	// 멤버
	Bitmap			_defaultImg			= null;
	Bitmap			_antdefaultImg	= null;
	Paint			_asdImg				= null;
	
	PaintFlagsDrawFilter _filter	= null;
	
	// 메소드
	public CButton(Context context){
		super(context);
		initGUI(context);
	}
	public CButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI(context);
	}
	void initGUI(Context context){

		// Anti-aliasing and bitmap filtering smooth the image when onDraw stretches it to the
		// button's size.
		_filter = new PaintFlagsDrawFilter( 0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG );
	}
	public void setDefaultImg(int rid){
		InputStream is = getResources().openRawResource(rid);
		// If the resource cannot be decoded, decodeStream returns null and the scaling step below
		// throws.
		_defaultImg = BitmapFactory.decodeStream(is);
		try { is.close(); } catch (IOException e) {}
		_antdefaultImg = Bitmap.createScaledBitmap(_defaultImg, _defaultImg.getWidth(), _defaultImg.getHeight(), true);
	}
	protected void onDraw(Canvas canvas) {
		// Until setDefaultImg succeeds nothing extra is drawn and the button paints as a plain
		// Button.
		if(_defaultImg!=null){
			canvas.setDrawFilter(_filter);
			RectF dst=new RectF();
			dst.left=0;
			dst.top=0;
			//배경이미지를 버튼의 사이즈로 조정
			dst.right=super.getWidth();
			dst.bottom=super.getHeight();
			// A null source rectangle takes the whole bitmap, mapped onto the view bounds.
			canvas.drawBitmap(_antdefaultImg, null, dst, null);
		}
		super.onDraw(canvas);
	}
}
