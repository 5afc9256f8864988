/*
 * Activity that shows the activity_html_test layout and does no further setup.
 */
package com.dortavo.yxx.android.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.dortavo.yxx.android.R;

public class HtmlTestActivity extends Activity {

    private static final String DEFAULT_IP = "10.0.6.84";
    private static String CURRENT_IP = DEFAULT_IP;
    /**
     * This is built once at class initialization from CURRENT_IP, so reassigning CURRENT_IP later
     * leaves this URL unchanged.
     */
    private static String WEEX_INDEX_URL = "http://"+CURRENT_IP+":12580/examples/build/index.js";


    private RelativeLayout viewGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_test);
    }

}
