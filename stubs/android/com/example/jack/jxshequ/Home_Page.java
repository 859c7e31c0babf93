/*
 * Stand-in for the mall module's home screen (the mall module is not in this repository; see README):
 * shows what the app hands it in shared preferences (uid, url, user) and goes back.
 */
package com.example.jack.jxshequ;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Home_Page extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("商城\nuid: " + pref("uid") + "\nurl: " + pref("url") + "\nuser: " + pref("user"));
        setContentView(textView);
    }

    private String pref(String name) {
        return getSharedPreferences(name, MODE_PRIVATE).getString(name, "");
    }
}
