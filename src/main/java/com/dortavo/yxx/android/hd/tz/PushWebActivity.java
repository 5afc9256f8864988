/*
 * Loads a URL into the web view that the base web activity provides. The URL is read from the
 * "launchBundle" extra when present, otherwise from the plain extras that beStart fills.
 */
package com.dortavo.yxx.android.hd.tz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.dortavo.yxx.android.application.BaseWebActivity;

/**
 * 加载url web ui 
 *
 */
public class PushWebActivity extends BaseWebActivity {
	static public String INTENT_URL ="url";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TAG", "PushWebActivity");
		Bundle bundle;
		if (getIntent().hasExtra("launchBundle")) {
			bundle = getIntent().getBundleExtra("launchBundle");
		} else {
			bundle = getIntent().getExtras();
		}
		if (bundle != null) {
			String url = bundle.getString(INTENT_URL);
			// Without a url, nothing is loaded.
			if(url!=null){
				getWebView().loadUrl(url);
			}
		}
	}
	
	
	/**
	 * 启动PushWebActivity
	 * @param con
	 * @param url
	 */
	static public void beStart(Context con,String url){
		Intent it = new Intent(con,PushWebActivity.class);
		it.putExtra(INTENT_URL, url);
		con.startActivity(it);
	}
	
	
	 @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // Returning true without adding items leaves the options menu empty.
	    return true;
	  }


	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	        //监听按键动作
	         boolean isFalg = false;
	  	        // Back always closes the activity instead of being passed to the base class.
	  	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        		finish();
	            isFalg = true;
	        } else {
	            isFalg = super.onKeyDown(keyCode, event);
	        }
	        return isFalg;
	  }
}
