/*
 * Drives a full-screen torch screen that opens the back camera and switches its flash by setting
 * torch mode and starting or stopping the preview. It can instead blink the flash in an SOS
 * pattern on a background thread. The camera is obtained in onCreate or onResume once the camera
 * permission is held, and it is released in onDestroy or before going to Settings, so GetCamera
 * must succeed before either flash method touches camera or parameters. The SOS thread and the
 * click handlers share isFlashLightOn, sosOn and sequenceIndex. A sound flag stored in the FLASH
 * preferences sets the click volume, and a one-shot receiver shows the battery percentage.
 */
package com.cylavex.shahzad.flashlight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class Flash extends Activity{

	/**
	 * Tags the camera permission request so onRequestPermissionsResult can recognise its answer.
	 */
	private static final int CAMERA_PERMISSION_REQUEST_CODE = 1091978;
	TextView txtBatteryPercentage;
	private ImageView flashLightButton;
	private ImageView audioOnOffButton;

	ImageView img_sos;
	/**
	 * Mirrors whether torch mode is on; TurnFlashOn and TurnFlashOff touch the camera only when
	 * this differs from the wanted state.
	 */
	boolean isFlashLightOn = false;
	boolean FlashSupported = false;
	private Camera camera;
	private Parameters parameters;
	public MediaPlayer player = null;
	/**
	 * When false, click sounds still play but at zero volume; loaded from and saved to the FLASH
	 * preferences.
	 */
	boolean vol_on = true;
	/**
	 * Index into sequenceIntervals of the next flash-on duration; set to 0 whenever SOS is
	 * started.
	 */
	private int sequenceIndex = 0; 
	private boolean sosOn = false;
	/**
	 * True while a camera permission dialog is pending, so onResume does not ask a second time;
	 * cleared in onRequestPermissionsResult.
	 */
	private boolean askingPermission = false;

	/**
	 * Durations in milliseconds, passed to Thread.sleep by the SOS loop.
	 */
	private static int shortInterval = 400;
	private static int longInterval = 1000;
	private static int shortpauseInterval = 400;
	private static int longpauseInterval = 1000;
	private static int sequencePauseInterval = 3000;

	/**
	 * Even indexes hold flash-on times and odd indexes hold the pause after each. The 18 entries
	 * give three short, three long and three short flashes, and the last entry is the 3000 ms gap
	 * before the pattern repeats.
	 */
	int[] sequenceIntervals = { shortInterval, // S
			shortpauseInterval, shortInterval, shortpauseInterval, shortInterval,
			longpauseInterval, longInterval, // O
			longpauseInterval, longInterval, longpauseInterval, longInterval,
			longpauseInterval, shortInterval, // S
			shortpauseInterval, shortInterval, shortpauseInterval,
			shortInterval, sequencePauseInterval };
	/**
	 * The current SOS thread, replaced each time SOS starts; its catch block compares against it
	 * to tell an old thread from the newest.
	 */
	Thread thread ;

	/**
	 * Builds the UI, then gets the camera at once. On Android 6.0 and later without the camera
	 * permission, it requests the permission instead and leaves GetCamera to
	 * onRequestPermissionsResult.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.activity_flash1);
		flashLightButton = (ImageView) findViewById(R.id.flashlight_button);
		txtBatteryPercentage = (TextView) findViewById(R.id.txtBatPercentage);
		audioOnOffButton = (ImageView) findViewById(R.id.audio);
		batteryLevel();
		// The saved sound flag must be loaded before DrawAudioButton picks the icon.
		RestoreVeriables();
		DrawAudioButton();
		img_sos = (ImageView) findViewById(R.id.sos);		
		flashLightButton.setOnClickListener(new FlashOnOffListener());
		FlashSupported = isFlashSupported();

		if (FlashSupported) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
			            // Marks the request as pending so the onResume that follows onCreate does
			            // not send another.
			            askingPermission = true;
			    }else GetCamera();
			}
			else GetCamera();
			
		} else {
			showNoFlashAlert();
		}
	}
	

	/**
	 * Toggles the steady torch. If SOS is running, it is stopped first and the flash is forced
	 * off, so the same click then takes the off branch and turns the torch steadily on.
	 */
	private class FlashOnOffListener implements OnClickListener {
		@Override
		public void onClick(View v) {			
			if (FlashSupported) {
				if (sosOn == true) {
					sosOn = false;
					// The interrupt wakes the thread from sleep, so it ends in its catch block
					// instead of waiting out the current interval.
					thread.interrupt();
					sequenceIndex = 0;
					TurnFlashOff();
					img_sos.setImageResource(R.drawable.sos_off);
					isFlashLightOn = false;
				}

				if (isFlashLightOn == true) {
					flashLightButton.setImageResource(R.drawable.flash_off);
					playAudio("FLASH");
					TurnFlashOff();
				} else if (isFlashLightOn == false) {
					flashLightButton.setImageResource(R.drawable.flash_on);
					playAudio("FLASH");
					TurnFlashOn();

				}
			} else {
				showNoFlashAlert();
			}
		}

	}

	/**
	 * Needs camera and parameters from GetCamera. When the flag already says on, the camera is
	 * left alone and only the flag is kept.
	 */
	private void TurnFlashOn() {
		if (!isFlashLightOn) {
			parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
		}
		isFlashLightOn = true;
	}
 
	/**
	 * Reverse of TurnFlashOn: clears the flash mode and stops the preview only if the flag says
	 * on, then clears the flag either way.
	 */
	private void TurnFlashOff() {
		if (isFlashLightOn) {
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			camera.stopPreview();
		}

		isFlashLightOn = false;
	}

	private void showNoFlashAlert() {
		new AlertDialog.Builder(this)
				.setMessage("Your device hardware does not support flashlight!")
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Error")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Asks the package manager whether the device declares a camera flash; no camera is opened.
	 */
	private boolean isFlashSupported() {
		return getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	
	/**
	 * Stops SOS and releases the camera so other apps can open it once this activity is gone.
	 */
	@Override
	protected void onDestroy() {
		sosOn = false;
		releaseCameraAndPreview();
		super.onDestroy();

	}
	
	 /**
	  * Gets the camera again on each return to this screen, since the Settings button releases it;
	  * GetCamera does nothing while a camera is already held.
	  */
	 @Override
	 protected void onResume() {
		 if (FlashSupported) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				            // A second request while one is open would come back empty, as a denial.
				            if (!askingPermission) requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
				            askingPermission = true;
				    }else GetCamera();
				}
				else GetCamera();
			} else {
				showNoFlashAlert();
			}
		 super.onResume();
	 }
	/**
	 * Releases the camera if one is held; afterwards camera is null.
	 */
	private void releaseCameraAndPreview() {
		if (FlashSupported) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Returns the index of the first back-facing camera, or -1 when none is found; GetCamera
	 * passes the value straight to Camera.open.
	 */
	private int GetCameraID() {
		int cameraId = -1;
		// Search for the back facing camera
		// get the number of cameras
		int numberOfCameras = Camera.getNumberOfCameras();
		// for every camera check
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * The Ok button also finishes the activity, so every error shown this way closes the torch
	 * screen.
	 */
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
	
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case CAMERA_PERMISSION_REQUEST_CODE:
	            // Cleared so that a later onResume may ask for the permission again.
	            askingPermission = false;
	            // An empty grantResults counts as a denial, which leads to an error dialog that
	            // closes the screen.
	            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
	            		GetCamera();
	            }else{
	            	showError("You declined to allow the app to access your camera");
	            }
	            break;
	    }
	}

	/**
	 * Get the camera instance and open the camera.
	 */

@SuppressLint("NewApi")
private void GetCamera() {
		if (FlashSupported) {
			if (camera == null) {
				try {
										
					releaseCameraAndPreview();
					camera = Camera.open(GetCameraID());
					// The parameters object is kept and reused by every flash switch; its changes
					// reach the camera only through setParameters.
					parameters = camera.getParameters();					
					
				} catch (Throwable e) {
					// Any Throwable from opening or reading the camera ends in an error dialog
					// whose Ok closes the screen.
					showError("Failed To Get Flash Light Restart Application then it will Update");
				}
			}
		}
	}

	/**
	 * Shared click handler for views whose tag is a numeric string. Tag 1 toggles and saves the
	 * sound flag, tag 2 stops all light, releases the camera and opens Settings, and tag 3 toggles
	 * SOS. A non-numeric tag makes parseInt throw.
	 */
	public void sendMessage(View view) {
		int buttonTag = Integer.parseInt((String) view.getTag());
		switch (buttonTag) {	
		case 1:
			if (vol_on == true) {
				vol_on = false;
				audioOnOffButton.setImageResource(R.drawable.audio_off);
				// The sound plays after vol_on changes, so turning sound off plays it silently and
				// turning it on plays it aloud.
				playAudio("Button");
			} else if (vol_on == false) {
				vol_on = true;
				audioOnOffButton.setImageResource(R.drawable.audio_on);
				playAudio("Button");
			}
			// Saved at once, so the other screens, which read the same FLASH preference when they
			// start, pick up the new setting.
			Backup_Veriables();
			break;
		case 2:
			if (FlashSupported) {
				sosOn = false;
				// thread stays null until SOS has run once, hence the check.
				if (thread != null) thread.interrupt();
				TurnFlashOff();
				isFlashLightOn = false;
				flashLightButton.setImageResource(R.drawable.flash_off);
				img_sos.setImageResource(R.drawable.sos_off);
				// Released before leaving; onResume opens the camera again when this screen
				// returns.
				releaseCameraAndPreview();
			}
			playAudio("Button");
			Intent intent = new Intent(getApplicationContext(), Settings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case 3:
			if (FlashSupported) {
				// A steady torch is switched off before SOS either starts or stops.
				if (isFlashLightOn == true) {
					flashLightButton.setImageResource(R.drawable.flash_off);
					TurnFlashOff();
				}
				 playAudio("Button");
				
				// Setting sosOn to false and interrupting the SOS thread stops it, so a thread that
				// is still asleep cannot run beside the next one.
				if (sosOn == false) {
					sosOn = true;
					// Each new SOS run begins with the first short flash.
					sequenceIndex = 0;
					img_sos.setImageResource(R.drawable.sos_on);
					SOS();
				} else if (sosOn == true) {
					sosOn = false;
					thread.interrupt();
					TurnFlashOff();
					img_sos.setImageResource(R.drawable.sos_off);
				}

			}
			break;

		default:
			break;
		}}
		
	/**
	 * Runs the SOS pattern on a background thread and steps sequenceIndex two entries per loop.
	 * Example: at index 16 it sleeps 400 ms on and 3000 ms off, then the index reaches 18 and
	 * wraps to 0.
	 */
	private void SOS(){
		thread = new Thread(){
			@Override
			public void run(){
				try {
					while (sosOn) {
						TurnFlashOn();	
						// Each sleep is skipped once sosOn is false, so a stop noticed between
						// steps ends the pass without waiting out the interval.
						if (sosOn) sleep(sequenceIntervals[sequenceIndex]);	
						if (sosOn) TurnFlashOff();
						sequenceIndex++;
						if (sosOn) sleep(sequenceIntervals[sequenceIndex]);
						sequenceIndex++;
						if (sequenceIndex >= sequenceIntervals.length) sequenceIndex = 0;
						
					}
				} catch (final Throwable t) {
					// The interrupt that switches SOS off ends the thread quietly, even when SOS is
					// already on again in a newer thread. Other failures are shown on the UI thread,
					// where a dialog can be built.
					if (sosOn && thread == this) runOnUiThread(new Runnable() {
						public void run() {
							showError(t.toString() + "Thread");
						}
					});
				}	
			}
		};
		thread.start();
	}

	/**
	 * Releases the previous player before creating the next, so this screen holds one MediaPlayer
	 * at a time. Muted mode still plays, at zero volume.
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
	 * Defaults to sound on when the flag was never saved.
	 */
	public void RestoreVeriables() {
		SharedPreferences backup = getSharedPreferences("FLASH",
				MODE_PRIVATE);
		if (backup.contains("AUDIO_FLAG")) {
			vol_on = backup.getBoolean("AUDIO_FLAG", true);
		} else
			vol_on = true;
	}
	private void Backup_Veriables() {
		SharedPreferences backup = getSharedPreferences("FLASH", MODE_PRIVATE);
		SharedPreferences.Editor ed;
		ed = backup.edit();
		ed.putBoolean("AUDIO_FLAG", vol_on);
		// commit writes synchronously, so the value is stored before the click handler returns.
		ed.commit();
	}

	private void DrawAudioButton() {
		if (vol_on == true)
			audioOnOffButton.setImageResource(R.drawable.audio_on);
		else if (vol_on == false)
			audioOnOffButton.setImageResource(R.drawable.audio_off);
	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver fires on registration. It
	 * unregisters itself on that first call, which means the label shows the level once and is not
	 * updated later.
	 */
	private void batteryLevel() {
		BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				context.unregisterReceiver(this);
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = -1;
				if (rawlevel >= 0 && scale > 0) {
					// Example: level 45 with scale 50 gives 45 * 100 / 50 = 90, shown as 90%.
					// Missing extras leave level at -1, shown as -1%.
					level = (rawlevel * 100) / scale;
				}
				txtBatteryPercentage.setText(level + "%");
			}
		};
		IntentFilter batteryLevelFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelReceiver, batteryLevelFilter);

	}
	
	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		Intent intent = new Intent(Flash.this, Logo.class);
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 // The EXIT extra tells Logo to finish, which closes the app.
		 intent.putExtra("EXIT", true);
		 startActivity(intent);
		finish();
	}
}
