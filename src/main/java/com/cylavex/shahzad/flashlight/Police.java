/*
 * Shows a full-screen light panel at full brightness, with its mode taken from the MyData extra.
 * NightLight paints both panels blue once. PoliceLight starts a background thread that swaps the
 * panels between red and blue every 200 ms, posting each change to the UI thread and looping while
 * LightsONFlag is true. onBackPressed and onDestroy clear that flag to stop the thread.
 */
package com.cylavex.shahzad.flashlight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class Police extends Activity {
	public MediaPlayer player = null;
	boolean vol_on = true;
	/**
	 * Which colour the next flashing step shows; it is read and flipped only on the UI thread.
	 */
	boolean Red = true;
	LinearLayout Layout1, Layout2;
	/**
	 * Checked after each step of the flashing thread; once it is false, the loop ends after at
	 * most one more colour change.
	 */
	boolean LightsONFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on and forces full brightness for this window only.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.activity_tr_ni);
		RestoreVeriables();
		Layout1=(LinearLayout) findViewById(R.id.layout1);
		Layout2=(LinearLayout) findViewById(R.id.layout2);
		Bundle extras=getIntent().getExtras();		
		
		   // Stays empty when there are no extras, so such a launch shows neither mode.
		   String Data="";
		      if(extras !=null)
		      {
		         Data= extras.getString("MyData");
		      }
		      if(Data.equals("NightLight")){
		    	  Layout1.setBackgroundColor(Color.BLUE);
		    	  Layout2.setBackgroundColor(Color.BLUE);
		     }
		      else if(Data.equals("PoliceLight")){
		    	  // 200 ms between colour swaps.
		    	  startFlashing(200);
		    }
	}
	@Override
	protected void onDestroy() {
		// Stops the flashing thread when the screen goes, for example on rotation.
		LightsONFlag = false;
		super.onDestroy();
	}
	public void sendMessage(View view) {
		int buttonTag = Integer.parseInt((String) view.getTag());
		switch (buttonTag) {
		case 1:
			onBackPressed();
			break;
       	default:
			break;
		}
	}

	@Override
	public void onBackPressed(){
		// Cleared before leaving so the flashing thread stops.
		LightsONFlag = false;
		playAudio("Button");
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	 /**
	  * Releases the old player before creating and starting the next; a muted setting plays at
	  * zero volume.
	  */
	 private void playAudio(String Buttons){		 
    	 if(player != null) player.release();
    	 if(Buttons == "FLASH")
    		 player=MediaPlayer.create(this, R.raw.switch_on_off);  
    	 else if(Buttons == "Button")
    		 player=MediaPlayer.create(this, R.raw.press_buttons);   
    	      
    	    if(vol_on == true){
    	    	player.setVolume(1.0f, 1.0f);  
    	    }
    	    else{
    	    	player.setVolume(0.0f, 0.0f);
    	    }
		    player.start();  
	 }
	 /**
	  * Reads the sound flag saved by the torch screen, defaulting to on.
	  */
	 public void RestoreVeriables(){
		 SharedPreferences backup=getSharedPreferences("FLASH", MODE_PRIVATE);
			if(backup.contains("AUDIO_FLAG")){
				vol_on = backup.getBoolean("AUDIO_FLAG",true);}
			else vol_on = true;		
	 }
	 
	    private void startFlashing(int delay) {
	        // Alternate the two panels between red and blue until the lights are switched off

	        Thread flashingThread = new Thread() {
	            @Override
	            public void run() {
	                try {
	                    // The sleep comes first, so the first colour appears 200 ms after the
	                    // start; an interrupt during the sleep lands in the catch and ends the
	                    // thread.
	                    do {
	                        sleep(delay);
	                        runOnUiThread(new Runnable(){

	                        	@Override
	                        	 public void run() {	                         		
	                       		 if(Red == true){
	                       			 Layout1.setBackgroundColor(Color.RED);
	           	                   	 Layout2.setBackgroundColor(Color.BLACK);
	           	                   	 Red = false;}
	                       		 else {
	                       			Layout1.setBackgroundColor(Color.BLACK);
	           	                    Layout2.setBackgroundColor(Color.BLUE);   
	           	                   	 Red = true;}   	                       	
	                         }});
	                    } while (LightsONFlag);
	                } catch (Exception ex) {
	                    ex.printStackTrace();
	                }
	            }
	        };
	        flashingThread.start();
	    }
	 
}
