/*
 * Drives the Flash screen under Robolectric on the phone that Start.phone sets up before each
 * test, mostly entering through the launcher intent as a user would. Small static helpers read
 * private state by reflection (the camera field) or the resource a drawable came from, and
 * MenuTest reuses launch, image, camera, await and message. Tests that touch the SOS worker thread
 * poll with await, which also runs what that thread posts to the main looper, so later checks on
 * images and dialogs see its effects.
 */
package com.cylavex.shahzad.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Start and exit, torch, SOS, battery level and the sound setting, on Flash. */
@RunWith(RobolectricTestRunner.class)
public class FlashTest {
	/**
	 * Used to change the features, permissions, broadcasts and preferences that the screens read.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before each test, so every test starts with flash hardware, a back camera, camera
		// permission granted and a battery at 45 of 50.
		Start.phone();
	}

	/** Opens the launcher and returns the Flash screen that it starts. */
	static Flash launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The package's launch intent resolves to Logo, which starts Flash and finishes in
		// onCreate; Start.open also idles the main looper.
		Activity logo = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(logo.isFinishing());
		// getNextStartedActivity consumes the intent that Logo recorded, so a second call here
		// would return null.
		return (Flash) Start.open(shadowOf(logo).getNextStartedActivity());
	}

	static int image(Activity activity, int id) {
		// Compares the resource id the drawable was created from, not its pixels; a view that is
		// not an ImageView throws ClassCastException.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Camera camera(Flash flash) {
		// Reads Flash's private field named camera, so renaming that field breaks these tests;
		// null means no camera was opened.
		return ReflectionHelpers.getField(flash, "camera");
	}

	static boolean torch(Camera camera) {
		// The torch counts as lit only with torch flash mode and a running preview together.
		return Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode())
				&& shadowOf(camera).isPreviewing();
	}

	/** Waits up to three seconds for a worker thread, running what it posts to the main thread. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds of 10 ms give the three seconds; idling after each sleep runs the worker's
		// posted updates before the next check.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more, so a timeout fails here instead of passing silently.
		assertTrue(condition.getAsBoolean());
	}

	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void launcherOpensFlashAndBackClosesTheApp() throws Exception {
		Flash flash = launch();
		flash.onBackPressed();
		assertTrue(flash.isFinishing());
		// Back must start Logo with EXIT and CLEAR_TOP, so the task closes through the launcher.
		Intent exit = shadowOf(flash).getNextStartedActivity();
		assertEquals(Logo.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("EXIT", false));
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Activity logo = Start.open(exit);
		assertTrue(logo.isFinishing());
		// A Logo started with EXIT finishes without opening Flash again.
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void torchButtonLightsAndPutsOutTheBackFlash() throws Exception {
		Flash flash = launch();
		View button = flash.findViewById(R.id.flashlight_button);
		button.performClick();
		Camera camera = camera(flash);
		assertTrue(torch(camera));
		assertEquals(R.drawable.flash_on, image(flash, R.id.flashlight_button));
		// Kept before the second click because flash.player may be replaced; the old player must
		// reach END, that is, be released.
		MediaPlayer click = flash.player;
		button.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).isPreviewing());
		assertEquals(R.drawable.flash_off, image(flash, R.id.flashlight_button));
	}

	@Test
	public void deviceWithoutFlashGetsTheAlert() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		Flash flash = launch();
		// Without FEATURE_CAMERA_FLASH no camera is opened.
		assertNull(camera(flash));
		assertEquals("Your device hardware does not support flashlight!", message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void declinedCameraPermissionClosesTheScreen() throws Exception {
		shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
		// An empty grant array, as when the request is cancelled, and an explicit denial must lead
		// to the same error.
		for (int[] result : new int[][] { {}, { PackageManager.PERMISSION_DENIED } }) {
			Dialog shown = ShadowDialog.getLatestDialog();
			Flash flash = launch();
			// Launching only requests the permission: no new dialog appears before the result
			// arrives.
			assertSame(shown, ShadowDialog.getLatestDialog());
			int code = shadowOf(flash).getLastRequestedPermission().requestCode;
			flash.onRequestPermissionsResult(code, new String[] { android.Manifest.permission.CAMERA }, result);
			Dialog error = ShadowDialog.getLatestDialog();
			assertEquals("You declined to allow the app to access your camera", message(error));
			// button1 is the positive button; idling runs its handler, which finishes Flash.
			error.findViewById(android.R.id.button1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(flash.isFinishing());
		}
	}

	@Test
	public void sosBlinksUntilPressedAgain() throws Exception {
		Flash flash = launch();
		View sos = flash.findViewById(R.id.sos);
		sos.performClick();
		Thread first = flash.thread;
		// TIMED_WAITING means the worker is sleeping between blinks, so SOS is really running
		// before it is toggled.
		await(() -> first.getState() == Thread.State.TIMED_WAITING);
		// The first click stops the worker and the second starts a new one in flash.thread; the
		// old thread must end while the new one runs.
		sos.performClick();
		sos.performClick();
		await(() -> !first.isAlive());
		assertTrue(flash.thread.isAlive());
		assertEquals(R.drawable.sos_on, image(flash, R.id.sos));
		Camera camera = camera(flash);
		// Seeing on, off and on again shows the torch blinks rather than lighting once.
		await(() -> torch(camera));
		await(() -> !torch(camera));
		await(() -> torch(camera));
		sos.performClick();
		assertEquals(R.drawable.sos_off, image(flash, R.id.sos));
		await(() -> !flash.thread.isAlive());
		assertFalse(torch(camera));
	}

	@Test
	public void sosFailureIsShownAndClosingTheScreenStopsSos() throws Exception {
		// Built directly, so the test holds the controller and can drive pause, stop and destroy.
		ActivityController<Flash> controller = Robolectric.buildActivity(Flash.class).setup();
		Flash flash = controller.get();
		View sos = flash.findViewById(R.id.sos);
		sos.performClick();
		await(() -> flash.thread.getState() == Thread.State.TIMED_WAITING);
		// Interrupting the sleeping worker makes it fail, and the dialog it posts has a message
		// ending with "Thread".
		flash.thread.interrupt();
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(message(error).endsWith("Thread"));

		// Two clicks bring SOS back to running with a fresh worker, as the next await confirms.
		sos.performClick();
		sos.performClick();
		Thread running = flash.thread;
		await(() -> running.getState() == Thread.State.TIMED_WAITING);
		// Destroying the screen must end the worker without a second error dialog, which
		// assertSame checks.
		controller.pause().stop().destroy();
		await(() -> !running.isAlive());
		assertSame(error, ShadowDialog.getLatestDialog());
	}

	@Test
	public void torchButtonStopsSosAndStaysLit() throws Exception {
		Flash flash = launch();
		flash.findViewById(R.id.sos).performClick();
		Camera camera = camera(flash);
		await(() -> torch(camera));
		flash.findViewById(R.id.flashlight_button).performClick();
		assertEquals(R.drawable.sos_off, image(flash, R.id.sos));
		assertEquals(R.drawable.flash_on, image(flash, R.id.flashlight_button));
		await(() -> !flash.thread.isAlive());
		// The torch button ends SOS but leaves the torch lit.
		assertTrue(torch(camera));
	}

	@Test
	public void batteryLevelIsShownInPercent() throws Exception {
		// Start.phone broadcast level 45 of scale 50, and 45 * 100 / 50 = 90.
		assertEquals("90%", ((TextView) launch().findViewById(R.id.txtBatPercentage)).getText().toString());
		// This sticky broadcast replaces the earlier one and carries no scale extra; the next
		// launch shows "-1%".
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45));
		assertEquals("-1%", ((TextView) launch().findViewById(R.id.txtBatPercentage)).getText().toString());
	}

	@Test
	public void soundSwitchIsStoredAndReadByEveryScreen() throws Exception {
		Flash flash = launch();
		flash.findViewById(R.id.audio).performClick();
		assertEquals(R.drawable.audio_off, image(flash, R.id.audio));
		// Preference file FLASH, key AUDIO_FLAG; the default passed is the opposite of the
		// expected value, so a missing key fails.
		assertFalse(app.getSharedPreferences("FLASH", 0).getBoolean("AUDIO_FLAG", true));
		// Muting sets the click player's volume to 0.
		assertEquals(0f, shadowOf(flash.player).getLeftVolume(), 0f);

		Flash again = launch();
		// A new Flash reads the stored flag when it is created.
		assertEquals(R.drawable.audio_off, image(again, R.id.audio));
		Settings settings = (Settings) Start.open(new Intent(app, Settings.class));
		// Settings, opened directly, applies the same flag to its own player when tag 0 is
		// pressed.
		settings.findViewById(android.R.id.content).findViewWithTag("0").performClick();
		assertEquals(0f, shadowOf(settings.player).getLeftVolume(), 0f);

		// Switching sound back on stores true and restores volume 1.
		again.findViewById(R.id.audio).performClick();
		assertEquals(R.drawable.audio_on, image(again, R.id.audio));
		assertTrue(app.getSharedPreferences("FLASH", 0).getBoolean("AUDIO_FLAG", false));
		assertEquals(1f, shadowOf(again.player).getLeftVolume(), 0f);
	}
}
