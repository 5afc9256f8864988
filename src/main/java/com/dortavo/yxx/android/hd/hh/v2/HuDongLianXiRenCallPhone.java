/*
 * Lists the phone numbers passed in the "phonelist" extra and, on a tap, opens either the dialer
 * or an SMS compose screen for that number. onCreate reads the extras, binds the ListView, then
 * sets an inner adapter over the array; which action a tap takes depends on the "sms_body" extra.
 */
package com.dortavo.yxx.android.hd.hh.v2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.im.android.R;

@SuppressLint("NewApi")
public class HuDongLianXiRenCallPhone extends BaseTopActivity
{
    private String[] strarrayPhone;
    private ListView lvPhone;
    private String smsBody = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lianxiren_call_phone_select);
        initData();
        initView();
        initViewData();
    }

    private void initData()
    {
        // The "phonelist" extra must hold a String array for the cast to succeed; a missing
        // "sms_body" extra leaves smsBody null.
        strarrayPhone = (String[]) getIntent().getExtras().get("phonelist");
        smsBody = (String) getIntent().getExtras().get("sms_body");
    }

    private void initView()
    {
        lvPhone = (ListView) findViewById(R.id.lv_phone_list);
    }

    private void initViewData()
    {
        phoneAdapter adapter = new phoneAdapter(strarrayPhone);
        lvPhone.setAdapter(adapter);
    }

    class phoneAdapter extends BaseAdapter
    {
        private String[] phoneArray;

        public phoneAdapter(String[] phoneArray)
        {
            this.phoneArray = phoneArray;
        }

        @Override
        public int getCount()
        {
            return phoneArray.length;
        }

        @Override
        public Object getItem(int position)
        {
            return phoneArray[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call instead of reusing convertView. Its text and tap
            // target come from strarrayPhone.
            View view = LayoutInflater.from(HuDongLianXiRenCallPhone.this).inflate(R.layout.lianxiren_call_phone_select_item, null);
            TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone);
            tvPhone.setText(strarrayPhone[position]);
            final String phoneNum = strarrayPhone[position];

            tvPhone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent;
                    // A non-empty smsBody opens the dialer in a new task, and so does a null one,
                    // since null does not equal "". Only an empty string leads to ACTION_SENDTO
                    // with an smsto: URI and the body attached.
                    if (!"".equals(smsBody))
                    {
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    else
                    {
                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
                        intent.putExtra("sms_body", smsBody);
                    }
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
