/*
 * Lets the user pick a screen colour by touching a colour-picker image, and set this window's
 * brightness with a slider. Each touch samples the pixel under the finger from the image view's
 * drawing cache and paints layout_one with it. The slider maps 0..255 to the window's 0.0..1.0
 * brightness override and starts from the system brightness setting. Back returns to Settings with
 * a click sound, muted or not according to the stored FLASH flag.
 */
package com.cylavex.shahzad.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

public class Screen extends Activity {
	SeekBar seekBar;
	ImageView imageview;
	Bitmap bitmap;
	private Context mContext;
	private ContentResolver cResolver;
	private Window window;
	public MediaPlayer player = null;
	boolean vol_on = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		setContentView(R.layout.activity_screen);
        RestoreVeriables();
		imageview = (ImageView) findViewById(R.id.color_picker);
		// The drawing cache supplies the bitmap that the touch handler samples pixels from.
		imageview.setDrawingCacheEnabled(true);
		imageview.buildDrawingCache(true);
		imageview.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					// Fetched on every event, so it reflects the view as it is currently drawn.
					bitmap = imageview.getDrawingCache();
					// ACTION_MOVE can report points outside the view, where the bitmap has no pixel,
					// so the panel keeps its colour there.
					int x = (int) event.getX(), y = (int) event.getY();
					if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) return true;
					int pixel = bitmap.getPixel(x, y);
					// Splitting the pixel and rebuilding it with Color.rgb drops the alpha, so a
					// translucent pixel still paints an opaque colour.
					int r = Color.red(pixel);
					int g = Color.green(pixel);
					int b = Color.blue(pixel);
					
					LinearLayout lLayout = (LinearLayout) Screen.this.findViewById(R.id.layout_one);
					lLayout.setBackgroundColor(Color.rgb(r, g, b));
					
				}
				// Returning true keeps the gesture, so ACTION_MOVE events keep arriving after
				// ACTION_DOWN.
				return true;
			}
		});
		// Getting the value of screen brightnes
		mContext = this.getApplicationContext();
		seekBar = (SeekBar) findViewById(R.id.seekBar2);
		// 255 matches the scale of the system brightness setting read below, so the thumb starts
		// at the current level.
		seekBar.setMax(255);
		int brightness = getScreenBrightness();
		// Set before the listener is attached, so this starting value does not change the window
		// brightness.
		seekBar.setProgress(brightness);
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			float BackLightValue;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				// Apply the change
				BackLightValue = ((float) progresValue / 255);
				try {
					WindowManager.LayoutParams layoutParams = Screen.this
							.getWindow().getAttributes();
					layoutParams.screenBrightness = BackLightValue;
					Screen.this.getWindow().setAttributes(layoutParams);
				} catch (Exception e) {
					// A failure is shown in a cancelable dialog and the screen stays open.
					ShowMessage("Error", e.toString());
				}
			}
		});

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
	public void ShowMessage(String Title, String Message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setTitle(Title);
		alertDialog.setMessage(Message);
		alertDialog.show();
	}

	/**
	 * Reads the system brightness setting, or 0 when the setting is absent.
	 */
	protected int getScreenBrightness() {
		return android.provider.Settings.System.getInt(
				mContext.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);

	}	
	 public void RestoreVeriables(){
		 SharedPreferences backup=getSharedPreferences("FLASH", MODE_PRIVATE);
			if(backup.contains("AUDIO_FLAG")){
				vol_on = backup.getBoolean("AUDIO_FLAG",true);}
			else vol_on = true;		
	 }
	 
	@Override
	public void onBackPressed(){
		// Starts Settings with CLEAR_TOP, so an existing Settings comes forward with the
		// activities above it removed, and then this screen finishes.
		Intent intent = new Intent(getApplicationContext(), Settings.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		playAudio("Button");
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

}
