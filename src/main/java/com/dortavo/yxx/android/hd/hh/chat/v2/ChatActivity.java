/*
 * Runs one chat conversation, with either a single friend (mHhType 0, mFriend) or a group (mQun),
 * read from the launch extras. onCreate must run initView, initData, initPresenter and loadData in
 * that order: initData writes into the views, and loadData can send through mPresenter at once.
 * User actions (text, image, file, voice, pull to load older messages) are forwarded to the
 * ChatPresenter, which calls back through the ChatContract.View methods at the end of the file to
 * fill the list, clear the input and drive the volume display. One send button has two jobs,
 * chosen by its label and tag: with text it sends, otherwise it toggles the "more" panel. The
 * presenter is registered with AppBus and IMManager on create and on each new intent, and
 * unregistered on new intent and on destroy.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.controls.allutils.SDCardUtils;
import com.android.controls.bottompopmenu.BottomMenuFragment;
import com.android.controls.bottompopmenu.MenuItem;
import com.android.controls.bottompopmenu.MenuItemOnClickListener;
import com.android.controls.permission.PermissionsUtil;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.db.DBHelperSession;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.hd.hh.chat.AddMoreGridViewAdapter;
import com.dortavo.yxx.android.hd.hh.chat.ChatBiaoQingAdapter;
import com.dortavo.yxx.android.hd.hh.chat.ChatUntils;
import com.dortavo.yxx.android.hd.hh.chat.Expressions;
import com.dortavo.yxx.android.hd.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.hd.hh.chat.InfoPerson;
import com.dortavo.yxx.android.hd.hh.chat.QunZuChengyuanActivity;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.at.AtQunMemberActivity;
import com.dortavo.yxx.android.hd.hh.chat.v2.item.at.AtUtils;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuiHuaRepository;
import com.dortavo.yxx.android.hd.hh.v2.HuDongLianXiRenCallPhone;
import com.dortavo.yxx.android.injection.Injection;
import com.dortavo.yxx.android.utils.SavePath;
import com.dortavo.yxx.android.utils.SoundMeter;

import eb.android.DialogUtils;
import eb.android.utils.PictureUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.client.LoginUser;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天Activity
 */
public class ChatActivity extends Activity implements ChatContract.View {
    /**
     * When the intent carries a nested bundle under this key, initData reads the conversation
     * arguments from it instead of from the intent's top-level extras.
     */
    public static final String EXTRA_BUNDLE = "launchBundle";
    /**
     * Request code for FileChooserActivity; its result carries the chosen path under
     * EXTRA_FILE_CHOOSER and is sent as a file message.
     */
    public static final int REQUEST_SENDFILE = 0x4;
    public static final int REQUEST_ROBOTPEN = 0x4;
    public static final int RESULT_BACK = 0x9;
    public static final int RESULT_PARAMERROR = -1;
    /**
     * Extra key under which the file chooser returns the selected file path.
     */
    public static final String EXTRA_FILE_CHOOSER = "file_chooser";
    /**
     * Key for the conversation type read into mHhType. A missing key gives 0, the friend path.
     */
    public static final java.lang.String HUIHUA_TYPE = "huihuatype";
    /**
     * Request code for the system camera; the photo is written to mTackPhotoSaveFilePath.
     */
    public static final int REQUEST_CAMERA = 0x0;
    /**
     * Request code for the gallery picker; the returned content Uri is resolved to a file path in
     * setFromGallery.
     */
    public static final int REQUEST_XC = 0x01;
    /**
     * Request code for the HuDongShowImage preview; its result path is sent as an image message.
     */
    public static final int REQUEST_SENDPIC = 0x3;
    public static final int RESULT_SAVEPHOTO = 0x14;
    public static final int RESULT_SAVE = 0x1;
    /**
     * When the "position" extra equals this value, loadData treats the launch as a forward and
     * sends mForwardPath right away.
     */
    public static final int POS = 22;
    /**
     * Request code for AtQunMemberActivity, the group member picker opened when "@" is typed.
     */
    private static final int CODE_PERSON = 111;
    /**
     * Checked before voice recording in onTouchEvent and before the gallery and camera entries of
     * the "more" panel.
     */
    protected static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
    };
    /**
     * Checked only before the call/SMS bottom menu is shown.
     */
    static final String[] CALLPHONEPERMISSION = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.SEND_SMS,
    };
    private RelativeLayout mRlContainer;
    private ImageView mCancelVoiceImageView;//录音取消小图标
    private LinearLayout mCancelVoiceLayoutView;//录音取消
    private ImageView mSmallCancelButton;//录音小取消按钮
    private LinearLayout mRecordVoiceLoadingLayoutView;//录音加载中
    private LinearLayout mRecordVoiceRecordLayoutView;//录音中
    private ImageView mRecordVoiceVolumeImageView;//录音大小图标
    private View mRecordVoiceLayoutView;//录音框布局
    private View mMoreLayoutView;//更多功能布局
    private View mBiaoqingLayoutView;//表情布局
    private Button mBackButton, btnCallPhone;//返回按钮、电话按钮
    private Button btnRight;//右上角
    private TextView mTitleTextView;//标题
    protected Button mSendButton;//发送
    protected TextView mPressRecordVoiceButton;//按下录音控件
    protected EditText mEditTextContent;//聊天内容
    protected Button mChangeChatTypeButton;//切换
    protected Button mBiaoqingButton;//表情按钮
    private Button mCameraButton;//拍照按钮
    private ListView mChatMsgListView;//聊天列表
    protected PullToRefreshListView mPullToRefreshListView;//下拉刷新
    private ChatMsgViewAdapter mAdapter;//聊天列表适配器
    /**
     * Main-thread handler on which mPollTask re-posts itself every 300 ms while a voice message is
     * recorded.
     */
    private Handler mHandler = new Handler();
    private Runnable mPollTask;
    private FrameLayout chatFrame;
    /**
     * True while the input bar shows the hold-to-record button instead of the text field;
     * onTouchEvent records voice only in this mode.
     */
    protected boolean mPressedVocieBtnFlag = false;
    /**
     * onTouchEvent hides the keyboard on touch-down only when this is true.
     */
    private boolean btn_imm_hide = false;//针对触屏点碰软键盘消失
    /**
     * Set just before the camera is launched and read back in onActivityResult, so it must survive
     * until the camera returns.
     */
    protected String mTackPhotoSaveFilePath;
    private ChatContract.Presenter mPresenter;
    /**
     * Recording state: 1 idle, 2 recording. ACTION_DOWN starts only from 1 and ACTION_UP finishes
     * only from 2, so each started recording ends in exactly one send or cancel.
     */
    private int flag = 1;
    /**
     * Launch position from the extras; only the value POS has an effect, in loadData.
     */
    protected int pos = 0;
    /**
     * 0 means a friend chat. Any other value takes the group path in initPresenter, but
     * getFriendId and the right-button handler handle only 1.
     */
    protected int mHhType;
    private IM_Qun mQun = null;
    private IM_Friend mFriend = null;
    private IMApplication imApplication;
    private InputMethodManager mInputMethodManager;
    private String mType = "";
    /**
     * Local path of an image or file to forward, used only when pos equals POS.
     */
    private String mForwardPath = "";
    private boolean isContainAt = false;
    /**
     * Created only for group chats in initData, so it is null in friend chats; the @ result
     * handling depends on it.
     */
    private AtUtils atUtils;

    /**
     * Rebuilt from cidNameMap's keys after each member pick, passed with the next text send, then
     * cleared.
     */
    public ArrayList<String> mListQunMember = new ArrayList<String>();// 要@人的cid
    /**
     * Members picked so far (cid to name). Its keys go to the picker as the "selected" extra, and
     * it is cleared after each send.
     */
    private Map<String, String> cidNameMap = new HashMap<String, String>();
    /**
     * Cached permission result. Once true, onTouchEvent stops re-checking and never records. Only
     * onActivityResult resets it, for request 876 with result 555 or 556.
     */
    boolean isLack = false;
    /**
     * True between onResume and onPause; the presenter reads it through isWindowVisible.
     */
    private boolean mWindowVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance with the application; setOpenType(1) marks the chat as the open
        // screen type.
        imApplication = (IMApplication) getApplication();
        IMApplication.setChatActivity(this);
        IMApplication.getInstance().addActivity(this);
        imApplication.setOpenType(1);//设置打开类型为1
        setContentView(R.layout.chat_main);
        // Keeps the keyboard hidden when the screen first appears, even though the text field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The views must exist before initData, which sets the title and the phone-button
        // visibility and installs the @ filter.
        initView();
        initData();
        // The presenter needs mHhType, mFriend and mQun from initData, and loadData may send
        // through it at once, so it is built between them.
        initPresenter();
        loadData();
        initListener();
        // getFriendId returns null when the type is neither 0 nor 1 or the matching object is
        // missing, and that null is passed on as is.
        DBHelperSession helperSession = new DBHelperSession(this);
        helperSession.setSessionIsDelete(getFriendId());
        // The cast requires the presenter to implement MsgReceiveHandler, otherwise creation fails
        // with ClassCastException. onDestroy and onNewIntent undo both registrations.
        AppBus.getInstance().register(mPresenter);
        IMManager.addMsgHandler((MsgReceiveHandler) mPresenter);
        // Any exception from the notification step is only printed, so creation carries on.
        try {
            checkAndRemoneNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkAndRemoneNotify() throws Exception, Error {
    }

    private void initPresenter() {
        // Unlike getFriendId, this falls back to an empty string, and any type other than 0 is
        // treated as a group.
        String userId = LoginUser.getUserid();
        String friendId = "";
        if (mHhType == 0) {
            if (mFriend != null) friendId = mFriend.getFriendid();
        } else {
            if (mQun != null) friendId = mQun.getQid();
        }
        ChatRepository chatRepository = Injection.provideChatRepository(getApplicationContext());
        HuDongHuiHuaRepository huDongHuiHuaRepository = Injection.provideHuDongHuiHuaRepository(getApplicationContext());
        // The repository is given the user, peer and type before the presenter that uses it is
        // built.
        chatRepository.initParams(userId, friendId, mHhType);
        // presenter 通过 setPresenter 回传给本界面
        new ChatPresenter(this, chatRepository, huDongHuiHuaRepository, userId, friendId, mHhType);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The arguments come either nested under EXTRA_BUNDLE or flat in the intent extras. One of
        // the two must exist; with neither, bundle is null and getInt throws.
        Bundle bundle;
        if (getIntent().hasExtra(EXTRA_BUNDLE)) {
            bundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
        } else {
            bundle = getIntent().getExtras();
        }
        // getInt gives 0 for a missing key, so a launch without HUIHUA_TYPE is treated as a friend
        // chat.
        mHhType = bundle.getInt(HUIHUA_TYPE);
        // Calling and texting apply only to a friend's phone number, so the phone button is shown
        // only for type 0.
        if (mHhType == 0) {
            btnCallPhone.setVisibility(View.VISIBLE);
        } else {
            btnCallPhone.setVisibility(View.GONE);
        }
        // Presence is checked in the intent or the bundle, but the value is always read from the
        // chosen bundle.
        if (getIntent().hasExtra("friend") || bundle.containsKey("friend")) {
            mFriend = (IM_Friend) bundle.getSerializable("friend");
        }
        if (getIntent().hasExtra("im_Qun") || bundle.containsKey("im_Qun")) {
            mQun = (IM_Qun) bundle.getSerializable("im_Qun");
        }
        // The value is read from the bundle only when a top-level "position" extra exists;
        // otherwise pos keeps its current value.
        if (getIntent().hasExtra("position")) pos = bundle.getInt("position");
        // A friend wins over a group when both are supplied; only the group branch creates atUtils
        // and installs the @ filter.
        if (mFriend != null) {
            mTitleTextView.setText(mFriend.getXm());
        } else if (mQun != null) {
            mTitleTextView.setText(mQun.getMc());
            atUtils = new AtUtils(getBaseContext(), mEditTextContent);
            // Replaces any existing filters on the field; onNewIntent clears them again before
            // calling initData.
            mEditTextContent.setFilters(new InputFilter[]{new MyInputFilter()});//输入@时选择群成员
        }
    }


    /**
     * 加载数据
     */
    private void loadData() {
        // A new adapter on every call, including from onNewIntent, so the list starts empty until
        // the presenter fills it.
        mAdapter = new ChatMsgViewAdapter(this);
        mChatMsgListView.setAdapter(mAdapter);
        // A forward sends at once here, which is why mPresenter must already exist.
        if (pos == POS) {
            if (getIntent().hasExtra("type")) {
                mType = getIntent().getExtras().getString("type");
            }
            if (getIntent().hasExtra("forwardPath")) {
                mForwardPath = getIntent().getExtras().getString("forwardPath");
            }
            // mType starts as an empty string, so a forward without a "type" extra sends nothing.
            if (mType.equals("img")) {
                sendImage(mForwardPath);
            } else if (mType.equals("file")) {
                sendFile(mForwardPath);
            }
        }
    }

    public void showToast(String text) {
        DialogUtils.showShortToast(this, text);
    }


    /**
     * 根据聊天类型获取不同的聊天人ID
     */
    private String getFriendId() {
        // Returns null rather than an empty string when the type is neither 0 nor 1 or the
        // matching object is missing.
        String friendId = null;
        if (mHhType == 0) {
            if (mFriend != null) friendId = mFriend.getFriendid();
        } else if (mHhType == 1) {
            if (mQun != null) friendId = mQun.getQid();
        }
        return friendId;
    }

    /**
     * 发送文字消息
     */
    protected void sendText(String text, ArrayList<String> mListQunMember) {
        // The send-button handler clears this same list right after this call returns.
        mPresenter.sendTextMessage(text, mListQunMember);
    }

    /**
     * 发送图片消息
     */
    private void sendImage(String path) {
        mPresenter.sendImageMessage(path);
    }

    /**
     * 发送文件消息
     */
    private void sendFile(String path) {
        mPresenter.sendFileMessage(path);
    }

    private void goAt() {
        // Joins the cids already picked with a trailing space, for example "c1 c2 ", and passes
        // them to the picker as "selected".
        StringBuffer tmp = new StringBuffer();
        for (Map.Entry<String, String> entry : cidNameMap.entrySet()) {
            tmp.append(entry.getKey() + " ");
        }
        Intent intent = new Intent(this, AtQunMemberActivity.class);
        intent.putExtra("selected", tmp.toString());
        // Needs mQun; it is reached only through MyInputFilter, which initData installs only for
        // groups.
        intent.putExtra("qid", mQun.getQid());
        startActivityForResult(intent, CODE_PERSON);
    }

    /**
     * Drives hold-to-record from the activity's touch stream. The record button's own listener
     * returns false, and positions are compared in window coordinates.
     */
    @SuppressLint("SimpleDateFormat")
    public boolean onTouchEvent(MotionEvent event) {//检查权限
        // After one failed check the screen stops asking and hands every touch to the default
        // handling.
        if (isLack) {
            return super.onTouchEvent(event);
        } else {
            isLack = PermissionsUtil.PermissionChecker(ChatActivity.this,
                    PERMISSIONS);
            if (isLack) {
                return super.onTouchEvent(event);
            } else {//说明是有权限的
                // Without a usable SD card no recording is attempted.
                if (!SDCardUtils.checkSDCardAvailable()) {
                    return super.onTouchEvent(event);
                }
                if (mPressedVocieBtnFlag) {//是否是按下发送
                    int[] location = new int[2];//获取按下按钮的坐标
                    mPressRecordVoiceButton.getLocationInWindow(location); //获取在当前窗口内的绝对坐标，含通知栏
                    int btn_rc_Y = location[1];//获取按下发送按钮上方在屏幕上的y点
                    int btn_rc_X = location[0];//获取按下发送按钮左边在屏幕上的x点
                    int[] del_location = new int[2];
                    mCancelVoiceLayoutView.getLocationInWindow(del_location); //获取取消控件的位置
                    int del_Y = del_location[1];//获取取消录音的上方在屏幕上的y点
                    int del_x = del_location[0];//获取取消录音的左方在屏幕上的x点
                    // Starts only from the idle state, so repeated downs during a recording are
                    // ignored.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {//按下
                        if (!SDCardUtils.checkSDCardAvailable()) {
                            mRecordVoiceLayoutView.setVisibility(View.GONE);
                            return super.onTouchEvent(event);
                        }
                        // Checks only that the touch is below and right of the button's top-left
                        // corner. For example, with the button at (40, 1700), a touch at (200,
                        // 1750) starts recording; there is no right or bottom bound.
                        if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {//判断手势按下的位置是否是语音录制按钮的范围内
                            mPressRecordVoiceButton
                                    .setBackgroundResource(R.drawable.voice_pressed);//录音按钮背景
                            mPressRecordVoiceButton.setTextColor(getResources().getColor(
                                    R.color.wh));//设置录音字体颜色
                            mPressRecordVoiceButton.setPadding(0, 0, 0, 0);//内边距为0
                            mRecordVoiceLayoutView.setVisibility(View.VISIBLE);//显示录音框
                            mRecordVoiceLoadingLayoutView.setVisibility(View.GONE);
                            mRecordVoiceRecordLayoutView.setVisibility(View.VISIBLE);
                            mSmallCancelButton.setVisibility(View.VISIBLE);
                            mCancelVoiceLayoutView.setVisibility(View.GONE);
                            // A failure to start is only printed, but flag still becomes 2, so the
                            // following ACTION_UP still sends or cancels through the presenter.
                            try {
                                mPresenter.startRecordVoiceContent();//开始录音

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            flag = 2;
                            Log.v("ChatActivity", "flag:" + flag);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {//松开
                        Log.v("ChatActivity", "event.getAction():" + event.getAction());
                        mPressRecordVoiceButton
                                .setBackgroundResource(R.drawable.chat_send_voice_btn);//恢复录音按钮的状态
                        mPressRecordVoiceButton
                                .setTextColor(getResources().getColor(android.R.color.background_dark));//恢复字体颜色
                        mRecordVoiceLayoutView.setVisibility(View.GONE);//将录音框隐藏
                        // Inclusive hit test on the cancel area. For example, with the area at
                        // (300, 900) and 200 by 150 in size, a release at (350, 1000) lies in x
                        // 300 to 500 and y 900 to 1050, so the recording is cancelled, not sent.
                        if (event.getY() >= del_Y && event.getY() <= del_Y + mCancelVoiceLayoutView.getHeight()
                                && event.getX() >= del_x && event.getX() <= del_x + mCancelVoiceLayoutView.getWidth()) {//滑动到了取消录音范围
                            Log.v("ChatActivity", "event.getY():" + event.getY());
                            mRecordVoiceLayoutView.setVisibility(View.GONE);
                            mSmallCancelButton.setVisibility(View.VISIBLE);
                            mCancelVoiceLayoutView.setVisibility(View.GONE);
                            flag = 1;
                            mPresenter.cacelSendVoiceMessage();
                        } else {//发送录音
                            mRecordVoiceLayoutView.setVisibility(View.GONE);
                            mRecordVoiceRecordLayoutView.setVisibility(View.GONE);
                            // flag returns to 1 on both paths so the next ACTION_DOWN can start a
                            // new recording.
                            flag = 1;
                            mPresenter.sendVoiceMessage();
                        }
                    }
                    // Runs for every event type after the branch above, including moves. Dragging
                    // above the button's top edge swaps the small cancel icon for the cancel area,
                    // and highlights it while the finger is inside it.
                    if (event.getY() < btn_rc_Y) {//手势按下的位置不在语音录制按钮的范围内
                        Log.v("ChatActivity", "btn_rc_Y:" + btn_rc_Y);
                        Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
                        Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
                        mSmallCancelButton.setVisibility(View.GONE);
                        mCancelVoiceLayoutView.setVisibility(View.VISIBLE);
                        mCancelVoiceLayoutView.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                        if (event.getY() >= del_Y && event.getY() <= del_Y + mCancelVoiceLayoutView.getHeight()
                                && event.getX() >= del_x && event.getX() <= del_x + mCancelVoiceLayoutView.getWidth()) {//滑动到了取消录音范围
                            mCancelVoiceLayoutView.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                            mCancelVoiceImageView.startAnimation(mLitteAnimation);
                            mCancelVoiceImageView.startAnimation(mBigAnimation);
                        }
                    } else {
                        Log.v("ChatActivity", "btn_rc_Y:else");
                        mSmallCancelButton.setVisibility(View.VISIBLE);
                        mCancelVoiceLayoutView.setVisibility(View.GONE);
                        mCancelVoiceLayoutView.setBackgroundResource(0);
                    }
                } else {
                    // In text mode a touch on the activity can close the keyboard, but only when
                    // btn_imm_hide is true.
                    if (btn_imm_hide && event.getAction() == MotionEvent.ACTION_DOWN) {
                        hideSoftInput();//收起软键盘
                    }
                }
                return super.onTouchEvent(event);
            }
        }

    }

    protected void hideSoftInput() {
        // Focus is cleared first so the field does not keep focus once the keyboard is gone.
        mEditTextContent.clearFocus();

        // isActive() is true only while some view is the active input target, so the hide request
        // is skipped otherwise.
        if (mInputMethodManager.isActive()) {
            mInputMethodManager
                    .hideSoftInputFromWindow(
                            mEditTextContent
                                    .getApplicationWindowToken(),
                            0);
        }
    }

    protected void showSoftInput() {
        mInputMethodManager.showSoftInput(mEditTextContent, 0);
    }

    protected void initListener() {
        //触摸列表时收起软键盘和面板
        mPullToRefreshListView
                .setHideBorderListener(new PullToRefreshListView.hideKeyBorderListener() {
                    public void hide() {
                        ChatActivity.this.hideSoftInput();//隐藏软键盘
                        ChatActivity.this.showViewMoreNormal();//显示正常的grid
                        ChatActivity.this.showViewBiaoqingNormal();
                    }
                });
        //点击聊天条目时收起软键盘和面板
        mPullToRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        ChatActivity.this.hideSoftInput();//隐藏软键盘
                        ChatActivity.this.showViewMoreNormal();//显示正常的grid
                        ChatActivity.this.showViewBiaoqingNormal();
                    }
                });
        // Back and the title both end the chat through the presenter, which finally calls
        // closeWindow.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPresenter.endChat();
            }
        });
        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mPresenter.endChat();
            }
        });
        // Type 0 opens the friend's profile and type 1 the group member list.
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = null;
                if (mHhType == 0) {
                    intent = new Intent(getBaseContext(), InfoPerson.class);
                    intent.putExtra("friend", mFriend);
                    intent.putExtra("type", "current_chat");
                } else if (mHhType == 1) {
                    intent = new Intent(getBaseContext(), QunZuChengyuanActivity.class);
                    intent.putExtra("im_Qun", mQun);
                }
                startActivity(intent);
            }
        });
        // The button's meaning depends on its exact label: the text " 发送 " with its spaces is set
        // in several places, and the comparison must match it character for character.
        mSendButton.setOnClickListener(new View.OnClickListener() {//发送按钮
            public void onClick(View v) {
                boolean isSend = mSendButton.getText().equals(" 发送 ");
                if (isSend) {//是否是发送
                    String contString = mEditTextContent.getText().toString();//获取输入内容
                    sendText(contString, mListQunMember);//发送消息
                    // After a send the @ state is reset, so the next message carries no mentions
                    // unless new ones are picked.
                    mListQunMember.clear();
                    cidNameMap.clear();
                    isContainAt = false;
                } else {
                    // Without text the button toggles the "more" panel; the emoji button is reset
                    // first, so the two panels never show together.
                    Drawable d = getResources().getDrawable(R.drawable.chatting_smile_face);
                    mBiaoqingButton.setBackgroundDrawable(d);
                    mBiaoqingButton.setPadding(0, 0, 0, 0);
                    mBiaoqingButton.setText("");
                    mBiaoqingButton.setTag(0);

                    // The tag holds a boxed Integer, so equals(0) compares against Integer 0. Tag
                    // 0 opens the panel and sets 1; tag 1 closes it and sets 0.
                    if (mSendButton.getTag().equals(0)) {    //当tag的值为0的时候
                        d = getResources().getDrawable(R.drawable.type_select_btn_sel);
                        mSendButton.setBackgroundDrawable(d);
                        mSendButton.setPadding(0, 0, 0, 0);
                        mSendButton.setText("");
                        mSendButton.setTag(1);
                        showViewMore();
                        showViewBiaoqingNormal();
                    } else if (mSendButton.getTag().equals(1)) {  //当tag的值为1的时候
                        d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                        mSendButton.setBackgroundDrawable(d);
                        mSendButton.setPadding(0, 0, 0, 0);
                        mSendButton.setText("");
                        mSendButton.setTag(0);
                        showViewMoreNormal();
                        showViewBiaoqingNormal();
                    }
                }
            }
        });

        mChangeChatTypeButton.setOnClickListener(new View.OnClickListener() {
            // Switches between the text field and the hold-to-record button; both panels are
            // closed first.
            public void onClick(View v) { //键盘和语音的切换
                showViewBiaoqingNormal();
                showViewMoreNormal();

                if (mPressedVocieBtnFlag) {
                    mPressRecordVoiceButton.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.VISIBLE);
                    mEditTextContent.setFocusable(true);
                    mEditTextContent.setFocusableInTouchMode(true);
                    mEditTextContent.requestFocus();
                    showSoftInput();                    //显示软键盘

                    Log.i("push", "size:" + mPullToRefreshListView.getCount());
                    // Selecting index getCount() scrolls the list to its last row.
                    mPullToRefreshListView.setSelection(mPullToRefreshListView.getCount());   //跳到最后一项
                    mPressedVocieBtnFlag = false;
                    mChangeChatTypeButton.setBackgroundResource(R.drawable.voice);
                    // Back in text mode the send button reflects whatever text is left in the
                    // field.
                    if (mEditTextContent.getText().toString().length() > 0) {
                        Drawable d = getResources().getDrawable(R.drawable.chat_send_btn);
                        mSendButton.setBackgroundDrawable(d);
                        mSendButton.setPadding(0, 0, 0, 0);
                        mSendButton.setText(" 发送 ");
                    } else {
                        Drawable d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                        mSendButton.setBackgroundDrawable(d);
                        mSendButton.setPadding(0, 0, 0, 0);
                        mSendButton.setText("");
                        mSendButton.setTag(0);
                    }
                } else {
                    mPressRecordVoiceButton.setVisibility(View.VISIBLE);
                    mEditTextContent.setVisibility(View.GONE);
                    mChangeChatTypeButton.setBackgroundResource(R.drawable.writes);
                    // Entering voice mode resets the send button to its panel-toggle state with
                    // tag 0.
                    mPressedVocieBtnFlag = true;
                    Drawable d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                    mSendButton.setBackgroundDrawable(d);
                    mSendButton.setPadding(0, 0, 0, 0);
                    mSendButton.setText("");
                    mSendButton.setTag(0);
                }
            }
        });
        mPressRecordVoiceButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }

        });
        //表情点击事件
        mBiaoqingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening emojis from voice mode switches back to the text field, since emojis are
                // inserted into it.
                if (mPressedVocieBtnFlag) {        //键盘和语音的切换
                    mPressRecordVoiceButton.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.VISIBLE);
                    mPressedVocieBtnFlag = false;
                    mChangeChatTypeButton.setBackgroundResource(R.drawable.voice);
                }
                Drawable d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                mSendButton.setBackgroundDrawable(d);
                mSendButton.setPadding(0, 0, 0, 0);
                mSendButton.setText("");
                mSendButton.setTag(0);
                // Tag 0 opens the emoji panel and closes "more"; tag 1 closes both. Each branch
                // flips the tag.
                if (mBiaoqingButton.getTag().equals(0)) {        //表情按钮状态切换
                    d = getResources().getDrawable(R.drawable.chatting_smile_face_sel);
                    mBiaoqingButton.setBackgroundDrawable(d);
                    mBiaoqingButton.setPadding(0, 0, 0, 0);
                    mBiaoqingButton.setText("");
                    mBiaoqingButton.setTag(1);
                    showViewBiaoqing();
                    showViewMoreNormal();
                } else if (mBiaoqingButton.getTag().equals(1)) {
                    d = getResources().getDrawable(R.drawable.chatting_smile_face);
                    mBiaoqingButton.setBackgroundDrawable(d);
                    mBiaoqingButton.setPadding(0, 0, 0, 0);
                    mBiaoqingButton.setText("");
                    mBiaoqingButton.setTag(0);
                    showViewMoreNormal();
                    showViewBiaoqingNormal();
                }
                // After the toggle the send button again reflects the field: " 发送 " when text is
                // present, otherwise the panel-toggle state.
                if (!mPressedVocieBtnFlag) {    //此处这个标志为false，表示当前为文字输入状态
                    if (mEditTextContent.getText().toString().length() > 0) {
                        d = getResources().getDrawable(R.drawable.chat_send_btn);
                        mSendButton.setBackgroundDrawable(d);
                        mSendButton.setPadding(0, 0, 0, 0);
                        mSendButton.setText(" 发送 ");
                    } else {
                        d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                        mSendButton.setBackgroundDrawable(d);
                        mSendButton.setPadding(0, 0, 0, 0);
                        mSendButton.setText("");
                        mSendButton.setTag(0);
                    }
                } else {
                    d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                    mSendButton.setBackgroundDrawable(d);
                    mSendButton.setPadding(0, 0, 0, 0);
                    mSendButton.setText("");
                    mSendButton.setTag(0);
                }
            }
        });
        //输入框
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            CharSequence str;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入参数含义：（s：当前输入内容，start：开始位置，before：原内容长度，count 当前新增字符数）
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // 输入参数含义：（s：原来内容，start：开始位置，count：将替换的长度，after：之后的长度）
                str = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Keeps the send button in step with the field's content. Emptying the field also
                // resets the tag to 0, so the next tap without text opens the "more" panel.
                if (s.length() > 0) {
                    Drawable d = getResources().getDrawable(R.drawable.chat_send_btn);
                    mSendButton.setBackgroundDrawable(d);
                    mSendButton.setPadding(0, 0, 0, 0);
                    mSendButton.setText(" 发送 ");
                } else {
                    Drawable d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                    mSendButton.setBackgroundDrawable(d);
                    mSendButton.setPadding(0, 0, 0, 0);
                    mSendButton.setText("");
                    mSendButton.setTag(0);
                }
            }
        });
        mEditTextContent.setOnClickListener(new View.OnClickListener() {        //点击输入框
            public void onClick(View v) {
                // Tapping the field closes both panels and resets the emoji button before asking
                // for the keyboard.
                Drawable d = getResources().getDrawable(R.drawable.chatting_smile_face);    //设置表情按钮的状态为正常的状态
                mBiaoqingButton.setBackgroundDrawable(d);
                mBiaoqingButton.setPadding(0, 0, 0, 0);
                mBiaoqingButton.setText("");
                mBiaoqingButton.setTag(0);
                showViewBiaoqingNormal();
                showViewMoreNormal();
                showSoftInput();        //显示软键盘
                // The 500 ms delay lets the keyboard appear before the list scrolls to its last
                // row.
                mPullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshListView.setSelection(mPullToRefreshListView.getCount());
                    }
                }, 500);
            }
        });
        //触摸输入框时收起面板
        mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ChatActivity.this.showViewMoreNormal();//显示正常的grid
                ChatActivity.this.showViewBiaoqingNormal();
                return false;
            }
        });
        mCameraButton.setVisibility(View.GONE);//隐藏拍摄按钮

        // Pulling down asks the presenter for the previous page; setListViewRefreshComplete later
        // stops the spinner.
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        mPresenter.loadPrePage();
                    }
                });
        btnCallPhone.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            public void onClick(View v) {
                // This local result shadows the isLack field; the menu is shown only when both
                // call and SMS permissions are present.
                boolean isLack = PermissionsUtil.PermissionChecker(ChatActivity.this, CALLPHONEPERMISSION);
                if (!isLack) {
                    BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                    List<MenuItem> menuItemList = new ArrayList<MenuItem>();

                    //添加打电话菜单项
                    MenuItem menuItem1 = new MenuItem();
                    menuItem1.setText("拨打电话");
                    menuItem1.setStyle(MenuItem.MenuItemStyle.COMMON);
                    // 绑定菜单项的点击事件

                    menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                        @Override
                        public void onClickMenuItem(View v, MenuItem menuItem) {
                            // 0 selects calling in CallPhoneOrSendMsg, and 1 selects texting.
                            CallPhoneOrSendMsg(0);
                        }
                    });

                    //添加发短信菜单项
                    MenuItem menuItem2 = new MenuItem();
                    menuItem2.setStyle(MenuItem.MenuItemStyle.COMMON);
                    menuItem2.setText("发送信息");
                    menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                        @Override
                        public void onClickMenuItem(View v, MenuItem menuItem) {
                            CallPhoneOrSendMsg(1);
                        }
                    });
                    menuItemList.add(menuItem1);
                    menuItemList.add(menuItem2);

                    //设置菜单项集合
                    bottomMenuFragment.setMenuItems(menuItemList);
                    // Shown through the platform fragment manager under a fixed tag.
                    bottomMenuFragment.show(getFragmentManager(),"BottomMenuFragment");
                }

            }
        });
    }

    // 0打电话;1发短信
    private void CallPhoneOrSendMsg(int type) {
        // Needs mFriend; the phone button is visible only in friend chats.
        String phoneNumber = mFriend.getMobile();
        if (!Utils.isEmpty(phoneNumber)) {
            Intent intent;
            // A mobile field with commas holds several numbers. For example, "A,B" splits into two
            // entries, and HuDongLianXiRenCallPhone lets the user pick one instead of dialing
            // directly.
            if (phoneNumber.indexOf(",") == -1) {// 不是多个电话号码
                if (type == 0) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    intent = new Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phoneNumber));
                    // 设置flag
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // The smsto: scheme opens a messaging app addressed to the number, with an
                    // empty body.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri
                            .parse("smsto:" + phoneNumber));
                    intent.putExtra("sms_body", "");
                }
            } else {// 多个电话号码
                if (type == 0) {
                    String[] strarrayPhone = phoneNumber.split(",");
                    intent = new Intent(ChatActivity.this,
                            HuDongLianXiRenCallPhone.class);
                    intent.putExtra("phonelist", strarrayPhone);
                } else {
                    String[] strarrayPhone = phoneNumber.split(",");
                    intent = new Intent(
                            ChatActivity.this,
                            HuDongLianXiRenCallPhone.class);
                    intent.putExtra("phonelist", strarrayPhone);
                    intent.putExtra("sms_body", "");
                }
            }
            startActivity(intent);
        } else {
            DialogUtils.showShortToast(this, "该用户没有登记电话号码");
        }
    }

    /**
     * 显示更多面板
     */
    private void showViewMore() {
        // The panel is a ViewStub and can be inflated only once, so later calls just show the
        // cached view.
        if (mMoreLayoutView != null) {
            mMoreLayoutView.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.viewstub_showmore);//添加拍照图库等面板
            mMoreLayoutView = stub.inflate();
            GridView gvAddMore = (GridView) mMoreLayoutView.findViewById(R.id.gv_chat_addmore);
            List<Map<String, Object>> gvInfo = new ArrayList<Map<String, Object>>();
            // The three titles and images line up by index, and the click switch uses those
            // indexes: 0 gallery, 1 file, 2 camera.
            String[] title = {"图库", "文件", "照相"};
            Object[] img = {BitmapFactory.decodeResource(getResources(), R.drawable.tuku),
                    BitmapFactory.decodeResource(getResources(), R.drawable.file),
                    BitmapFactory.decodeResource(getResources(), R.drawable.photo)};
            for (int i = 0; i < title.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", title[i]);
                map.put("img", img[i]);
                gvInfo.add(map);
            }
            AddMoreGridViewAdapter gvAdapter = new AddMoreGridViewAdapter(getBaseContext(), gvInfo);
            gvAddMore.setAdapter(gvAdapter);
            gvAddMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    switch (position) {
                        case 0:
                            // The gallery is opened only with every permission in PERMISSIONS
                            // granted; otherwise the tap does nothing here.
                            boolean isLack = PermissionsUtil.PermissionChecker(ChatActivity.this,
                                    PERMISSIONS);
                            if (!isLack) {
                                Intent picintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(picintent, REQUEST_XC);
                            }

                            break;

                        case 1:
                            Intent fileChooserIntent = new Intent(
                                    ChatActivity.this,
                                    FileChooserActivity.class);
                            fileChooserIntent.putExtra("path", "");
                            // The file chooser is started only when external storage is mounted.
                            if (Environment.getExternalStorageState()  //判断sd卡是否插入
                                    .equals(Environment.MEDIA_MOUNTED)) {
                                startActivityForResult(fileChooserIntent,
                                        REQUEST_SENDFILE);
                            } else {
                                DialogUtils.showShortToast(getBaseContext(),
                                        "您的SD卡不可用");
                            }
                            break;
                        case 2:
                            boolean isLacks = PermissionsUtil.PermissionChecker(ChatActivity.this,
                                    PERMISSIONS);
                            if (!isLacks) {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                try {
                                    // The target path is kept in the field because the camera's
                                    // result intent is not used to locate the photo.
                                    mTackPhotoSaveFilePath = PictureUtils.getImagePath(LoginUser.getUserDir());
                                    SavePath.getCameraPath(ChatActivity.this,
                                            mTackPhotoSaveFilePath);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(
                                                    mTackPhotoSaveFilePath)));
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
                                    startActivityForResult(intent,
                                            REQUEST_CAMERA);
                                } catch (Exception e) {
                                    DialogUtils.showLongToast(ChatActivity.this, "异常：" + e);
                                }

                            }

                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // The request codes are checked one after another rather than with else. Any exception,
        // such as missing result data, is printed and the result is dropped.
        try {
            if (requestCode == REQUEST_CAMERA)//拍照获取图片
            {
                // A cancelled camera or gallery returns before the later checks.
                if (resultCode != RESULT_OK) {
                    return;
                }
                setFromCamera(mTackPhotoSaveFilePath);
            }
            if (requestCode == REQUEST_XC)//相册获取图片
            {
                if (resultCode != RESULT_OK) {
                    return;
                }
                setFromGallery(data);
            }
            // No result-code check here. A preview closed without data makes data.getExtras()
            // throw, and the outer catch swallows it.
            if (requestCode == REQUEST_SENDPIC) {
                String path = data.getExtras().getString("path");
                sendImage(path);
            }
            // The file-chooser and member-picker results are handled only when the result is not
            // RESULT_CANCELED.
            if (resultCode != RESULT_CANCELED) {
                if (requestCode == REQUEST_SENDFILE) {
                    showViewMoreNormal();
                    String path = data.getExtras().getString(EXTRA_FILE_CHOOSER);//目标文件的路径

                    sendFile(path);
                }
                if (requestCode == CODE_PERSON) {
                    // The picked members' cids (cidNameMap) are sent with the next text message
                    // and cleared after each send.
                    atUtils.onActiviyResultBack(data, cidNameMap);
                    // The list is rebuilt from all picked cids, including earlier picks still in
                    // cidNameMap.
                    mListQunMember = new ArrayList<String>(cidNameMap.keySet());//获取群成员cid
                    isContainAt = true;
                } else if (requestCode == 876) {
                    if (resultCode == 555 || resultCode == 556) {
                        isLack = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setFromCamera(String path) throws Exception {
        // A null or empty path falls back to the camera path that SavePath derives from an empty
        // name.
        skipToShowImg((path == null || path.equals("")) ? SavePath.getCameraPath(getBaseContext(), "") : path);
    }

    private void setFromGallery(Intent data) throws Exception {
        if (data != null) {
            Uri uri = data.getData();//图像Uri
            String[] filePathColumn = {MediaStore.Images.Media.DATA};//图片的路径
            // Resolves the picked content Uri to a file path by querying its DATA column, then
            // reads the first row.
            Cursor cursor = this.getBaseContext().getContentResolver().query(uri, filePathColumn,
                    null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // The "more" panel is closed before the preview opens.
            showViewMoreNormal();
            skipToShowImg(picturePath);
        }
    }

    private void skipToShowImg(String path) {
        // Adds the path to the application-wide list on each call, and the whole list goes to the
        // preview as imgTotalNumPath.
        imApplication.getListContent().add(path);
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("path", path);
        b.putBoolean("isSign", false);
        b.putInt("position", 0);
        // The cast requires getListContent() to hold an ArrayList, otherwise ClassCastException.
        b.putStringArrayList("imgTotalNumPath",
                (ArrayList<String>) imApplication.getListContent());
        intent.setClass(this, HuDongShowImage.class);
        intent.putExtras(b);
        // The preview returns under REQUEST_SENDPIC, and onActivityResult then sends the returned
        // path as an image.
        startActivityForResult(intent, REQUEST_SENDPIC);
    }

    /**
     * 收起更多面板并恢复发送按钮状态
     */
    protected void showViewMoreNormal() {
        // Resets the send button for the current mode, then hides the "more" panel and the
        // keyboard; the emoji panel's visibility is left as it is.
        if (mPressedVocieBtnFlag) {
            Drawable d = getResources().getDrawable(R.drawable.type_select_btn_nor);
            mSendButton.setBackgroundDrawable(d);
            mSendButton.setPadding(0, 0, 0, 0);
            mSendButton.setText("");
            mSendButton.setTag(0);
        } else {
            if (mEditTextContent.getText().toString().length() > 0) {
                Drawable d = getResources().getDrawable(R.drawable.chat_send_btn);
                mSendButton.setBackgroundDrawable(d);
                mSendButton.setPadding(0, 0, 0, 0);
                mSendButton.setText(" 发送 ");
            } else {
                Drawable d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                mSendButton.setBackgroundDrawable(d);
                mSendButton.setPadding(0, 0, 0, 0);
                mSendButton.setText("");
                mSendButton.setTag(0);
            }
        }
        if (mMoreLayoutView != null) {
            mMoreLayoutView.setVisibility(View.GONE);
            mInputMethodManager.hideSoftInputFromWindow(mMoreLayoutView.getWindowToken(), 0);
        }

        if (mBiaoqingLayoutView != null) {
            mInputMethodManager.hideSoftInputFromWindow(mBiaoqingLayoutView.getWindowToken(), 0);
        }
    }

    //显示表情布局
    protected void showViewBiaoqing() {
        // Inflated on first use like the "more" panel; later calls only make it visible.
        if (mBiaoqingLayoutView != null) {
            mBiaoqingLayoutView.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.viewstub_showbiaoqing);
            mBiaoqingLayoutView = stub.inflate();

            ImageView page0 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page0_select);
            ImageView page1 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page1_select);
            ImageView page2 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page2_select);
            ImageView page3 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page3_select);
            ViewPager viewPager = (ViewPager) mBiaoqingLayoutView.findViewById(R.id.viewpager);

            LayoutInflater inflater = LayoutInflater.from(this);
            final ArrayList<GridView> grids = new ArrayList<GridView>();
            // Four grids make the four pager pages. Only the first gets its adapter here; the
            // other three are handed to Expression together with the page indicators.
            GridView gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
            GridView gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
            GridView gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
            GridView gView4 = (GridView) inflater.inflate(R.layout.grid4, null);
            String[] text = getResources().getStringArray(Expression.DEFAULT_SMILEY_TEXTS1);
            final ChatBiaoQingAdapter biaoqingAdapter = new ChatBiaoQingAdapter(this, text, Expressions.DEFAULT_SMILEY_RES_IDS, mEditTextContent);
            gView1.setAdapter(biaoqingAdapter);
            grids.add(gView1);
            grids.add(gView2);
            grids.add(gView3);
            grids.add(gView4);
            // The pager uses the fixed grid list: instantiateItem adds the page's grid to the
            // container and returns it as the key, which isViewFromObject matches by identity.
            PagerAdapter mPagerAdapter = new PagerAdapter() {
                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }

                @Override
                public int getCount() {
                    return grids.size();
                }

                @Override
                public void destroyItem(View container, int position, Object object) {
                    ((ViewPager) container).removeView(grids.get(position));
                }

                @Override
                public Object instantiateItem(View container, int position) {
                    ((ViewPager) container).addView(grids.get(position));
                    return grids.get(position);
                }
            };

            viewPager.setAdapter(mPagerAdapter);
            // Expression listens for page changes and receives the indicators and the text field.
            Expression guide = new Expression(this, mEditTextContent, page0, page1, page2, page3, gView2, gView3, gView4);
            viewPager.setOnPageChangeListener(guide);
        }
    }

    //显示正常的表情页面
    protected void showViewBiaoqingNormal() {
        // Resets the emoji button to its closed look and tag 0, hides the emoji panel and closes
        // the keyboard.
        Drawable d = getResources().getDrawable(R.drawable.chatting_smile_face);
        mBiaoqingButton.setBackgroundDrawable(d);
        mBiaoqingButton.setPadding(0, 0, 0, 0);
        mBiaoqingButton.setText("");
        mBiaoqingButton.setTag(0);
        if (mBiaoqingLayoutView != null) {
            mBiaoqingLayoutView.setVisibility(View.GONE);
            mInputMethodManager.hideSoftInputFromWindow(mBiaoqingLayoutView.getWindowToken(), 0);
        }
        if (mMoreLayoutView != null) {
            mInputMethodManager.hideSoftInputFromWindow(mMoreLayoutView.getWindowToken(), 0);
        }
    }

    /**
     * 初始化控件
     */
    protected void initView() {
        mRlContainer = (RelativeLayout) findViewById(R.id.rl_contain);
        btnRight = (Button) findViewById(R.id.right_btn);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        mChatMsgListView = mPullToRefreshListView.getRefreshableView();
        // The message list is registered for the activity's context menu.
        registerForContextMenu(mChatMsgListView);
        mSendButton = (Button) findViewById(R.id.btn_send);    //发送按钮
        // Both toggle tags start at 0 because the click handlers compare them with equals(0) and
        // equals(1); a null tag would throw there.
        mSendButton.setTag(0);
        mCameraButton = (Button) findViewById(R.id.bt_chat_camera);    //拍照按钮
        mBackButton = (Button) findViewById(R.id.btn_back);    //返回按钮
        mPressRecordVoiceButton = (TextView) findViewById(R.id.btn_rcd);
        mChangeChatTypeButton = (Button) findViewById(R.id.ivPopUp);    //录音按键的切换按钮
        // 按下语音录制按钮时弹出的布局
        mRecordVoiceLayoutView = findViewById(R.id.rcChat_popup);
        mRecordVoiceRecordLayoutView = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        mRecordVoiceLoadingLayoutView = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        // 大图标
        mRecordVoiceVolumeImageView = (ImageView) findViewById(R.id.volume);
        mSmallCancelButton = (ImageView) findViewById(R.id.img1);
        mCancelVoiceImageView = (ImageView) findViewById(R.id.sc_img1);
        mCancelVoiceLayoutView = (LinearLayout) findViewById(R.id.del_re);

        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        mBiaoqingButton = (Button) findViewById(R.id.iv_chat_biaoqing);
        mBiaoqingButton.setTag(0);
        mTitleTextView = (TextView) findViewById(R.id.tv_hudong_tip);
        btnCallPhone = (Button) findViewById(R.id.phone_btn);

        chatFrame = (FrameLayout) findViewById(R.id.framelayout_chat);

        // With TRANSCRIPT_MODE_NORMAL the list follows new rows only when it is already scrolled
        // to the bottom.
        mChatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mChatMsgListView.setStackFromBottom(false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open panel and only ends the chat when neither panel is visible.
        if ((mBiaoqingLayoutView != null && (mBiaoqingLayoutView.getVisibility() == View.VISIBLE))
                || (mMoreLayoutView != null && mMoreLayoutView.getVisibility() == View.VISIBLE)) {
            showViewBiaoqingNormal();
            showViewMoreNormal();
        } else {
            mPresenter.endChat();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWindowVisible = false;
    }

    @Override
    public void setPresenter(ChatContract.Presenter presenter) {
        // Called from the ChatPresenter constructor in initPresenter, so mPresenter is replaced on
        // each initPresenter call.
        mPresenter = presenter;
    }

    /**
     * Opens the member picker when the inserted text is exactly a half-width or full-width "@".
     */
    private class MyInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Only a lone "@" triggers: pasting "a@b" does not, and a deletion passes an empty
            // source.
            if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
                ChatActivity.this.goAt();
            }
            // Returning source unchanged keeps the "@" in the field.
            return source;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the presenter restarts each time the screen
        // comes back.
        mPresenter.start();
        mWindowVisible = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // REORDER_TO_FRONT brings this screen back for another conversation: show that one
        setIntent(intent);
        // The old presenter is detached before a new one is built, so it stops receiving bus
        // events and messages.
        AppBus.getInstance().unregister(mPresenter);
        IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
        // Clears the previous conversation so that initData, which only sets these when extras are
        // present, cannot leave the old friend or group in place.
        mFriend = null;
        mQun = null;
        pos = 0;
        mListQunMember.clear();
        cidNameMap.clear();
        // Removes the @ filter; initData installs it again only if the new conversation is a
        // group.
        mEditTextContent.setFilters(new InputFilter[0]);
        initData();
        initPresenter();
        loadData();
        new DBHelperSession(this).setSessionIsDelete(getFriendId());
        AppBus.getInstance().register(mPresenter);
        IMManager.addMsgHandler((MsgReceiveHandler) mPresenter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppBus.getInstance().unregister(mPresenter);
        IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
    }

    @Override
    public void setLastRefreshTime() {
        // Shows the current date and time, abbreviated, as the pull-to-refresh "last updated"
        // label.
        String label = DateUtils.formatDateTime(getBaseContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mPullToRefreshListView.getLoadingLayoutProxy()
                .setLastUpdatedLabel(label);
    }

    @Override
    public void setChatMessages(List<ChatMsgEntityVO> chatMsgEntitys) {
        // Duplicates are removed before the adapter sees the list.
        mAdapter.setData(removeSameData(chatMsgEntitys));
    }

    /**
     * Keeps the first message for each packedid, preserving order; messages with a null packedid
     * are all kept. For example, ids [a, b, a, null, null] give [a, b, null, null]. Each message
     * is compared with every one kept so far.
     */
    private List<ChatMsgEntityVO> removeSameData(List<ChatMsgEntityVO> chatMsgEntitys) {
        List<ChatMsgEntityVO> msgs = new ArrayList<>();
        for (ChatMsgEntityVO pmsg : chatMsgEntitys) {
            boolean allreadyHas = false;
            for (ChatMsgEntityVO msg : msgs) {
                if (pmsg.getPackedid() != null && msg.getPackedid() != null && pmsg.getPackedid().equals(msg.getPackedid())) {
                    allreadyHas = true;
                    break;
                }
            }
            if (!allreadyHas) {
                msgs.add(pmsg);
            }
        }
        return msgs;
    }

    @Override
    public void setSelection4ChatMessageListView(final int position) {
        // The 100 ms delay lets the list lay out the new data before the selection is applied.
        mChatMsgListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatMsgListView.setSelection(position);
            }
        }, 100);
    }

    @Override
    public void setListViewRefreshComplete() {
        // Posting runs the refresh-complete call on the view's thread, so the presenter may call
        // this from other threads.
        mPullToRefreshListView.post(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void clearEditTextViewContent() {
        mEditTextContent.setText("");
    }

    @Override
    public void showRecordVoiceTimeShort() {
        DialogUtils.showShortToast(this, "录音时间太短");
    }

    @Override
    public boolean isWindowVisible() {
        return mWindowVisible;
    }

    @Override
    public void closeWindow() {
        Intent i = new Intent();
        // Result code 10 goes to the caller; the "chat.finish" broadcast is sent after finish()
        // has been requested.
        setResult(10, i);
        finish();
        Intent broad = new Intent();
        broad.setAction("chat.finish");
        sendBroadcast(broad);
    }

    @Override
    public void removeHandlerFromSendVoiceMessage() {
        try {
            // Stops the volume polling loop, and any exception from the removal is only printed.
            mHandler.removeCallbacks(mPollTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callHandlerToSendVoiceMessage(final SoundMeter mSensor) {
        // Each run reads the recorder's amplitude, updates the volume icon, and posts mPollTask
        // again 300 ms later. The loop continues until removeHandlerFromSendVoiceMessage removes
        // it.
        mPollTask = new Runnable() {
            public void run() {
                double amp = mSensor.getAmplitude();//获取录音时的振幅
                ChatUntils.updateDisplay(amp, mRecordVoiceVolumeImageView);
                mHandler.postDelayed(mPollTask, 300);
            }
        };
        mHandler.postDelayed(mPollTask, 300);
    }
}
