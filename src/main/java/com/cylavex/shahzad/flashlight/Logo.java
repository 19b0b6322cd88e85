package com.cylavex.shahzad.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: shows the logo and opens Flash. Started again with the EXIT extra (Flash's back
 * button), it finishes at once so the app closes.
 */
public class Logo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before any layout or start, so an EXIT relaunch neither draws the logo nor opens
		// Flash a second time.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.activity_logo);
		startActivity(new Intent(Logo.this, Flash.class));
		finish();
	}
}
