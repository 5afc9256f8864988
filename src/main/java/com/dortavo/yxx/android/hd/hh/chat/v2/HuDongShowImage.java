/*
 * Full-screen image preview for a chat: it reads a selected path, a list of paths, a single-image
 * flag and a position from the launching Intent, then wraps each path together with the screen
 * size in a JSONObject. The resulting JSONArray goes to a ShowImgViewPagerAdapter on the
 * ViewPager. onCreate runs fenbl, initView, initData and initListener in that order, because the
 * screen size must be known before the items are built and the pager must be found before an
 * adapter is set on it. With the single-image flag only the selected path is shown; otherwise the
 * whole list is paged, starting at the matching entry.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.android.controls.basetop.BaseTopActivity;
import com.dortavo.im.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuDongShowImage extends BaseTopActivity {

    private ViewPager vpImg;
    public final static String HUIHUA_TYPE = "huihuatype";
    private String path;
    private int position;
    /**
     * Index in the shown list of the entry equal to path; set by setupViews and left at 0 when no
     * entry matches.
     */
    private int currentIndex;
    private int screenHeight;
    private int screenWidth;
    private List<String> listContent;
    private List<String> onlyOneContent;
    private DisplayMetrics displayMetrics;
    private ShowImgViewPagerAdapter mViewPagerAdapter;
    private JSONArray mJsonArray;
    private boolean isSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.hudong_chat_camera);
        fenbl();
        initView();
        initData();
        initListener();
    }

    public void initView() {
        vpImg = (ViewPager) findViewById(R.id.vp_hudong_chat_camera_img);
        tvTitle.setText("发送图片");
    }

    public void initData() {
        Intent intent = getIntent();
        // getExtras() must be non-null here; an Intent without extras throws a
        // NullPointerException on this line.
        path = intent.getExtras().getString("path");// 获得当前所选择的图片地址
        isSign = intent.getExtras().getBoolean("isSign");
        // 需要显示的各个图片地址
        listContent = intent.getStringArrayListExtra("imgTotalNumPath");
        position = intent.getExtras().getInt("position");// 获得所选择的该图片的下标

        // 如果只有一张图片则使该图片显示出来
        if (isSign) {
            onlyOneContent = new ArrayList<String>();
            onlyOneContent.add(path);
            setupViews(path, onlyOneContent);
        } else {
            // 否则则使当前图片和该图片中左滑动右滑动显示出来
            if (listContent != null) {
                setupViews(path, listContent);
                // Must follow setupViews, because currentIndex is only known after its loop; e.g.
                // list [a, b, c] with path b gives index 1.
                vpImg.setCurrentItem(currentIndex);
            }
        }
    }

    public void initListener() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds one JSONObject per path with the keys path, sequence (0-based), imgTotal, isSign, w
     * and h, records the index of currentpath, and then installs a new adapter that replaces any
     * earlier one.
     */
    private void setupViews(String currentpath, List<String> listContent) {
        mJsonArray = new JSONArray();
        for (int i = 0; i < listContent.size(); i++) {
            JSONObject mObject = new JSONObject();
            try {
                String tmpPath = listContent.get(i);
                // A null entry raises a toast and never matches currentpath.
                if(tmpPath == null){
                	Toast.makeText(getBaseContext(), "取不到图片地址", Toast.LENGTH_SHORT).show();
                }else if (listContent.get(i).equals(currentpath)) {
                    currentIndex = i;
                }
                mObject.put("path", listContent.get(i));
                mObject.put("sequence", i);
                mObject.put("imgTotal", listContent.size());
                mObject.put("isSign", isSign);
                mObject.put("w", screenWidth);
                mObject.put("h", screenHeight);
                mJsonArray.put(mObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mViewPagerAdapter = new ShowImgViewPagerAdapter(HuDongShowImage.this, mJsonArray, currentpath);
        vpImg.setAdapter(mViewPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Stores the default display's pixel size, which setupViews copies into every item as w and h.
     */
    private void fenbl() {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
