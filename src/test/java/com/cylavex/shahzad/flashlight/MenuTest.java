/*
 * Walks from Flash through its menu control to Settings and into each screen that Settings opens,
 * checking what each screen shows and how it returns. Buttons are found by string tags in the
 * decor view, and each new screen is opened from the intent its parent recorded, so navigation
 * runs through real intents and extras. Timed checks reuse FlashTest.await, and the compass tests
 * feed sensor events and accuracy changes straight to the listeners registered with Robolectric's
 * SensorManager shadow.
 */
package com.cylavex.shahzad.flashlight;

import static com.cylavex.shahzad.flashlight.FlashTest.await;
import static com.cylavex.shahzad.flashlight.FlashTest.image;
import static com.cylavex.shahzad.flashlight.FlashTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The menu and the screens that it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Used for the system brightness setting, the sensor service and device features.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Same phone as FlashTest; sensors are added only by tests that call sensors().
		Start.phone();
	}

	static void tap(Activity activity, String tag) {
		// Tags are strings from "0" to "6"; findViewWithTag returns null for an absent tag, so a
		// missing button fails with NullPointerException.
		activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	static Activity next(Activity activity) throws Exception {
		// Consumes the latest started intent, so call it once per navigation.
		return Start.open(shadowOf(activity).getNextStartedActivity());
	}

	/** Goes from the launcher through Flash's menu control to the Settings button with this tag. */
	static Activity menu(String tag) throws Exception {
		Flash flash = FlashTest.launch();
		// Tag 2 on Flash is the menu control that opens Settings.
		tap(flash, "2");
		Activity settings = next(flash);
		tap(settings, tag);
		return next(settings);
	}

	static void assertBackToSettings(Activity activity, String tag) {
		tap(activity, tag);
		// Leaving must finish the screen and also start Settings again.
		assertTrue(activity.isFinishing());
		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	static int color(Activity activity, int id) {
		// Works only for a plain ColorDrawable background; any other drawable throws
		// ClassCastException.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void menuControlStopsTheLightAndSettingsOpensEachScreen() throws Exception {
		Flash flash = FlashTest.launch();
		flash.findViewById(R.id.flashlight_button).performClick();
		// With the torch lit, tag 3 is pressed as well, so the menu control must stop both the
		// torch and the thread in flash.thread.
		tap(flash, "3");
		Camera camera = FlashTest.camera(flash);
		tap(flash, "2");
		// The menu control releases the camera, not just turns the flash off.
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.sos_off, image(flash, R.id.sos));
		assertEquals(R.drawable.flash_off, image(flash, R.id.flashlight_button));
		await(() -> !flash.thread.isAlive());

		Activity settings = next(flash);
		// Tags 1 to 6 map to these screens in order; Police serves tags 3 and 4, told apart only
		// by the MyData extra, and the other screens get no extra.
		Class<?>[] screens = { Screen.class, Bulb.class, Police.class, Police.class, CompassActivity.class, AboutUs.class };
		String[] lights = { null, null, "PoliceLight", "NightLight", null, null };
		for (int tag = 1; tag <= 6; tag++) {
			tap(settings, String.valueOf(tag));
			// Intents are only inspected, not opened, so settings stays the screen tapped for
			// every tag.
			Intent opened = shadowOf(settings).getNextStartedActivity();
			assertEquals(screens[tag - 1].getName(), opened.getComponent().getClassName());
			assertEquals(lights[tag - 1], opened.getStringExtra("MyData"));
		}
		// Tag 0 closes Settings.
		tap(settings, "0");
		assertTrue(settings.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void colourScreenPaintsTheTouchedColourAndSetsBrightness() throws Exception {
		// System brightness 100 becomes the seek bar's starting progress.
		android.provider.Settings.System.putInt(app.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS, 100);
		Activity screen = menu("1");
		View picker = screen.findViewById(R.id.color_picker);
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 2, picker.getHeight() / 2, 0));
		assertEquals(0xFFFF9800, color(screen, R.id.layout_one));
		// A point near the top-left corner, (2, 2), reads black.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, 2, 0));
		assertEquals(Color.BLACK, color(screen, R.id.layout_one));
		// A move outside the picker, left of it and below its bottom edge, keeps the colour black
		// instead of throwing.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -5, picker.getHeight() + 5, 0));
		assertEquals(Color.BLACK, color(screen, R.id.layout_one));

		SeekBar seekBar = screen.findViewById(R.id.seekBar2);
		assertEquals(100, seekBar.getProgress());
		seekBar.setProgress(51);
		// Progress 51 gives window brightness 0.2, which equals 51 / 255.
		assertEquals(0.2f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
		assertBackToSettings(screen, "1");
	}

	@Test
	public void bulbButtonsShowTheirBulbs() throws Exception {
		Activity bulb = menu("2");
		int[] bulbs = { R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6 };
		// Counting down from 6 to 1 means each tap must switch away from the image the previous
		// tap set.
		for (int tag = 6; tag >= 1; tag--) {
			tap(bulb, String.valueOf(tag));
			assertEquals(bulbs[tag - 1], image(bulb, R.id.bulb_image));
		}
		assertBackToSettings(bulb, "0");
	}

	@Test
	public void policeLightSwapsRedAndBlueUntilBackOrClose() throws Exception {
		Activity police = menu("3");
		// The police light forces full window brightness.
		assertEquals(1f, police.getWindow().getAttributes().screenBrightness, 0f);
		// One phase shows red on the left with black on the right, the other black on the left
		// with blue on the right; both must appear within await's three seconds.
		await(() -> color(police, R.id.layout1) == Color.RED && color(police, R.id.layout2) == Color.BLACK);
		await(() -> color(police, R.id.layout1) == Color.BLACK && color(police, R.id.layout2) == Color.BLUE);
		// Tag 1 goes back, and the swapping must stop once the screen finishes.
		tap(police, "1");
		assertTrue(police.isFinishing());
		assertSteady(police);

		// Built directly with the extra, so destroying through the controller is checked as a
		// second way to stop.
		ActivityController<Police> rotated = Robolectric.buildActivity(Police.class,
				new Intent(app, Police.class).putExtra("MyData", "PoliceLight")).setup();
		await(() -> color(rotated.get(), R.id.layout1) == Color.RED);
		rotated.pause().stop().destroy();
		assertSteady(rotated.get());
	}

	/** Checks that the panels swap no more once the swap that may be under way has landed. */
	static void assertSteady(Activity police) throws InterruptedException {
		// 300 ms lets a swap that was already posted land before the baseline colour is read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		int left = color(police, R.id.layout1);
		// Four checks 150 ms apart, 600 ms in all, with no change in the left panel.
		for (int i = 0; i < 4; i++) {
			Thread.sleep(150);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(left, color(police, R.id.layout1));
		}
	}

	@Test
	public void nightLightIsSteadyBlue() throws Exception {
		Activity night = menu("4");
		// Full brightness like the police light, but no alternation: both panels stay blue.
		assertEquals(1f, night.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals(Color.BLUE, color(night, R.id.layout1));
		assertEquals(Color.BLUE, color(night, R.id.layout2));
	}

	/** Gives the phone an accelerometer and a magnetometer, and returns them in that order. */
	Sensor[] sensors() {
		// Without this feature the compass shows an alert, as
		// compassWithoutAccelerometerAlertsAndGoesBack checks.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
		SensorManager manager = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		Sensor[] sensors = { ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD) };
		// The sensors must exist before the compass opens, so it can register listeners on them.
		for (Sensor sensor : sensors) shadowOf(manager).addSensor(sensor);
		return sensors;
	}

	String heading(Sensor[] sensors, float[] field) throws Exception {
		// Each call opens a fresh compass through the launcher, so the dial starts again from 0.
		Activity compass = menu("5");
		SensorManager manager = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		for (int i = 0; i < 100; i++) {
			// Even rounds send gravity along z to the accelerometer, so the phone lies flat; odd
			// rounds send the given field to the magnetometer.
			float[] values = i % 2 == 0 ? new float[] { 0, 0, 9.8f } : field;
			shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors[i % 2], values).build());
			// The dial starts at 0, so 270 is reached across north: each turn must take the short way.
			Animation turn = compass.findViewById(R.id.imageViewCompass).getAnimation();
			// Rounds with no turn started are skipped; only turns that exist are checked.
			if (turn == null) continue;
			// RotateAnimation keeps its angles in private fields, read here by reflection.
			float from = ReflectionHelpers.getField(turn, "mFromDegrees"), to = ReflectionHelpers.getField(turn, "mToDegrees");
			assertTrue(Math.abs(to - from) <= 180);
		}
		// At least one turn must have been started by the end.
		assertNotNull(compass.findViewById(R.id.imageViewCompass).getAnimation());
		String text = ((TextView) compass.findViewById(R.id.angle)).getText().toString();
		// Tag 2 on the compass goes back to Settings.
		assertBackToSettings(compass, "2");
		return text;
	}

	@Test
	public void compassShowsTheHeadingOfTheField() throws Exception {
		Sensor[] sensors = sensors();
		// With the phone flat, a horizontal field along y reads as heading 0 and one along x as
		// 270.
		assertEquals("Heading: 0.0 degrees", heading(sensors, new float[] { 0, 30, -40 }));
		assertEquals("Heading: 270.0 degrees", heading(sensors, new float[] { 30, 0, -40 }));
	}

	@Test
	public void accuracyButtonShowsOneDialogForTheNextMagnetometerChange() throws Exception {
		Sensor[] sensors = sensors();
		CompassActivity compass = (CompassActivity) menu("5");
		SensorManager manager = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		// Tag 1 is the accuracy button; dialogs are counted after the press, so only those caused
		// by the changes count.
		tap(compass, "1");
		int shown = ShadowDialog.getShownDialogs().size();
		// An accelerometer change, then magnetometer low, then magnetometer high.
		int[] accuracies = { SensorManager.SENSOR_STATUS_ACCURACY_HIGH, SensorManager.SENSOR_STATUS_ACCURACY_LOW, SensorManager.SENSOR_STATUS_ACCURACY_HIGH };
		Sensor[] changed = { sensors[0], sensors[1], sensors[1] };
		for (int i = 0; i < 3; i++)
			for (SensorEventListener listener : shadowOf(manager).getListeners())
				listener.onAccuracyChanged(changed[i], accuracies[i]);
		// Exactly one dialog: the accelerometer change is ignored, and the second magnetometer
		// change comes after the one the press armed.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Compass Accuracy", shadowOf(dialog).getTitle().toString());
		// The message reports the low accuracy of the first magnetometer change.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Accuracy = Low"));
		// Captured before leaving, because tag 2 must release it.
		MediaPlayer click = compass.player;
		tap(compass, "2");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
	}

	@Test
	public void compassWithoutAccelerometerAlertsAndGoesBack() throws Exception {
		// Only the accelerometer is switched off; the rest of the phone setup stays.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, false);
		Activity compass = menu("5");
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("Your device hardware does not support Compaas!", message(alert));
		// The positive button's handler runs on idle, finishing the compass and starting Settings.
		alert.findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(compass.isFinishing());
		assertEquals(Settings.class.getName(), shadowOf(compass).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheContactsAndClicks() throws Exception {
		AboutUs about = (AboutUs) menu("6");
		String text = ((TextView) about.findViewById(R.id.textView2)).getText().toString();
		assertTrue(text.contains("Pakistan ( Karachi ) Corporate Contacts - 000-00-0000001"));
		tap(about, "1");
		MediaPlayer click = about.player;
		// Tag 1 plays the click sound.
		assertTrue(click.isPlaying());
		tap(about, "2");
		// Tag 2 releases the player and closes the About screen.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
		assertTrue(about.isFinishing());
	}
}
