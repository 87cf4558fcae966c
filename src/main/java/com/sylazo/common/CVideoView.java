/*
 * An activity that inflates the cvideoview layout and reads a URL from the "V_URL" intent extra.
 * When that URL is non-empty, it plays it in the CVideo view with a MediaController attached. Its
 * SurfaceHolder callbacks do nothing.
 */
package com.sylazo.common;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.sylazo.CBaseActivity;
import com.sylazo.R;

public class CVideoView extends CBaseActivity  implements SurfaceHolder.Callback
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cvideoview);

        CVideo videoView = (CVideo) findViewById(R.id.video);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the playback controls over the video view.
        mediaController.setAnchorView(videoView);

        String vurl = getIntent().getStringExtra("V_URL");
        
        // An empty extra leaves the view idle, with no controller and no source.
        if(vurl.length() > 0){
	        Uri video = Uri.parse(vurl);
	        videoView.setMediaController(mediaController);
	        videoView.setVideoURI(video);
	        videoView.requestFocus();
	        videoView.start(); 
        }
        
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }
}
