/*
 * Full-screen player that plays a file path directly or, when a "FileUrl" extra is present,
 * through a local stream server from DocumentLoader, whose callback supplies the URI. Every touch
 * on the video view feeds handleTouchGesture. A short tap toggles play and pause. A drag first
 * classifies itself by screen side, and later move events in that mode adjust window brightness or
 * music volume and flash a status text. savedPosition carries the playback position through
 * onPause, onResume and onPrepared. onDestroy stops the server thread through the shared
 * DocumentLoader.cache state.
 */
package raldalia.activities;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import app.core.Downloader;
import app.ui.handlers.HideVideoControlsTask;
import app.ui.handlers.HideVideoProgressTask;

import app.core2.BaseApplication;
import app.core2.SystemUtils;

import app.http.DocumentLoader;
import app.http.StreamServerState;

import ir.apgol.teachmebank.R;

public class VideoPlayer extends Activity {
	
	public String filePath;
	/**
	 * Written in onPause, read by onResume and onPrepared to seek, and reset to 0 by
	 * onBackPressed.
	 */
	public int savedPosition = 0;
	
	public DocumentLoader server;
    public VideoView videoView;
    public VideoMediaController mediaController;
    public TextView statusText;
    
    /**
     * Start coordinates are taken on ACTION_DOWN and current ones on MOVE and UP;
     * handleTouchGesture compares the two pairs.
     */
    public float touchStartX, touchStartY, touchX, touchY;
    /**
     * gestureMode 0 means the drag is not yet classified; a mode of 1 or more holds until an
     * ACTION_UP resets it.
     */
    public int screenHeight, halfScreenWidth, gestureMode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	    getActionBar().hide();
        setContentView(R.layout.fallon_activity_video_player);
        
        ((ImageView) findViewById(R.id.img_close_video)).setOnClickListener(new View.OnClickListener() {
	        
	        
	        @Override
	        public void onClick(View v) {
		        VideoPlayer.this.onBackPressed();
	        }
        });
       
        final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
		// Side zones lie 200 px either side of this centre: on a 1080 px wide screen the centre is
		// 540, brightness needs x < 340 and volume needs x > 740.
		halfScreenWidth = (displayMetrics.widthPixels / 2);
	    
        videoView = (VideoView) findViewById(R.id.videoPlayer);
        statusText = (TextView) findViewById(R.id.TxtVolumeSign);
        
        if (mediaController == null) {
            mediaController = new VideoMediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }
        
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeking before start lets playback continue from the position saved by onPause
                // after the media is prepared again.
                videoView.seekTo(savedPosition);
                videoView.start();
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    	// Re-anchoring after a size change keeps the controller placed against the
                    	// resized video view.
                    	mediaController.setAnchorView(videoView);
                    }
                });
            }
        });
        
        videoView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				final int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN)  {
					touchStartX = event.getX();
					touchStartY = event.getY();
			    	
		      	  // Touches more than 80 px from the top show the controller only if the video can
		      	  // pause, and return before any gesture handling.
		      	  if(touchStartY > 80 && mediaController != null && videoView.canPause())
		      	  { 
		      	      mediaController.show(); 
		      	      return true;
		      	  }
			    }
			    if (action == MotionEvent.ACTION_MOVE) {
				        touchX = event.getX();
				        touchY = event.getY();
				        handleTouchGesture(true);
				} else if (action == MotionEvent.ACTION_UP) {
				    	touchX = event.getX();
					    touchY = event.getY();
					    handleTouchGesture(false);
			  	}
			    // Consuming every event keeps MOVE and UP events arriving for the gesture logic.
			    return true;
		   }
	   });
        
        try {
        	// Missing extras throw here; the catch below logs the error and shows a toast instead
        	// of crashing.
        	filePath = getIntent().getExtras().getString("FilePath");
        	
        	if(getIntent().getExtras().getString("FileUrl") == null)
        	{
		        videoView.setVideoPath(filePath);
        	}
        	else {
		        String ip = SystemUtils.getLocalIpAddress();
		        
		        // Falls back to loopback when no local address is found, so the stream server
		        // still gets a host.
		        if (ip == null) ip = "127.0.0.1";
		        // Playback starts only after onLoaded sets the URI and the prepared listener runs.
		        server = DocumentLoader.load(this,filePath, Downloader.activeTask,
		                ip, new DocumentLoader.LoadCallback() {

			                @Override
			                public void onLoaded(String url) {
				                videoView.setVideoURI(Uri.parse(url));

			                }
		                });
        	}
        }catch(Exception ex) {
        	Log.e("x4.c", "Unable to open video.", ex);
        	BaseApplication.showToastMessage("Unable to play video");
        }
        
        videoView.requestFocus();
    }
    
    @Override
	public final void onDestroy() {
	   if(server != null)
	   {
		   // stop the local stream server
		   StreamServerState state = DocumentLoader.cache;
		   // Clearing running and interrupting the thread both signal the server loop to end.
		   state.running = false;
		   if(state.serverThread == null) Log.e("x4.c", "Server was stopped without being started.");
		   else
		   {
			   Log.e("x4.c", "Stopping server.");
			   state.serverThread.interrupt();
		   }
	   }
	   super.onDestroy();
	}
    
    @Override
    public final void onBackPressed() {
        // While playing, the first back press only pauses; a second press, with the video no
        // longer playing, finishes the activity.
        savedPosition = 0;

        if (videoView != null && videoView.isPlaying())
        {
            videoView.pause();
            BaseApplication.showToastMessage("Press again to Close Player");
        }
        else finish();
    }

    @Override
    public final void onPause() {
        savedPosition = videoView.getCurrentPosition();
        super.onPause();       
    }

    @Override
    public final void onResume() {
        videoView.seekTo(savedPosition);
        super.onResume();
    }
    
    // gestureMode: 1 = brightness (left side), 2 = horizontal swipe, 3 = volume (right side)
    public final void handleTouchGesture(boolean moving)
     {
    	// The Handler binds to the calling thread's looper, which is the UI thread for touch
    	// events, so the delayed hides run there.
    	Handler handler = new Handler();
    	float touchDelta = 10;
    	
        // A release within 10 px of the start on both axes counts as a tap; the status text is
        // hidden again after 700 ms.
        if(!moving && Math.abs(touchStartY - touchY) <= touchDelta && Math.abs(touchStartX - touchX) <= touchDelta)
        {
          if(videoView.isPlaying()) {  videoView.pause(); statusText.setText("Paused"); }
          else { videoView.start(); statusText.setText("Playing"); }
          
          statusText.setVisibility(View.VISIBLE);
          handler.postDelayed(new Runnable() { public void run() { statusText.setVisibility(View.INVISIBLE);} }, 700);
        }
        
        if (gestureMode >= 1)
        {
        	if(gestureMode == 1)
        	{
      	       final WindowManager.LayoutParams lp = getWindow().getAttributes();
      	       // Brightness is computed from a 0.5 base, not the current value. With screenHeight
      	       // 1920, a 455 px upward drag gives 455/1820 = 0.25, so brightness is 0.75. Drags
      	       // under 10% of (screenHeight - 100) leave it at 0.5.
      	       float newBrightness = 0.5f;
      	       
      	       if(touchStartY >= touchY)
      	       { 
	      	       float touchDistance = touchStartY - touchY;
				   touchDelta = (touchDistance * 1.0f) / (screenHeight - 100);
				   if (touchDelta >= 0.1) newBrightness += touchDelta;
      	       }
      	       else
      	       {
	      	       float touchDistance = touchY - touchStartY;
				   touchDelta = (touchDistance * 1.0f) / (screenHeight - 100);
				   if (touchDelta >= 0.1) newBrightness -= touchDelta;
      	       }
      	       
      	       if(newBrightness >= 1.0f) newBrightness = 1.0f;
      		   if(newBrightness <= 0.0f) newBrightness = 0.0f;
      		   
      	       // The window is only updated when the value differs, which avoids repeated
      	       // setAttributes calls on every move event.
      	       if(newBrightness != lp.screenBrightness)
      	       {
      	    	  lp.screenBrightness = newBrightness;
      	          getWindow().setAttributes(lp);
	              statusText.setText("Brightness : " + (int)(newBrightness * 100));
	              statusText.setVisibility(View.VISIBLE);
	              handler.postDelayed(new HideVideoControlsTask(this), 700);
      	       }      	                                 
        	}
        	else if(gestureMode == 3)
	        {
	        	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        	int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        	int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        	// Volume is also set from the midpoint with integer math. With maxVolume 15 the
	        	// base is 7, and a 600 px upward drag on a 1920 px screen adds 600*15/1770 = 5,
	        	// giving 12.
	        	int initialVolume = maxVolume / 2;
	        	int newVolume = initialVolume;
	
	        	if(touchStartY >= touchY)
	        	{ 
	        		int touchDistance = (int)Math.abs(touchStartY - touchY);
	        		newVolume = initialVolume + (touchDistance * maxVolume) / (screenHeight - 150);
	        	}
	        	else
	        	{
	        		int touchDistance = (int)Math.abs(touchStartY - touchY);
		        	newVolume = initialVolume - (touchDistance * maxVolume) / (screenHeight - 150);
	        	}
	        	
	        	if(newVolume >= maxVolume) newVolume = maxVolume;
	        	if(newVolume <= 0) newVolume = 0;
	        	
	        	if(newVolume != currentVolume)
	        	{
		        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
		        	statusText.setText("Volume : " + newVolume);
		        	statusText.setVisibility(View.VISIBLE);
		        	handler.postDelayed(new HideVideoProgressTask(this), 700);
	        	}
	        }
        	
        	// The mode ends only on release, so every move event of one drag keeps adjusting the
        	// same setting.
        	if(!moving) gestureMode = 0;
        }
        else
        {
           // A drag joins a side mode when horizontal drift stays within 30 px and both start and
           // current x lie more than 200 px on the same side of centre.
           touchDelta = 30;
	       if (Math.abs(touchX - touchStartX) <= touchDelta)
	       {
	      	   if (touchStartX > halfScreenWidth + 200 && touchX > halfScreenWidth + 200) gestureMode = 3;
	      	   else if (touchStartX < halfScreenWidth - 200 && touchX < halfScreenWidth - 200) gestureMode = 1;
	       }
	
	       if (Math.abs(touchY - touchStartY) <= touchDelta)
	       {
	      	   // A mostly horizontal move of 50 px or more sets mode 2 and overrides a side mode.
	      	   // Mode 2 matches neither adjustment branch, so it only blocks reclassification
	      	   // until release.
	      	   if (Math.abs(touchX - touchStartX) >= 50) gestureMode = 2;
	       }
	       
	       // Recursing once classified applies the new mode to the same event.
	       if(gestureMode >= 1) handleTouchGesture(moving);
        }
     }
    
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= 4.4 && hasFocus) {
        	 // Reapplying these flags on every focus gain hides the navigation and status bars
        	 // again after dialogs or system overlays.
        	 getWindow().getDecorView().setSystemUiVisibility(
        			    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        			    // hide nav bar
        			    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
        			    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        			    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        			    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * A plain subclass that adds nothing to MediaController.
     */
    public final class VideoMediaController extends MediaController {

        public VideoMediaController(Context context) {
            super(context);
        }
    }
}
