/*
 * Shows a grid of image thumbnails for the file paths passed in the launching intent under
 * "listContent". A header shows how many images there are and the parent folder of the first path.
 * onCreate inflates the layout, binds the views, loads the list and attaches the adapter, then
 * sets listeners and header text. That order matters because initListener reads listContent, which
 * initData fills. Tapping a cell opens ImageViewActivity with the tapped path and the whole list,
 * and the inner adapter indexes the same listContent field as the click handler.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.controls.imageviews.ImageViewActivity;
import com.dortavo.im.android.R;

import eb.android.utils.PictureUtils;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：查看所有的图片
 */
public class ChatAllImg extends Activity {
    /**
     * Path list taken from the intent; the adapter and the item click handler both index it by
     * grid position.
     */
    private List<String> listContent;
    private ImageButton ibtnBack;
    private TextView tvCenter;
    private GridView gvAllImg;
    private TextView tvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hudong_chat_all_img);
        initView();
        initData();
        initListener();
    }

    public void initView() {
        ibtnBack = (ImageButton) findViewById(R.id.all_img_back);
        tvCenter = (TextView) findViewById(R.id.all_img_center);
        gvAllImg = (GridView) findViewById(R.id.gv_all_img);
        tvAddress = (TextView) findViewById(R.id.tv_all_img_address);
    }

    public void initData() {

        // The caller must supply this extra: without it the list is null, and the size() call in
        // initListener throws.
        listContent = getIntent().getStringArrayListExtra("listContent");
        AllImgAdapter adapter = new AllImgAdapter(getBaseContext(), listContent);
        gvAllImg.setAdapter(adapter);
    }

    public void initListener() {
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With three paths the title reads 聊天图片(3张).
        tvCenter.setText("聊天图片(" + listContent.size() + "张)");
        // The shown folder comes from the first path only; for example, a first path of
        // /sdcard/a/b.jpg shows /sdcard/a.
        String firstPath = Utils.getFirstValue(listContent);
        File f = new File(firstPath);
        tvAddress.setText("图片地址：" + f.getParentFile().getAbsolutePath());

        gvAllImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String localPath = listContent.get(position);
                Intent intent = new Intent();
                intent.putExtra("path", localPath);
                intent.putExtra("isSign", false);
                // The cast holds because getStringArrayListExtra is declared to return an
                // ArrayList.
                intent.putStringArrayListExtra("imgTotalNumPath", (ArrayList<String>) listContent);
                intent.putExtra("position", 0);
                intent.setClass(ChatAllImg.this, ImageViewActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * getCount, getItem and getView read the enclosing activity's listContent field, not the list
     * passed to the constructor.
     */
    class AllImgAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater minflater;

        public AllImgAdapter(Context context, List<String> listContent) {
            mContext = context;
            minflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listContent.size();
        }

        @Override
        public Object getItem(int position) {
            return listContent.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A cell is inflated only when no recycled view is offered; recycled cells reuse the
            // ImageView that was found once and kept in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = minflater.inflate(R.layout.hudong_chat_all_img_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.iv_all_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = listContent.get(position);
            // Each bind decodes the file again. PictureUtils reads the stored rotation, loads a
            // reduced bitmap at 80 by 134, then rotates it by that degree before display.
            int degree = PictureUtils.readPictureDegree(path);
            Bitmap bm = PictureUtils.getSmallBitmap(path, 80, 134);
            bm = PictureUtils.rotaingImageView(degree, bm);
            holder.img.setImageBitmap(bm);
            return convertView;
        }

        class ViewHolder {
            private ImageView img;
        }
    }
}
