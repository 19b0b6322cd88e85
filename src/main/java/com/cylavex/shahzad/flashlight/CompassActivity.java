/*
 * Turns a compass dial image toward magnetic north and prints the heading, using accelerometer and
 * magnetometer readings smoothed by a low-pass filter. onCreate checks only for an accelerometer.
 * Without one it shows an error dialog and never looks up the views or the sensor manager, which
 * is why each sensor call elsewhere sits behind hasAccelerometer. Listeners are registered in
 * onResume and dropped in onPause and on back. Tag 1 re-registers both sensors and arms
 * button_click so that the next magnetometer accuracy report opens a dialog; tag 2 returns to the
 * settings screen.
 */
package com.cylavex.shahzad.flashlight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class CompassActivity extends AppCompatActivity implements SensorEventListener {


    private  SensorManager mSensorManager;   // sensor manager


    private TextView compassAngle;
    private ImageView imageView;

    /**
     * Both arrays start at zero and are filled by the filter in onSensorChanged. With alpha 0.97,
     * a steady reading is about half reached after 23 events and about 95 percent reached after
     * 100.
     */
    private float[] mGravity = new float[3];    // latest accelerometer values
    private float[] mGeomagnetic = new float[3]; // latest geomagnetic values

    /**
     * azimuth is the newest heading in degrees, from 0 up to 360. currentAzimuth is the angle the
     * dial was last turned to; it may sit a full turn outside that range so that the next
     * animation takes the short way.
     */
    private float azimuth = 0f;
    private float currentAzimuth = 0f;

    public MediaPlayer player = null;
    boolean  vol_on = true ;
    /**
     * Set by the accuracy button and cleared after the next magnetometer accuracy report.
     */
    boolean  button_click = false ;
    /**
     * Set once in onCreate; when it is false, mSensorManager and both views stay null.
     */
    boolean  hasAccelerometer ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.activity_compass);


        RestoreVeriables();


        hasAccelerometer = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);

        if (!hasAccelerometer) {
            // report error to the user
            showNoCompaasAlert();

        } else {


            compassAngle = (TextView) findViewById(R.id.angle);
            imageView = (ImageView) findViewById(R.id.imageViewCompass);

            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }


    }

    @Override
    protected void onResume() {

        // Registration happens on each resume and pairs with the unregister in onPause, so the
        // sensors report only while this screen is in front.
        if(hasAccelerometer == true)
        {
            GetDefaultSensor();
        }

        super.onResume();
    }

    protected void onPause() {
        super.onPause();

        // unregister listener
        if(hasAccelerometer == true)
        { mSensorManager.unregisterListener(this); }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        // only report once, after the accuracy button was pressed
        if(button_click == true)
        {

                // Only magnetometer accuracy changes produce a dialog, as the compass rests on
                // them; accelerometer changes are ignored.
                if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                    // Accuracy values outside these four open no dialog, yet the flag below is
                    // still cleared.
                    switch (accuracy) {
                        case SensorManager.SENSOR_STATUS_UNRELIABLE:  ShowMessage("Compass Accuracy","Accuracy = Unreliable" ); break ;
                        case SensorManager.SENSOR_STATUS_ACCURACY_HIGH: ShowMessage("Compass Accuracy","Accuracy = High" ); break ;
                        case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM: ShowMessage("Compass Accuracy","Accuracy = Medium" ); break ;
                        case SensorManager.SENSOR_STATUS_ACCURACY_LOW: ShowMessage("Compass Accuracy","Accuracy = Low" ); break ;
                    }

                // Cleared after the first magnetometer report, so later changes stay silent until
                // the button is pressed again.
                button_click = false ;

                }

        }



    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // low-pass filter factor for smoothing sensor values
        final float alpha = 0.97f;

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                // Each axis moves 3 percent of the way toward the new reading: from 0, a reading
                // of 40 gives 0.97*0 + 0.03*40 = 1.2.
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0];
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1];
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2];

            }

            else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];

            }

            else {
                // Events from other sensor types return before any recomputation.
                return;
            }

            float R[] = new float[9];
            float I[] = new float[9];

            // getRotationMatrix returns false when the two vectors cannot form a frame, for
            // example in free fall, and then the dial and the text keep their last values.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // orientation[0] is the azimuth in radians from -pi to pi, so this line gives -180
                // to 180. The next line maps -90 to 270 and leaves 90 as 90.
                azimuth = (float) Math.toDegrees(orientation[0]); // orientation
                azimuth = (azimuth + 360) % 360;

                // Across north (say 350 to 10) the start is moved by a full turn, so the dial
                // takes the short way round.
                if (azimuth - currentAzimuth > 180) currentAzimuth += 360;
                else if (currentAzimuth - azimuth > 180) currentAzimuth -= 360;
                // The angles are negated so the dial turns against the device's heading and its
                // north mark stays on north. Going from 350 to 10, currentAzimuth becomes -10 and
                // the dial turns from 10 to -10, a 20-degree sweep.
                Animation anim = new RotateAnimation(-currentAzimuth, -azimuth,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                currentAzimuth = azimuth;

                anim.setDuration(500);
                anim.setRepeatCount(0);
                // fillAfter holds the end angle once the 500 ms animation ends; each new event
                // starts a fresh animation from currentAzimuth.
                anim.setFillAfter(true);

                imageView.startAnimation(anim);
                // Math.round gives an int that Float.toString widens to a float, so a heading of
                // 269.6 shows as "Heading: 270.0 degrees".
                compassAngle.setText("Heading: " + Float.toString(Math.round(azimuth)) + " degrees");

            }


    }

    public void sendMessage(View view) {


        // The tag must be a String holding a whole number. Tag 1 arms the accuracy dialog, tag 2
        // goes back, and other numbers do nothing.
        switch(Integer.parseInt((String) view.getTag())) {

            case 1:

                button_click = true ;

                if(hasAccelerometer == true) {

                    // Dropping all registrations first means the fresh pair below does not stack
                    // on top of the ones made in onResume.
                    mSensorManager.unregisterListener(this);

                    Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

                    mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME );
                    mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME );
                }

              // The click sounds for tag 1 even when the sensor calls were skipped.
              playAudio("Button") ; break;


            case 2: onBackPressed();               break ;
        }


    }

    private void playAudio(String Buttons)
    {

        if (player != null) { player.release(); }
        if (Buttons == "FLASH")   { player = MediaPlayer.create(CompassActivity.this, R.raw.switch_on_off);  }
        else if(Buttons == "Button")
        { player = MediaPlayer.create(CompassActivity.this,R.raw.press_buttons); }

        if(vol_on == true)  { player.setVolume(1, 1); }/*  for left channel and for right channel  */
        else                { player.setVolume(0, 0); }

        player.start();

    }

    public void RestoreVeriables()
    {
        SharedPreferences backup = getSharedPreferences("FLASH", MODE_PRIVATE);

        if (backup.contains("AUDIO_FLAG")) { vol_on = backup.getBoolean("AUDIO_FLAG",true);
        } else { vol_on = true ;}
    }

    /**
     * Builds a cancelable dialog whose text is the given message plus a figure-8 calibration hint,
     * with the sample layout below it; Ok only dismisses it.
     */
    public void ShowMessage(String Title , String Message )
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.magneto);
        builder.setTitle(Title);
        builder.setInverseBackgroundForced(true);

        builder.setMessage(Message + "\n\n if Accuracy is Unreliable or Low Accuracy then Make a figure 8 until your compass is calibrated. You should only have to do this a few times.");

        LayoutInflater factory = LayoutInflater.from(this);
        final View sampleView = factory.inflate(R.layout.sample, null);

        builder.setView(sampleView);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {public void onClick(DialogInterface dialog, int whichButton) { dialog.dismiss(); } });

        builder.show();

    }

    /**
     * Builds a dialog of the same shape with a different icon and a fixed calibration text in
     * place of the Message argument; all three buttons only dismiss it.
     */
    public void CustomShowMessage(String Title , String Message )
    {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.setting_ico);
        builder.setTitle(Title);
        builder.setInverseBackgroundForced(true);


        builder.setMessage("Make a figure 8 until your compass is calibrated. You should only have to do this a few times.");

        LayoutInflater factory = LayoutInflater.from(this);
        final View sampleView = factory.inflate(R.layout.sample, null);

        builder.setView(sampleView);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {public void onClick(DialogInterface dialog, int whichButton) { dialog.dismiss(); } });


        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {public void onClick(DialogInterface dialog, int whichButton) { dialog.dismiss();   } });

        builder.setNeutralButton("Details",new DialogInterface.OnClickListener()
        {public void onClick(DialogInterface dialog, int whichButton) { dialog.dismiss(); } });


        builder.show();

    }

    /**
     * Registers this activity for both sensors at game rate. onSensorChanged needs readings from
     * both before getRotationMatrix can produce a heading.
     */
    private void GetDefaultSensor()
    {

        Sensor gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME );
        mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME );

    }

    @Override
    public void onBackPressed() {


        // This is guarded because mSensorManager is only created when an accelerometer exists.
        // Unregistering stops events before the activity goes.
        if(hasAccelerometer == true) {   mSensorManager.unregisterListener(this);  }
        Intent intent = new Intent(getApplicationContext() , Settings.class) ;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        playAudio("Button");

        super.onBackPressed();

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }


    /**
     * Ok leads through onBackPressed to the settings screen. The dialog is cancelable by default,
     * so the back key closes only the dialog and leaves this screen open.
     */
    private void showNoCompaasAlert() {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage("Your device hardware does not support Compaas!")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Error")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                          onBackPressed();
                    }
                })
                .show();

    }



}
