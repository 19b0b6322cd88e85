/*
 * Shows a full-screen page with no title bar that holds a fixed block of company text, with a fade
 * animation on entry and exit. onCreate fills the text view and then reads the shared audio flag.
 * Button taps arrive at sendMessage, which reads each view's tag to choose between a click sound
 * and going back. Every sound goes through playAudio, which frees the previous MediaPlayer before
 * making a new one, so at most one player is held at a time.
 */
package com.cylavex.shahzad.flashlight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class AboutUs extends Activity {


    /**
     * Holds the clip most recently made by playAudio; it stays set after playback and is released
     * only when the next clip replaces it.
     */
    public MediaPlayer player = null;
    /**
     * True plays clicks at full volume and false mutes them; it starts true and is overwritten by
     * RestoreVeriables at the end of onCreate.
     */
    boolean  vol_on = true ;


    /**
     * Text placed in the page's text view by onCreate; the string below is the same text without
     * the phone contact lines.
     */
    String AboutUs_Phone_Number = "Brightway Systems. was established in 2016 with principle office in Karachi and branch offices in Lahore and Faisalabad .\n" +
            "\n" +
            "Brightway is developed to serve the worldwide consumer electronics market. Its main focus is in -- Digital Pen Quran -- and  Android Apps for education Purpose. \n" +
            "\n" +
            " Brightway Systems consist a team of highly skilled professionals in their respective fields, It was not possible for us to Survive in this competitive market without our team of professionals in Research, Development, Design, Manufacturing and Marketing .\n" +
            "\n" +
            "Brightway Systems with its vast experience in Electronic Consumer markets also welcome OEM/ODM operations. We have accomplished many OEM/ODM operations since our establishment. Our services range from concept development, design, and production to turn key projects . With the experience of many years in consumer electronics, we can assure to customers of our excellent product performance. Our production capacity is capable of meeting your requirements of deliveries in any quantities .\n" +
            "\n" +
            "Brightway's commitment is toward Better Quality, Competitive Prices, and Excellent Service.  \n" +
            "\n" +
            "We welcome you to join us in creating a prosperous business together.\n" +
            "\n" +
            "Pakistan ( Karachi ) Corporate Contacts - 000-00-0000001 \n" +
            "\n" +
            "Pakistan ( Lahore ) Corporate Contacts - 000-00-0000002\n" +
            "\n" +
            "Pakistan ( Faisalabad ) Corporate Contacts - 000-00-0000003\n" +
            "\n" +
            "Mobile (Pakistan) Corporate Contacts - 000-000-0000004\n" +
            "\n" +
            "Email : support@brightway.example\n" +
            "\n";

    String AboutUs_WithOut_Phone_Number = "Brightway Systems. was established in 2016 with principle office in Karachi and branch offices in Lahore and Faisalabad .\n" +
            "\n" +
            "Brightway is developed to serve the worldwide consumer electronics market. Its main focus is in -- Digital Pen Quran -- and  Android Apps for education Purpose. \n" +
            "\n" +
            " Brightway Systems consist a team of highly skilled professionals in their respective fields, It was not possible for us to Survive in this competitive market without our team of professionals in Research, Development, Design, Manufacturing and Marketing .\n" +
            "\n" +
            "Brightway Systems with its vast experience in Electronic Consumer markets also welcome OEM/ODM operations. We have accomplished many OEM/ODM operations since our establishment. Our services range from concept development, design, and production to turn key projects . With the experience of many years in consumer electronics, we can assure to customers of our excellent product performance. Our production capacity is capable of meeting your requirements of deliveries in any quantities .\n" +
            "\n" +
            "Brightway's commitment is toward Better Quality, Competitive Prices, and Excellent Service.  \n" +
            "\n" +
            "We welcome you to join us in creating a prosperous business together.\n" +
            "\n" +
            "Email:support@brightway.example\n" +
            "\n";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws, so both
        // window calls come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.pedia_about_us);

        TextView About_Us = (TextView)findViewById(R.id.textView2);

        About_Us.setText(AboutUs_Phone_Number);

        RestoreVeriables();
    }

    public void sendMessage(View view) {

        // The tag must be a String holding a whole number. A tag of "2" leads to onBackPressed, a
        // non-numeric or missing tag makes parseInt throw, and numbers other than 1 and 2 do
        // nothing.
        switch(Integer.parseInt((String) view.getTag())) {

            case 1: playAudio("Button") ; break;
            case 2: onBackPressed();               break ;
        }


    }

    @Override
    public void onBackPressed() {

        // The click is started first, so it sounds while the activity closes.
        playAudio("Button");

        super.onBackPressed();
        // Called after finishing so the fade replaces the default exit transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void playAudio(String Buttons)
    {

        // Freeing the old player first keeps repeated taps from piling up native players.
        if (player != null) player.release();
        // Only "FLASH" and "Button" pick a clip, and the callers pass no other name.
        if (Buttons == "FLASH")
        {
            player = MediaPlayer.create(AboutUs.this, R.raw.switch_on_off);
        }
        else if(Buttons == "Button")
        { player = MediaPlayer.create(AboutUs.this,R.raw.press_buttons); }

        // A muted player is still started, so the clip plays through silently; only its volume
        // changes.
        if(vol_on == true)
        {
            player.setVolume(1, 1);// for left channel and for right channel
        }
        else
        {
            player.setVolume(0, 0);
        }
        player.start();

    }

    public void RestoreVeriables()
    {
        // Reads the shared "FLASH" preferences file in private mode; AUDIO_FLAG is treated as
        // true when it is absent.
        SharedPreferences backup = getSharedPreferences("FLASH", MODE_PRIVATE);

        // Both branches give true when the key is absent, so sounds play until the flag has been
        // saved as false.
        if (backup.contains("AUDIO_FLAG")) {
            vol_on = backup.getBoolean("AUDIO_FLAG",true);
        } else {
            vol_on = true ;
        }
    }
}
