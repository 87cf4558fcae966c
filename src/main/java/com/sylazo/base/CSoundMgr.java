/*
 * Preloads ten MediaPlayer objects from raw resources and plays them by index. loadSoundRes picks
 * one of two sound sets from the device mode and stores the players in _map under the keys "0" to
 * "9". play posts playPost with a 150 ms delay, and playPost starts the player only when the sound
 * and ring-mode settings allow it. close releases every player and empties the map, so the next
 * loadSoundRes builds the set again. One shared instance comes from getInstance, which also
 * fetches the AudioManager.
 */
package com.sylazo.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sylazo.COroBaduk;
import com.sylazo.R;
import com.sylazo.setting.CSetting;

import java.util.HashMap;

public class CSoundMgr
{
	/**
	 * Set only when getInstance first creates the instance while a root activity exists. The
	 * constructor nulls it, and later getInstance calls never fill it in.
	 */
	public static AudioManager _audioManager = null;
	
	static CSoundMgr  _inst = null;
	
	 public static int MAX_SOUND = 10;
	
	 /**
	  * Keys are the decimal strings of the sound index, matching the lookups in close and
	  * playPost.
	  */
	 public HashMap<String, Object> _map = new HashMap<String, Object>();
	 
	 MediaPlayer  _MediaPlayer = null;
	
	public CSoundMgr(){
		_audioManager = null;
	}
	
	public static CSoundMgr getInstance() 
	{
		if( _inst == null )
		{
			_inst = new CSoundMgr();
			
			if( COroBaduk.__getRootActivity() != null )
			{
				_audioManager = (AudioManager)COroBaduk.__getRootActivity().getSystemService(Context.AUDIO_SERVICE);
			}
		}
		return _inst;
	}
	
	public void loadSoundRes()
	{
		// An empty map is the "not loaded" marker, so repeated calls do nothing until close clears
		// it.
		if(_map.size() <= 0) //초기에한번만
		{
			MediaPlayer.OnSeekCompleteListener sc = new MediaPlayer.OnSeekCompleteListener(){
				@Override 
	    		public void onSeekComplete(MediaPlayer mp) 
				{ 
				}                 
	    	};
	    	
	    	MediaPlayer.OnCompletionListener  cp = new MediaPlayer.OnCompletionListener(){
	    		@Override 
	    		public void onCompletion(MediaPlayer mp) 
				{ 
				}                 
	    	};
	    	
	    	// Index 0 is the stone sound and 1 to 9 map to tl1 to tl9, so play's rid must be 0 to
	    	// 9.
	    	for(int i=0; i<MAX_SOUND; i++)
	    	{
	    		int _res = 0;
	    		
	    		// The two Korean Oro TV modes use the _o sound set; all others use the plain set.
	    		if( CMyInfo._modeDev == CMyInfo.MODE_TV_KR_ORO || CMyInfo._modeDev == CMyInfo.MODE_TV_KR_ORO_LGUPLUS) 
	    		{
					switch(i)
		    		{
		    			case 0: _res = R.raw.stone_o; break;
		    			case 1: _res = R.raw.tl1_o; break;
		    			case 2: _res = R.raw.tl2_o; break;
		    			case 3: _res = R.raw.tl3_o; break;
		    			case 4: _res = R.raw.tl4_o; break;
		    			case 5: _res = R.raw.tl5_o; break;
		    			case 6: _res = R.raw.tl6_o; break;
		    			case 7: _res = R.raw.tl7_o; break;
		    			case 8: _res = R.raw.tl8_o; break;
		    			case 9: _res = R.raw.tl9_o; break;
		    			default: return;
		    		}
				}
				else
				{
					switch(i)
		    		{
						case 0: _res = R.raw.stone;  break;
		    			case 1: _res = R.raw.tl1;  break;
		    			case 2: _res = R.raw.tl2;  break;
		    			case 3: _res = R.raw.tl3;  break;
		    			case 4: _res = R.raw.tl4;  break;
		    			case 5: _res = R.raw.tl5;  break;
		    			case 6: _res = R.raw.tl6;  break;
		    			case 7: _res = R.raw.tl7;  break;
		    			case 8: _res = R.raw.tl8;  break;
		    			case 9: _res = R.raw.tl9;  break;
		    			default: return;
		    		}
				}
	    		
	    		MediaPlayer mediaPlayer =
	    				  MediaPlayer.create(COroBaduk.__getRootActivity().getBaseContext(), _res);
	    		mediaPlayer.setOnSeekCompleteListener(sc);
	    		mediaPlayer.setOnCompletionListener(cp); 

	    		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	    			@Override
	    			public void onPrepared(MediaPlayer mp) 
	    			{
					}
		        });
	    		
	    		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener(){
	    			@Override 
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
					{                 
	    			}
	    		});
	    		
	    		// Each sound plays once per start; looping would keep isPlaying true and block
	    		// later plays of the same index.
	    		mediaPlayer.setLooping(false);      
	    		
	    		_map.put(""+i, mediaPlayer);
	    	}
		}
	}
	
	public void close()
	{  
	   	// Looks up by the same "0" to "9" keys; missing entries are skipped.
	   	for(int i=0; i< MAX_SOUND; i++)
	    {
			MediaPlayer md = (MediaPlayer) _map.get(""+i);
			if( md != null) md.release();
	    }
	   	
	   	_map.clear();
	}
	
	public void play(int rid)   //0-9
	{
		// Each delayed runnable plays its own id, so two calls within 150 ms play both sounds.
		COroBaduk.__gHandler.postDelayed( new Runnable(){
			public void run() { 
				playPost(rid);
			}
		}, 150 );
	}
	
	public void  playPost(int rid)   //0-9
	{
		// An rid outside 0 to 9 finds no player, and no sound plays.
		_MediaPlayer =  (MediaPlayer) _map.get(""+rid);
		if( CSetting.isSound() && CSetting.isRingMode() && _MediaPlayer!=null)
		{
			// A sound that is still playing is not restarted, so a repeat request during playback
			// is dropped.
			if( _MediaPlayer.isPlaying() == false )
				_MediaPlayer.start();
		}
	}
}
