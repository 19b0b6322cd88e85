/*
 * Shows a full-screen bulb picture that keeps the display awake, lets buttons swap its drawable,
 * and returns to the settings screen on back. onCreate requests window features before setting the
 * layout, reads the shared audio flag, and then finds the image view that sendMessage updates. The
 * click sound plays only on the way out.
 */
package com.cylavex.shahzad.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class Bulb extends Activity {


    ImageView imageview ;
    public MediaPlayer player = null;
    boolean  vol_on = true ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Keeps the display lit for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activit_bulb);

        RestoreVeriables();

        imageview = (ImageView) findViewById(R.id.bulb_image);


    }

    public void sendMessage(View view) {

        // Tags 1 to 6 pick drawables b1 to b6, so a tag of "4" shows b4. Tag 0 goes back, and any
        // other number changes nothing.
        switch(Integer.parseInt((String) view.getTag())) {

            case 0: onBackPressed(); break;
            case 1: imageview.setImageResource(R.drawable.b1) ; break ;
            case 2: imageview.setImageResource(R.drawable.b2) ; break ;
            case 3: imageview.setImageResource(R.drawable.b3) ; break ;
            case 4: imageview.setImageResource(R.drawable.b4) ; break ;
            case 5: imageview.setImageResource(R.drawable.b5) ; break ;
            case 6: imageview.setImageResource(R.drawable.b6) ; break ;


        }

    }


    private void playAudio(String Buttons)
    {

        if (player != null) { player.release(); }
        if (Buttons == "FLASH")   { player = MediaPlayer.create(Bulb.this, R.raw.switch_on_off);  }
        else if(Buttons == "Button")
        { player = MediaPlayer.create(Bulb.this,R.raw.press_buttons); }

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


    @Override
    public void onBackPressed() {

        // With CLEAR_TOP, if the settings activity already sits lower in the task, the activities
        // above it are closed rather than another copy being stacked over them.
        Intent intent = new Intent(getApplicationContext() , Settings.class) ;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // The click sounds after the launch request and before this activity finishes.
        playAudio("Button");

        super.onBackPressed();

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
