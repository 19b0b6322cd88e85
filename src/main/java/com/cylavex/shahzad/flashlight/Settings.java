/*
 * A menu screen in which each button's numeric tag picks a screen to start: Screen, Bulb, Police
 * in PoliceLight or NightLight mode via the MyData extra, CompassActivity or AboutUs. Tag 0 goes
 * back. Every launch and the back action play a click sound at the volume set by the FLASH sound
 * flag, which is read in onCreate.
 */
package com.cylavex.shahzad.flashlight;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Settings extends Activity {
	public MediaPlayer player = null;
	boolean vol_on = true;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.activity_settings);
		RestoreVeriables();
	}
	private void showError(String e) {
		new AlertDialog.Builder(this).setMessage(e)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Error")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();										
					}
				}).show();
	}

	/**
	 * Tags must be numeric strings. Each launch uses CLEAR_TOP, so if the target is already in the
	 * task it comes forward and the activities above it are cleared.
	 */
	public void sendMessage(View view) {
		int buttonTag = Integer.parseInt((String) view.getTag());
		switch (buttonTag) {
		case 0:
			onBackPressed();
			break;
		case 1:
			intent = new Intent(getApplicationContext(), Screen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			playAudio("Button");
			break;

		case 2:
			intent = new Intent(getApplicationContext(), Bulb.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			playAudio("Button");
			break;
		// The braces give each case its own scope, so cases 3 and 4 can both declare a local named
		// bundle.
		case 3:
			{
				intent = new Intent(getApplicationContext(), Police.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      //Create the bundle
			      Bundle bundle = new Bundle();

			      //Add the light mode to the bundle
			      bundle.putString("MyData", "PoliceLight");

			      //Add the bundle to the intent
			      intent.putExtras(bundle);
				startActivity(intent);
				playAudio("Button");
			}
			break;
		case 4:
			{
				intent = new Intent(getApplicationContext(), Police.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      Bundle bundle = new Bundle();

			      //Add the light mode to the bundle
			      bundle.putString("MyData", "NightLight");

			      //Add the bundle to the intent
			      intent.putExtras(bundle);
				startActivity(intent);
				playAudio("Button");
			}
			break;
		case 5:
			intent = new Intent(getApplicationContext(), CompassActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			playAudio("Button");

			break;
		case 6:
			intent = new Intent(getApplicationContext(), AboutUs.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			playAudio("Button");
			break;

		default:
			break;
		}
	}

	/**
	 * Releases the previous player before creating the next; when muted, the sound plays at zero
	 * volume.
	 */
	private void playAudio(String Buttons) {
		if (player != null) player.release();
		if (Buttons == "FLASH")
			player = MediaPlayer.create(this, R.raw.switch_on_off);
		else if (Buttons == "Button")
			player = MediaPlayer.create(this, R.raw.press_buttons);

		if (vol_on == true) {
			player.setVolume(1.0f, 1.0f);
		} else {
			player.setVolume(0.0f, 0.0f);
		}
		player.start();
	}

	/**
	 * Reads the sound flag that the torch screen saves, defaulting to on.
	 */
	public void RestoreVeriables() {
		SharedPreferences backup = getSharedPreferences("FLASH",
				MODE_PRIVATE);
		if (backup.contains("AUDIO_FLAG")) {
			vol_on = backup.getBoolean("AUDIO_FLAG", true);
		} else
			vol_on = true;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The sound starts before the activity finishes, and the player is not released here.
		playAudio("Button");
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
