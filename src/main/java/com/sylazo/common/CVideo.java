/*
 * A VideoView that ignores the measure specs from its parent and always sizes itself to the full
 * default display of the COroBaduk root activity.
 */
package com.sylazo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.VideoView;

import com.sylazo.COroBaduk;

public class CVideo  extends VideoView
{

public CVideo(Context context)
{
    super(context);
}

public CVideo(Context context, AttributeSet attrs)
{
    super(context, attrs);
}

/**
 * Empty, and neither constructor calls it.
 */
public void initGUI(Context context){

	
}
@Override 
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         Display display = ((WindowManager)COroBaduk.__getRootActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
         int width = display.getWidth(); 
         int height = display.getHeight(); 
         setMeasuredDimension(width, height);
    }
}
