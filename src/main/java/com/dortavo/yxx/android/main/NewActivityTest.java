/*
 * Screen that uses the same top-bar ids as BaseTopActivity but sets them up inline. It hides OK,
 * makes back close the activity and sets a title string.
 */
package com.dortavo.yxx.android.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.application.BaseActivity;

public class NewActivityTest extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_test);
        // Each lookup assumes activity_html_test contains the top-bar ids; a missing id returns
        // null and this call then throws.
        findViewById(R.id.btn_top_ok).setVisibility(View.GONE);
        findViewById(R.id.ib_top_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.tv_top_title)).setText("\u6211\u662f\u6d4b\u8bd5\u5406");
    }
}
