/*
 * Adapts a list of chat message view objects to a ListView, building each row from a presenter
 * chosen by the message's type code. setData swaps in the list and asks for a redraw. getView then
 * either creates a new presenter-backed row, or takes the presenter stored in a recycled row's tag
 * and refreshes it with the entity at that position. After that it shows or hides a send-time
 * label by comparing the row's timestamps with the previous entry's. getItemViewPresenter maps
 * each supported code to a left or right text, voice, image or file item view and its presenter.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.controls.allutils.DateUtils;
import com.dortavo.im.android.R;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewContract;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.ItemViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.file.FileItemViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.file.LeftFileItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.file.RightFileItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.file_hz.FileHzItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.file_hz.FileHzPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.image.ImageItemViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.image.LeftImageItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.image.RightImageItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.text.LeftTextItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.text.RightTextItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.text.TextItemViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.voice.LeftVoiceItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.voice.RightVoiceItemView;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.voice.VoiceItemViewPresenter;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hd.hh.v2.UserAvatorManager;
import com.dortavo.yxx.android.injection.Injection;

import java.text.ParseException;
import java.util.List;

/**
 * ChatMsgViewAdapter负责处理聊天信息ListView的每个item的渲染
 */
public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * Backing list; it stays null until setData is called, and getCount reports zero meanwhile.
     */
    public List<ChatMsgEntityVO> mChatMsgEntitys;
    public Context mContext;
    public Activity mActivity;

    /**
     * The activity is the context for building item views and the source of the application
     * context used to look up repositories.
     */
    public ChatMsgViewAdapter(Activity context) {
        this.mContext = context;
        this.mActivity = context;
    }

    /**
     * The list is kept by reference, so later changes to it show only after another setData or
     * notifyDataSetChanged.
     */
    public void setData(List<ChatMsgEntityVO> chatMsgEntitys) {
        this.mChatMsgEntitys = chatMsgEntitys;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mChatMsgEntitys != null ? mChatMsgEntitys.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Needs a list from setData, and position must be below getCount.
        return mChatMsgEntitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The message type doubles as the ListView view type, so a recycled row comes back only for a
     * message of the same type. That keeps the presenter in its tag matching the row's layout.
     */
    public int getItemViewType(int position) {
        ChatMsgEntityVO entity = mChatMsgEntitys.get(position);
        int msgType = entity.getMsgType();
        return msgType;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType value to lie between 0 and this count minus one, so
        // message type codes must stay within 0 to 13.
        return 14;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsgEntityVO entity = mChatMsgEntitys.get(position);
        int msgType = entity.getMsgType();

        // For a new row, the presenter fills its own view from the entity and is stored as the tag
        // so a later recycle of this row can reuse it.
        if (convertView == null) {
            ItemViewPresenter itemViewPresenter = getItemViewPresenter(msgType);
            if (itemViewPresenter == null) {
                // Types without an item view show an empty row.
                return new View(mContext);
            }
            itemViewPresenter.refreshView(entity);
            ItemViewContract.View itemView = itemViewPresenter.getView();
            convertView = itemView.getView();

            // 在返回View时，也将holder对象返回
            convertView.setTag(itemViewPresenter);
        } else {
            // On a recycled row, the tag is null if the row is the placeholder made for a code
            // with no presenter, so nothing is refreshed then.
            ItemViewPresenter itemViewPresenter = (ItemViewPresenter) convertView.getTag();
            if (itemViewPresenter != null) {
                itemViewPresenter.refreshView(entity);
            }

        }

        // 会话时间
        LinearLayout llTime = (LinearLayout) convertView.findViewById(R.id.ll_sendtime);
        // Only item layouts that contain the time bar get a label; the placeholder row has no such
        // child, so the lookup gives null and this block is skipped.
        if (null != llTime) {
            TextView tvSendTime = (TextView) llTime.findViewById(R.id.tv_sendtime);
            try {
                // 当前会话时间与上一条会话时间间隔大于3时再显示
                if (0 != position) {
                    ChatMsgEntityVO lastChatMsgEntity = mChatMsgEntitys
                            .get(position - 1);
                    long lastServertime = lastChatMsgEntity.getServertime();
                    long curServertime = entity.getServertime();
                    // If either entry has no server time, stored as 0, both fall back to their
                    // local chat time, so the two values compared are of the same kind.
                    if (0 == lastServertime || 0 == curServertime) {
                        lastServertime = lastChatMsgEntity.getChattime();
                        curServertime = entity.getChattime();
                    }

                    boolean isShowTime = false;
                    // The gap is measured between the formatted forms of the two times. A gap of 5
                    // shows the label with the current time, while a gap of 2 or 3 hides it.
                    if (DateUtils.getDistanceTime(
                            DateUtils.longToString(lastServertime),
                            DateUtils.longToString(curServertime)) > 3) {
                        isShowTime = true;
                    }

                    if (isShowTime) {
                        tvSendTime.setVisibility(View.VISIBLE);
                        tvSendTime.setText(DateUtils.longToString(curServertime));
                    } else {
                        tvSendTime.setVisibility(View.GONE);
                    }

                } else {
                    // The first row always shows its time, using the server time or the chat time
                    // when the server time is 0.
                    tvSendTime.setVisibility(View.VISIBLE);
                    long servertime = entity.getServertime();
                    if (0 == servertime) {
                        servertime = entity.getChattime();
                    }
                    tvSendTime.setText(DateUtils.longToString(servertime));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Builds a fresh item view and presenter for one type code. Codes 0, 2, 4 and 7 are left
     * variants (flag true) and 1, 3, 5 and 8 are right variants (flag false). Code 11 gets a
     * single file item view whose presenter takes only the view. Any other code yields null.
     */
    private ItemViewPresenter getItemViewPresenter(int msgType) {
        ItemViewPresenter itemViewPresenter = null;
        ItemView itemView = null;
        android.content.Context appContext = mActivity.getApplicationContext();
        // These lookups run on every call, but the call happens only when a new row is created,
        // not when one is recycled.
        ChatRepository chatMessageRepository = Injection.provideChatRepository(appContext);
        UserAvatorManager chatItemRepository = Injection.provideUserAvatorManager(appContext);

        switch(msgType) {
            case 0:
                itemView = new LeftTextItemView(mContext);
                chatItemRepository = Injection.provideUserAvatorManager(appContext);
                itemViewPresenter = new TextItemViewPresenter(itemView, true, chatItemRepository, chatMessageRepository);
                break;
            case 1:
                itemView = new RightTextItemView(mContext);
                chatItemRepository = Injection.provideUserAvatorManager(appContext);
                itemViewPresenter = new TextItemViewPresenter(itemView, false, chatItemRepository, chatMessageRepository);
                break;
            case 2:
                itemView = new LeftVoiceItemView(mContext);
                Injection.provideChatVoiceRepository(appContext);
                itemViewPresenter = new VoiceItemViewPresenter(itemView, true, chatMessageRepository, chatItemRepository);
                break;
            case 3:
                itemView = new RightVoiceItemView(mContext);
                Injection.provideChatVoiceRepository(appContext);
                itemViewPresenter = new VoiceItemViewPresenter(itemView, false, chatMessageRepository, chatItemRepository);
                break;
            case 4:
                itemView = new LeftImageItemView(mContext);
                Injection.provideChatImageRepository(appContext);
                Injection.provideUploadImageRepository();
                itemViewPresenter = new ImageItemViewPresenter(itemView, true, chatItemRepository, chatMessageRepository, mContext);
                break;
            case 5:
                itemView = new RightImageItemView(mContext);
                Injection.provideChatImageRepository(appContext);
                Injection.provideUploadImageRepository();
                itemViewPresenter = new ImageItemViewPresenter(itemView, false, chatItemRepository, chatMessageRepository, mContext);
                break;
            case 7:
                itemView = new LeftFileItemView(mContext);
                itemViewPresenter = new FileItemViewPresenter(itemView, true, chatItemRepository, chatMessageRepository);
                break;
            case 8:
                itemView = new RightFileItemView(mContext);
                itemViewPresenter = new FileItemViewPresenter(itemView, false, chatItemRepository, chatMessageRepository);
                break;
            case 11:
                itemView = new FileHzItemView(mContext);
                itemViewPresenter = new FileHzPresenter(itemView);
                break;
        }

        return itemViewPresenter;
    }
}
