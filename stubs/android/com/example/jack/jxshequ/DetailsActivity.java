/*
 * Stand-in for the mall module's goods detail screen (the mall module is not in this repository; see README):
 * shows the id of the good it was given and goes back.
 */
package com.example.jack.jxshequ;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("商品详情\nid: " + getIntent().getStringExtra("id"));
        setContentView(textView);
    }
}
