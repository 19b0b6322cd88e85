package com.cylavex.shahzad.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app the way the launcher does, with Robolectric as the phone: run it with
 * {@code mvn -B -q test -Dtest=Start}. It prints the screen that stays up and saves a picture of
 * it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Sets the device up as a phone has it: a back camera with flash, CAMERA granted, sound, a battery. */
	static void phone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is registered as back-facing so Flash finds a camera to open.
		ShadowCamera.addCameraInfo(0, back);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Every source the players load gets media info; ShadowMediaPlayer fails on sources it has
		// none for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Sticky, so a later read of the battery state still gets it: level 45 of scale 50 shows
		// 90%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 50));
	}

	/** Builds and sets up the activity that the intent names. */
	static Activity open(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component; its class is loaded by that name.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs what the activity posted while being set up, such as Logo's start of Flash.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void start() throws Exception {
		phone();
		Application app = RuntimeEnvironment.getApplication();
		Activity logo = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity screen = open(shadowOf(logo).getNextStartedActivity());
		System.out.println("Screen up: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		// Native graphics make draw() fill real pixels; the decor view has its size after setup.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
