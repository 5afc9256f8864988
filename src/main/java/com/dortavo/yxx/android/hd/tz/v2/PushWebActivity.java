/*
 * Opens a web page in the base web activity's view, taking the URL from the launching intent;
 * beStart packs the URL into that intent and starts the activity.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.dortavo.yxx.android.application.BaseWebActivity;

/**
 * @className PushWebActivity
 * @description 展示推送url的Activity
 */
public class PushWebActivity extends BaseWebActivity
{

    public static String INTENT_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("TAG", "PushWebActivity");
        Bundle bundle = null;
        // A nested launchBundle extra takes priority over the intent's top-level extras, which are
        // where beStart puts the URL.
        if (getIntent().hasExtra("launchBundle"))
        {
            bundle = getIntent().getBundleExtra("launchBundle");
        } else
        {
            bundle = getIntent().getExtras();
        }

        if (bundle != null)
        {
            String url = bundle.getString(INTENT_URL);
            // With no URL, nothing is loaded.
            if (url != null)
            {
                getWebView().loadUrl(url);
            }
        }
    }

    /**
     * 启动activity
     */
    public static void beStart(Context con, String url)
    {
        Intent it = new Intent(con, PushWebActivity.class);
        it.putExtra(INTENT_URL, url);
        con.startActivity(it);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e)
    {
        // Back closes the activity directly instead of passing the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

}
