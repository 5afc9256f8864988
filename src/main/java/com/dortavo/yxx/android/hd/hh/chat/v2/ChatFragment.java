/*
 * Runs a one-to-one or group chat screen as the view half of a view/presenter pair. It inflates
 * the chat layout once and reads the friend or group from the launching intent. It then builds a
 * ChatPresenter from repositories keyed by sender and receiver ids, and forwards send, record,
 * page-back and end actions to it, while the presenter calls back through the ChatContract.View
 * methods to fill the adapter, scroll, finish refreshes and close the screen. Setup runs on the
 * first moment the fragment is both inflated and visible, and registers the presenter with the
 * event bus and the message-handler list; onDestroy undoes both registrations. Input-area state is
 * held in view tags, button text and mPressedVocieBtnFlag, which together decide whether the
 * more-actions panel, the emoji pager, the text box or the voice button is showing.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Toast;

import com.android.controls.allutils.SDCardUtils;
import com.android.controls.bottompopmenu.BottomMenuFragment;
import com.android.controls.bottompopmenu.MenuItem;
import com.android.controls.bottompopmenu.MenuItemOnClickListener;
import com.android.controls.permission.PermissionsUtil;
import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.android.BaseFragment;
import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.MsgReceiveHandler;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.application.IMApplication;
import com.dortavo.yxx.android.eventbus.AppBus;
import com.dortavo.yxx.android.hd.hh.chat.AddMoreGridViewAdapter;
import com.dortavo.yxx.android.hd.hh.chat.ChatBiaoQingAdapter;
import com.dortavo.yxx.android.hd.hh.chat.ChatUntils;
import com.dortavo.yxx.android.hd.hh.chat.Expressions;
import com.dortavo.yxx.android.hd.hh.chat.FileChooserActivity;
import com.dortavo.yxx.android.hd.hh.chat.InfoPerson;
import com.dortavo.yxx.android.hd.hh.chat.QunZuChengyuanActivity;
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
 * Suppresses the lint check that a fragment should be built only through a public no-argument
 * constructor, because this class is created through ChatFragment(int).
 */
@SuppressLint("ValidFragment")
public class ChatFragment extends BaseFragment implements ChatContract.View{

    /**
     * Intent extra key for a nested Bundle; initData reads from that nested bundle when the intent
     * has it, and otherwise from the intent's top-level extras.
     */
    public static final String EXTRA_BUNDLE = "launchBundle";
    /**
     * 启动方式 0：好友单聊，1：群聊
     */
    public static final String HUIHUA_TYPE = "huihuatype";
    public static final int RESULT_SAVE = 1;
    public static final int RESULT_BACK = 9;
    // 聊天对象(0,好友对象,1,群)
    protected int mHhType = 0;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: camera
     * capture, gallery pick, the image preview screen that returns a path to send, and the file
     * chooser.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_XC = 1;
    public static final int REQUEST_SENDPIC = 3;
    public static final int REQUEST_SENDFILE = 4;
    /**
     * Key under which the file chooser returns the chosen path; onActivityResult reads it for
     * REQUEST_SENDFILE and sends that file.
     */
    public static final String EXTRA_FILE_CHOOSER = "file_chooser";
    /**
     * Checked before voice recording, gallery pick and camera capture; when
     * PermissionsUtil.PermissionChecker reports a lack, the caller drops the action.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Checked before the call/SMS bottom menu is shown; a reported lack stops the click.
     */
    static final String[] CALLPHONEPERMISSION = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.SEND_SMS,
    };

    public static final int RESULT_SAVEPHOTO = 20;

    public static final int RESULT_PARAMERROR = -1;

    /**
     * Value of the "position" launch extra that marks a forwarded message; when pos equals it,
     * loadData sends the forwarded image or file straight away.
     */
    public static final int POS = 22;

    private RelativeLayout mTitleLayout;
    private InputMethodManager imm;
    private IMApplication imApplication;
    private FrameLayout chatFrame;

    /**
     * Created on the thread that constructs the fragment, so the polling task it runs can update
     * the volume ImageView.
     */
    private Handler mHandler = new Handler();
    /**
     * Self-reposting volume poller, kept in a field so removeHandlerFromSendVoiceMessage can
     * cancel the pending repost by reference.
     */
    private Runnable mPollTask;
    private PullToRefreshListView mPullToRefreshListView;
    private RelativeLayout mRlContainer;

    private ListView mChatMsgListView;

    private Button mSendButton;

    private Button btnRight;

    private Button mCameraButton;

    private TextView mTitleTextView;

    private TextView mPressRecordVoiceButton;

    private Button mChangeChatTypeButton;

    private View mRecordVoiceLayoutView;

    private LinearLayout mRecordVoiceRecordLayoutView;

    private LinearLayout mRecordVoiceLoadingLayoutView;

    private LinearLayout mCancelVoiceLayoutView;

    private ImageView mRecordVoiceVolumeImageView;

    private ImageView mSmallCancelButton;

    private ImageView mCancelVoiceImageView;

    private EditText mEditTextContent;

    private Button mBiaoqingButton;

    private Button mBackButton;

    private View mMoreLayoutView;

    private View mBiaoqingLayoutView;

    private View mFragmentView;

    private Button btnCallPhone;

    /**
     * Set once the view is inflated; lazyLoad requires it so that setup never runs findViewById
     * before mFragmentView exists.
     */
    private boolean isPrepared;

    /**
     * Guards the one-time setup in lazyLoad; onVisible also skips lazyLoad once it is true.
     */
    private boolean mHasLoadedOnce;

    /**
     * Assigned only in setPresenter; initPresenter does not keep the ChatPresenter it constructs,
     * so this field is filled only when setPresenter is invoked.
     */
    private ChatContract.Presenter mPresenter;

    private ChatMsgViewAdapter mAdapter;

    /**
     * 用于是否按住说话而进行的判断标志
     */
    private boolean mPressedVocieBtnFlag = false;

    /**
     * When true, a touch-down while in text mode makes voiceTouch hide the keyboard.
     */
    private boolean btn_imm_hide = false;

    /**
     * Empty hook called from onCreateView before the layout is inflated.
     */
    public void bindVoiceTouch() {
    }

    private InputMethodManager mInputMethodManager;

    /**
     * Voice-recording state used by voiceTouch: 1 means idle and 2 means recording. Only a down
     * event in state 1 starts recording and only an up event in state 2 sends or cancels, so an up
     * with no matching start is ignored.
     */
    private int flag = 1;

    /**
     * 选择
     */
    protected int pos = 0;

    /**
     * 拍照保存路径
     */
    private String mTackPhotoSaveFilePath;
    //单聊的对象
    private IM_Qun mQun = null;
    /**
     * Filled by initData from the launch extras; either this or mQun may stay null, and the title,
     * receiver id, call button and info screen read whichever one is set.
     */
    private IM_Friend mFriend = null;

    /**
     * True between onResume and onPause; the presenter reads it through isWindowVisible.
     */
    private boolean mWindowVisible;

    /**
     * Forward type and file path read from the intent in loadData; they default to empty strings
     * so the equals checks there work when the extras are missing.
     */
    private String mType = "";
    private String mForwardPath = "";

    private boolean isOnlyGly = false;
    private List<String> glyIds = new ArrayList<>();

    private int mZbType;

    /**
     * Null-guarded because mTitleLayout is bound only in initView, so calls made before the lazy
     * setup do nothing.
     */
    public void setTitleVisibility(int visibility) {
        if (mTitleLayout != null) {
            mTitleLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so isWindowVisible reports false while the screen is paused.
        mWindowVisible = false;
    }

    @Override
    public void setPresenter(ChatContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the presenter on every resume, not just the first one, before the window is
        // marked visible.
        mPresenter.start();
        mWindowVisible = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in lazyLoad; the cast to MsgReceiveHandler matches the
        // one used when adding the handler.
        AppBus.getInstance().unregister(mPresenter);
        IMManager.removeMsgHandler((MsgReceiveHandler) mPresenter);
    }

    public int getLayout() {
        // Layout inflated once in onCreateView and cached in mFragmentView.
        return R.layout.chat_main;
    }

    @Override
    public void setLastRefreshTime() {
        // Formats the current moment with both date and time in abbreviated form, following the
        // device locale, and shows it as the pull-to-refresh "last updated" label.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    @Override
    public void setChatMessages(List<ChatMsgEntityVO> chatMsgEntitys) {
        // Replaces the adapter's data with the presenter's list; scrolling is requested separately
        // through setSelection4ChatMessageListView.
        mAdapter.setData(chatMsgEntitys);
    }

    @Override
    public void setSelection4ChatMessageListView(final int position) {
        // Delayed by 100 ms so the jump runs after the list has handled any adapter change posted
        // just before, instead of selecting against the old row count.
        mChatMsgListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatMsgListView.setSelection(position);
            }
        }, 100L);
    }

    @Override
    public void setListViewRefreshComplete() {
        // Posted to the list's own thread so onRefreshComplete runs on the UI thread whichever
        // thread the presenter calls from.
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
        Toast.makeText(getActivity(), "录音时间太短", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isWindowVisible() {
        return mWindowVisible;
    }

    @Override
    public void closeWindow() {
        // Called by ChatPresenter.endChat (which has ended the chat): open panels are hidden and the
        // activity finishes.
        if ((mBiaoqingLayoutView != null && mBiaoqingLayoutView.getVisibility() == View.VISIBLE) || (mMoreLayoutView
                != null && mMoreLayoutView.getVisibility() == View.VISIBLE)) {
            // Both panels are hidden, and the keyboard dismissed through their window tokens,
            // whichever of the two was open.
            showViewBiaoqingNormal();
            showViewMoreNormal();
        }
        // Finishes the host activity, so this fragment goes with it.
        getActivity().finish();
    }

    @Override
    public void removeHandlerFromSendVoiceMessage() {
        try {
            // Removes the pending repost of mPollTask, which ends the 300 ms volume loop; any
            // exception is only logged.
            mHandler.removeCallbacks(mPollTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callHandlerToSendVoiceMessage(final SoundMeter mSensor) {
        // Each run reads the recorder amplitude, updates the volume image, then reposts itself 300
        // ms later. For example, one second of recording gives updates at about 0, 300, 600 and
        // 900 ms, and the loop continues until removeHandlerFromSendVoiceMessage removes it.
        mPollTask = new Runnable() {

            public void run() {
                double amp = mSensor.getAmplitude();
                ChatUntils.updateDisplay(amp, mRecordVoiceVolumeImageView);
                mHandler.postDelayed(mPollTask, 300);
            }
        };
        // The first run is posted immediately; later runs are scheduled by the task itself.
        mHandler.post(mPollTask);

    }

    @SuppressLint("ValidFragment")
    public ChatFragment(int type) {
        // The type is kept only in this field and is not written into the arguments bundle.
        mZbType = type;
    }

    public static ChatFragment newInstance(int position, int type) {
        // Stores the position in the arguments bundle, and passes the type through the
        // constructor.
        ChatFragment f = new ChatFragment(type);
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void onVisible() {
        // Runs the one-time setup on first visibility; lazyLoad also checks that the view is
        // already inflated.
        if (!mHasLoadedOnce) {
            lazyLoad();
        }
        super.onVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 默认隐藏软键盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Both fields hold the same input-method service; the keyboard helpers below use
        // mInputMethodManager.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        bindVoiceTouch();
        // The inflated view is cached and reused across onCreateView calls, and setup is attempted
        // as soon as it exists.
        if (mFragmentView == null) {
            int layoutId = getLayout();
            mFragmentView = inflater.inflate(layoutId, container, false);
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) mFragmentView.getParent();
        // A View can have only one parent, so a cached view still attached to an earlier container
        // is detached before being returned; otherwise adding it again would throw.
        if (null != parent) {
            parent.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    @Override
    protected void lazyLoad() {
        // Order matters here. initView must come before initData, which writes the title and the
        // call button. initData must come before initPresenter, which derives the receiver id from
        // mHhType and mFriend/mQun. The presenter must exist before loadData, whose forwarded
        // sends call mPresenter, and before it is registered for events and messages.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            initView();//view注入
            initData();//接收数据
            initPresenter();//初始化P层逻辑
            loadData();//加载数据
            initListener();
            AppBus.getInstance().register(mPresenter);
            IMManager.addMsgHandler((MsgReceiveHandler) mPresenter);
            mHasLoadedOnce = true;
        }
    }

    public void voiceTouch(MotionEvent event) {
        // Recording is handled only when no permission is missing and the SD card is available.
        boolean isLack = PermissionsUtil.PermissionChecker(getActivity(), PERMISSIONS);
        if (!isLack && SDCardUtils.checkSDCardAvailable()) {
            // Voice mode is on: the positions of the record button and the cancel area are read in
            // window coordinates and compared with the event position.
            if (mPressedVocieBtnFlag) {
                final int[] location = new int[2];
                mPressRecordVoiceButton.getLocationInWindow(location);
                final int btn_rc_Y = location[1];
                final int btn_rc_X = location[0];
                final int[] del_location = new int[2];
                mCancelVoiceLayoutView.getLocationInWindow(del_location);
                final int del_Y = del_location[1];
                final int del_x = del_location[0];
                // A down event starts recording only when it is below and to the right of the
                // button's top-left corner. For example, with the button's top at y=1700, a down
                // at y=1750 starts recording and one at y=1650 does not.
                if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                    if (!SDCardUtils.checkSDCardAvailable()) {
                        return;// 不发送消息
                    }
                    if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
                        mPressRecordVoiceButton.setBackgroundResource(R.drawable.voice_pressed);
                        mPressRecordVoiceButton.setTextColor(getResources().getColor(R.color.wh));
                        mPressRecordVoiceButton.setPadding(0, 0, 0, 0);
                        mRecordVoiceLayoutView.setVisibility(View.VISIBLE);
                        mRecordVoiceLoadingLayoutView.setVisibility(View.GONE);
                        mRecordVoiceRecordLayoutView.setVisibility(View.VISIBLE);
                        mSmallCancelButton.setVisibility(View.VISIBLE);
                        mCancelVoiceLayoutView.setVisibility(View.GONE);
                        mPresenter.startRecordVoiceContent();
                        flag = 2;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行发送消息
                    mPressRecordVoiceButton.setBackgroundResource(R.drawable.chat_send_voice_btn);
                    mPressRecordVoiceButton.setTextColor(getResources().getColor(android.R.color.background_dark));
                    mRecordVoiceLayoutView.setVisibility(View.GONE);
                    if (event.getY() >= del_Y && event.getY() <= del_Y + mCancelVoiceLayoutView.getHeight() && event
                            .getX() >= del_x && event.getX() <= del_x + mCancelVoiceLayoutView.getWidth()) {
                        mRecordVoiceLayoutView.setVisibility(View.GONE);
                        mSmallCancelButton.setVisibility(View.VISIBLE);
                        mCancelVoiceLayoutView.setVisibility(View.GONE);
                        flag = 1;
                        mPresenter.cacelSendVoiceMessage();
                    } else {
                        mRecordVoiceLayoutView.setVisibility(View.GONE);
                        mRecordVoiceRecordLayoutView.setVisibility(View.GONE);
                        flag = 1;
                        mPresenter.sendVoiceMessage();
                    }
                }
                // While the finger is above the button's top edge, the cancel area replaces the
                // small cancel icon, and it switches to its focused background and animates while
                // the finger is inside it.
                if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
                    Animation mLitteAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cancel_rc);
                    Animation mBigAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.cancel_rc2);
                    mSmallCancelButton.setVisibility(View.GONE);
                    mCancelVoiceLayoutView.setVisibility(View.VISIBLE);
                    mCancelVoiceLayoutView.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                    if (event.getY() >= del_Y && event.getY() <= del_Y + mCancelVoiceLayoutView.getHeight() && event
                            .getX() >= del_x && event.getX() <= del_x + mCancelVoiceLayoutView.getWidth()) {
                        mCancelVoiceLayoutView.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                        mCancelVoiceImageView.startAnimation(mLitteAnimation);
                        mCancelVoiceImageView.startAnimation(mBigAnimation);
                    }
                } else {
                    // 手势在语音录制按钮的范围内，隐藏取消区域
                    mSmallCancelButton.setVisibility(View.VISIBLE);
                    mCancelVoiceLayoutView.setVisibility(View.GONE);
                    mCancelVoiceLayoutView.setBackgroundResource(0);
                }
            } else {
                // In text mode the only touch handling is hiding the keyboard on a down event when
                // btn_imm_hide is set.
                if (btn_imm_hide && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput();
                }
            }
        }
    }

    /**
     * View注入
     */
    private void initView() {
        mRlContainer = (RelativeLayout) mFragmentView.findViewById(R.id.rl_contain);
        btnRight = (Button) mFragmentView.findViewById(R.id.right_btn);
        mPullToRefreshListView = (PullToRefreshListView) mFragmentView.findViewById(R.id.listview);
        mChatMsgListView = mPullToRefreshListView.getRefreshableView();
        // Registers the message list for context menus, so a long press on a row opens one.
        registerForContextMenu(mChatMsgListView);
        mSendButton = (Button) mFragmentView.findViewById(R.id.btn_send);
        // The send button's tag tracks the more-actions panel: 0 means closed and 1 means open;
        // its click handler and the emoji handlers switch it.
        mSendButton.setTag(0);
        mCameraButton = (Button) mFragmentView.findViewById(R.id.bt_chat_camera);
        mBackButton = (Button) mFragmentView.findViewById(R.id.btn_back);
        mPressRecordVoiceButton = (TextView) mFragmentView.findViewById(R.id.btn_rcd);
        mChangeChatTypeButton = (Button) mFragmentView.findViewById(R.id.ivPopUp);
        mRecordVoiceLayoutView = (View) mFragmentView.findViewById(R.id.rcChat_popup);
        mRecordVoiceRecordLayoutView = (LinearLayout) mFragmentView.findViewById(R.id.voice_rcd_hint_rcding);
        mRecordVoiceLoadingLayoutView = (LinearLayout) mFragmentView.findViewById(R.id.voice_rcd_hint_loading);
        mRecordVoiceVolumeImageView = (ImageView) mFragmentView.findViewById(R.id.volume);
        mSmallCancelButton = (ImageView) mFragmentView.findViewById(R.id.img1);
        mCancelVoiceImageView = (ImageView) mFragmentView.findViewById(R.id.sc_img1);
        mCancelVoiceLayoutView = (LinearLayout) mFragmentView.findViewById(R.id.del_re);
        mEditTextContent = (EditText) mFragmentView.findViewById(R.id.et_sendmessage);
        mBiaoqingButton = (Button) mFragmentView.findViewById(R.id.iv_chat_biaoqing);
        // The emoji button's tag tracks the emoji panel the same way: 0 means closed and 1 means
        // open.
        mBiaoqingButton.setTag(0);
        mTitleTextView = (TextView) mFragmentView.findViewById(R.id.tv_hudong_tip);
        btnCallPhone = (Button) mFragmentView.findViewById(R.id.phone_btn);
        chatFrame = (FrameLayout) mFragmentView.findViewById(R.id.framelayout_chat);

        // With normal transcript mode, the list scrolls to new rows only when it is already
        // showing the bottom.
        mChatMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mChatMsgListView.setStackFromBottom(false);
        mTitleLayout = (RelativeLayout) mFragmentView.findViewById(R.id.rl_layout);
        setTitleVisibility(View.VISIBLE);
    }

    private void initPresenter() {
        // Sender is the logged-in user. The receiver is the friend id for type 0 and the group id
        // for any other type, and it stays an empty string when the matching entity is null.
        String senderId = LoginUser.getUserid();
        String receiverId = "";
        if (mHhType == 0) {// 好友聊天
            if (null != mFriend) {
                receiverId = mFriend.getFriendid();
            }
        } else {// 群组聊天
            if (null != mQun) {
                receiverId = mQun.getQid();
            }
        }
        ChatRepository mChatRepository = Injection.provideChatRepository(getActivity());
        HuDongHuiHuaRepository mHuDongHuiHuaRepository = Injection.provideHuDongHuiHuaRepository(getActivity());
        // The repository receives the ids before the presenter is built on top of it.
        mChatRepository.initParams(senderId, receiverId, mHhType);
        new ChatPresenter(this, mChatRepository, mHuDongHuiHuaRepository, senderId, receiverId, mHhType);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        Bundle bundle = null;
        // Prefers the nested launch bundle; when it is absent, the intent's top-level extras are
        // used for every read below.
        if (getActivity().getIntent().hasExtra(EXTRA_BUNDLE)) {
            bundle = getActivity().getIntent().getBundleExtra(EXTRA_BUNDLE);
        } else {
            bundle = getActivity().getIntent().getExtras();
        }

        // Bundle.getInt gives 0 when the key is missing, so a launch without the type defaults to
        // a friend chat with the call button shown.
        mHhType = bundle.getInt(HUIHUA_TYPE);
        if (mHhType == 0) {
            btnCallPhone.setVisibility(View.VISIBLE);
        } else {
            btnCallPhone.setVisibility(View.GONE);
        }

        // Each entity is read from the chosen bundle when its key is found in either the intent or
        // that bundle.
        if (getActivity().getIntent().hasExtra("friend") || bundle.containsKey("friend")) {// 好友
            mFriend = (IM_Friend) bundle.getSerializable("friend");
        }
        if (getActivity().getIntent().hasExtra("im_Qun") || bundle.containsKey("im_Qun")) {// 群
            mQun = (IM_Qun) bundle.getSerializable("im_Qun");
        }
        if (getActivity().getIntent().hasExtra("position")) {// 如果是转发的数据
            pos = bundle.getInt("position");
        }

        // The title shows the friend's name when a friend is set; otherwise it shows the group's
        // name.
        if (null != mFriend) {
            mTitleTextView.setText(mFriend.getXm());
        } else if (null != mQun) {
            mTitleTextView.setText(mQun.getMc());
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {

        // A fresh adapter is attached before any forwarded send, so the presenter's updates have a
        // list to fill.
        mAdapter = new ChatMsgViewAdapter(getActivity());
        mChatMsgListView.setAdapter(mAdapter);

        // For a forwarded launch, "img" sends the path as an image and "file" sends it as a file;
        // any other type sends nothing.
        if (pos == POS) {// 如果是转发的数据
            if (getActivity().getIntent().hasExtra("type")) {
                mType = getActivity().getIntent().getExtras().getString("type");
            }
            if (getActivity().getIntent().hasExtra("forwardPath")) {
                mForwardPath = getActivity().getIntent().getExtras().getString("forwardPath");
            }

            if (mType.equals("img")) {
                sendImage(mForwardPath);
            } else if (mType.equals("file")) {
                sendFile(mForwardPath);
            }
        }

    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    private String getFriendId() {
        // Same id choice as initPresenter, except that it returns null instead of an empty string
        // when the entity is missing or the type is neither 0 nor 1.
        String senderId = null;
        if (mHhType == 0) {// 好友聊天
            if (null != mFriend) {
                senderId = mFriend.getFriendid();
            }
        } else if (mHhType == 1) {// 群组聊天
            if (null != mQun) {
                senderId = mQun.getQid();
            }
        }
        return senderId;
    }

    /**
     * Passed unchanged with every text message to the presenter; it starts empty.
     */
    private ArrayList<String> mListQunMember = new ArrayList<String>();

    private void sendText(String content, ArrayList<String> mListQunMember) {
        mPresenter.sendTextMessage(content, mListQunMember);
    }

    private void sendImage(String imagePath) {
        mPresenter.sendImageMessage(imagePath);
    }

    private void sendFile(String filePath) {
        mPresenter.sendFileMessage(filePath);
    }

    private void hideSoftInput() {
        // Focus is cleared first, and the keyboard is hidden only while the input method is active
        // for this window.
        mEditTextContent.clearFocus();
        // 隐藏软键盘，避免软键盘引发的内存泄露
        if (mInputMethodManager.isActive())
            mInputMethodManager.hideSoftInputFromWindow(mEditTextContent.getApplicationWindowToken(), 0);
    }

    private void showSoftInput() {
        // Asks the IME to show the keyboard for the text box; this takes effect only when the box
        // can take focus.
        mInputMethodManager.showSoftInput(mEditTextContent, 0);
    }

    private void initListener() {
        // Both a pull gesture on the list and a tap on a row dismiss the keyboard.
        mPullToRefreshListView.setHideBorderListener(new PullToRefreshListView.hideKeyBorderListener() {

            @Override
            public void hide() {
                // 隐藏软键盘，避免软键盘引发的内存泄露
                hideSoftInput();
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 隐藏软键盘，避免软键盘引发的内存泄露
                hideSoftInput();
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ending the chat goes through the presenter, which leads to closeWindow finishing
                // the activity.
                mPresenter.endChat();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Friend chats open the person's info screen marked as the current chat, and group
                // chats open the member list.
                Intent intent = null;
                if (mHhType == 0) {
                    intent = new Intent(getActivity(), InfoPerson.class);
                    intent.putExtra("friend", mFriend);
                    intent.putExtra("type", "current_chat");
                } else if (mHhType == 1) {
                    intent = new Intent(getActivity(), QunZuChengyuanActivity.class);
                    intent.putExtra("im_Qun", mQun);
                }
                startActivity(intent);
            }
        });

        // 发送消息按钮响应事件
        mSendButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One button serves two purposes. The text watcher sets its text to "发送" whenever
                // the box is non-empty; a click then sends the text, and with an empty box the
                // click toggles the more-actions panel. For example, typing "hi" makes the click
                // send "hi", while clearing the box makes the next click open the panel.
                boolean isSend = mSendButton.getText().equals("发送");
                if (isSend) {
                    // 点击发送按钮
                    String contString = mEditTextContent.getText().toString();
                    sendText(contString, mListQunMember);
                } else {
                    // Opening or closing the more panel always resets the emoji button to its
                    // closed state, so the two panels never both count as open.
                    Drawable d = getResources().getDrawable(R.drawable.chatting_smile_face);
                    mBiaoqingButton.setBackgroundDrawable(d);
                    mBiaoqingButton.setText("");
                    mBiaoqingButton.setTag(0);

                    // Tag 0 opens the more panel and sets the tag to 1; tag 1 closes it and sets
                    // the tag back to 0. The emoji panel is hidden in both cases.
                    if (mSendButton.getTag().equals(0)) {// 如果是没有按下显示更多内容的情况
                        d = getResources().getDrawable(R.drawable.type_select_btn_sel);
                        mSendButton.setBackgroundDrawable(d);
                        mSendButton.setText("");
                        mSendButton.setTag(1);

                        showViewMore();
                        showViewBiaoqingNormal();
                    } else if (mSendButton.getTag().equals(1)) {// 如果是按下情况
                        d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                        mSendButton.setBackgroundDrawable(d);
                        mSendButton.setText("");
                        mSendButton.setTag(0);

                        showViewMoreNormal();
                        showViewBiaoqingNormal();
                    }
                }
            }
        });

        // 切换消息类型(语音或者文字)，默认为文字，
        mChangeChatTypeButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to text shows the box, focuses it and opens the keyboard, then selects
                // past the last row to scroll to the end.
                if (mPressedVocieBtnFlag) {// 当前为语音输入状态，切换为文字输入
                    mPressRecordVoiceButton.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.VISIBLE);
                    mEditTextContent.setFocusable(true);
                    mEditTextContent.setFocusableInTouchMode(true);
                    mEditTextContent.requestFocus();
                    showSoftInput();
                    Log.i("push", "size:" + mPullToRefreshListView.getCount());
                    mPullToRefreshListView.setSelection(mPullToRefreshListView.getCount());
                    mPressedVocieBtnFlag = false;
                    mChangeChatTypeButton.setBackgroundResource(R.drawable.voice);
                } else {// 当前为文字输入状态，切换为语音输入
                    // Switching to voice hides the box and shows the hold-to-talk button; the
                    // panels are closed below in either direction.
                    mPressRecordVoiceButton.setVisibility(View.VISIBLE);
                    mEditTextContent.setVisibility(View.GONE);
                    mChangeChatTypeButton.setBackgroundResource(R.drawable.writes);
                    mPressedVocieBtnFlag = true;
                }
                showViewBiaoqingNormal();
                showViewMoreNormal();
            }
        });
        mPressRecordVoiceButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });
        // 正常模式和表情模式切换
        mBiaoqingButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening emoji from voice mode first restores the text box, because emoji go into
                // that box.
                if (mPressedVocieBtnFlag) {
                    mPressRecordVoiceButton.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.VISIBLE);
                    mPressedVocieBtnFlag = false;
                    mChangeChatTypeButton.setBackgroundResource(R.drawable.voice);
                }
                // Every emoji click marks the more panel closed on the send button's tag.
                Drawable d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                mSendButton.setBackgroundDrawable(d);
                mSendButton.setText("");
                mSendButton.setTag(0);

                // Tag 0 opens the emoji pager and sets the tag to 1; tag 1 closes it and sets the
                // tag back to 0. The more panel is hidden in both cases.
                if (mBiaoqingButton.getTag().equals(0)) {// 如果是没有按下表情的情况
                    d = getResources().getDrawable(R.drawable.chatting_smile_face_sel);
                    mBiaoqingButton.setBackgroundDrawable(d);
                    mBiaoqingButton.setText("");
                    mBiaoqingButton.setTag(1);

                    showViewBiaoqing();
                    showViewMoreNormal();
                } else if (mBiaoqingButton.getTag().equals(1)) {// 如果是按下情况
                    d = getResources().getDrawable(R.drawable.chatting_smile_face);
                    mBiaoqingButton.setBackgroundDrawable(d);
                    mBiaoqingButton.setText("");
                    mBiaoqingButton.setTag(0);

                    showViewMoreNormal();
                    showViewBiaoqingNormal();
                }
            }
        });
        // 监听文字框
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            CharSequence str;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                str = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text turns the send button into "发送"; an empty box restores the more-panel
                // icon and resets the tag to 0.
                if (s.length() > 0) {
                    Drawable d = getResources().getDrawable(R.drawable.chat_send_btn);
                    mSendButton.setBackgroundDrawable(d);
                    mSendButton.setText("发送");
                } else {
                    Drawable d = getResources().getDrawable(R.drawable.type_select_btn_nor);
                    mSendButton.setBackgroundDrawable(d);
                    mSendButton.setText("");
                    mSendButton.setTag(0);
                }
            }
        });
        mEditTextContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置背景
                Drawable d = getResources().getDrawable(R.drawable.chatting_smile_face);
                mBiaoqingButton.setBackgroundDrawable(d);
                mBiaoqingButton.setText("");
                mBiaoqingButton.setTag(0);
                showViewBiaoqingNormal();
                showViewMoreNormal();
                showSoftInput();
                // Delayed half a second to give the keyboard time to appear and resize the list
                // before scrolling to the last row.
                mPullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshListView.setSelection(mPullToRefreshListView.getCount());
                    }
                }, 500);
            }
        });

        // 隐藏拍照按钮
        mCameraButton.setVisibility(View.GONE);

        // 下拉刷新消息历史
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down asks the presenter for the previous page of history.
                mPresenter.loadPrePage();
            }
        });

        btnCallPhone.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // The menu is shown only when the call and SMS permissions are all granted.
                boolean isLack = PermissionsUtil.PermissionChecker(getActivity(), CALLPHONEPERMISSION);
                if (isLack) {
                    return;
                } else {
                    // Builds a two-item bottom menu: item one dials (type 0), item two composes an
                    // SMS (type 1). Both go through CallPhoneOrSendMsg.
                    BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                    List<MenuItem> menuItemList = new ArrayList<MenuItem>();
                    MenuItem menuItem1 = new MenuItem();
                    menuItem1.setText("拨打电话");
                    menuItem1.setStyle(MenuItem.MenuItemStyle.COMMON);
                    menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                        @Override
                        public void onClickMenuItem(View v, MenuItem menuItem) {
                            CallPhoneOrSendMsg(0);
                        }
                    });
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
                    bottomMenuFragment.setMenuItems(menuItemList);
                    // Shown through the activity's own FragmentManager.
                    bottomMenuFragment.show(getActivity().getFragmentManager(), "BottomMenuFragment");
                }
            }
        });
    }

    /**
     * 拨打电话或者发送信息
     * 0.拨打电话
     * 1:发送信息
     */
    private void CallPhoneOrSendMsg(int type) {
        // The mobile field may hold several numbers separated by commas. A single number goes
        // straight to the system dialer or SMS composer. Several numbers, such as "5551,5552", are
        // split into an array and passed to the HuDongLianXiRenCallPhone screen so the user can
        // pick one.
        String phoneNumber = mFriend.getMobile();//当phoneNumber有多个的时候用,隔开
        if (!Utils.isEmpty(phoneNumber)) {
            if (phoneNumber.indexOf(",") == -1) {
                Intent intent;
                if (type == 0) {
                    // The dial action opens the dialer with the number filled in; it does not
                    // place the call itself.
                    intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                    intent.putExtra("sms_body", "");
                }
                startActivity(intent);
            } else {
                String[] strarrayPhone = phoneNumber.split(",");
                Intent intent;
                if (type == 0) {
                    intent = new Intent(getActivity(), HuDongLianXiRenCallPhone.class);
                    intent.putExtra("phonelist", strarrayPhone);
                } else {
                    intent = new Intent(getActivity(), HuDongLianXiRenCallPhone.class);
                    intent.putExtra("phonelist", strarrayPhone);
                    intent.putExtra("sms_body", "");
                }
                startActivity(intent);
            }
        } else {
            // An empty or missing number only shows a short toast.
            DialogUtils.showShortToast(getActivity(), "该用户没有登记电话号码");
        }
    }


    // 点开列表
    private void showViewMore() {
        // A ViewStub can be inflated only once, so the first call inflates it and keeps the
        // result, and later calls only make it visible.
        if (mMoreLayoutView != null) {
            mMoreLayoutView.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) mFragmentView.findViewById(R.id.viewstub_showmore);
            mMoreLayoutView = stub.inflate();

            GridView gvAddMore = (GridView) mMoreLayoutView.findViewById(R.id.gv_chat_addmore);
            List<Map<String, Object>> gvInfo = new ArrayList<>();
            String[] title = {"图库", "文件", "照相"};
            Object[] img = {
                    BitmapFactory.decodeResource(getResources(), R.drawable.tuku),
                    BitmapFactory.decodeResource(getResources(), R.drawable.file),
                    BitmapFactory.decodeResource(getResources(), R.drawable.photo)};
            // The title and image arrays are parallel, so grid position i matches entry i: 0 is
            // gallery, 1 is file, 2 is camera.
            for (int i = 0; i < title.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", title[i]);
                map.put("img", img[i]);
                gvInfo.add(map);
            }
            AddMoreGridViewAdapter gvAdapter = new AddMoreGridViewAdapter(getActivity(), gvInfo);
            gvAddMore.setAdapter(gvAdapter);
            gvAddMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    switch (position) {
                        case 0:// 图库
                            boolean isLack = PermissionsUtil.PermissionChecker(getActivity(), PERMISSIONS);
                            if (isLack) {
                                return;
                            } else {
                                // Picks an image from the external media store; the result arrives
                                // as REQUEST_XC.
                                Intent picintent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(picintent, REQUEST_XC);
                            }
                            break;

                        case 1:// 文件
                            Intent fileChooserIntent = new Intent(getActivity(), FileChooserActivity.class);
                            fileChooserIntent.putExtra("path", "");
                            // The file chooser opens only when external storage is mounted;
                            // otherwise a toast is shown.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                startActivityForResult(fileChooserIntent, REQUEST_SENDFILE);
                            } else {
                                DialogUtils.showShortToast(getActivity(), "您的SD卡不可用");
                            }
                            break;

                        case 2:// 照相
                            boolean isLacks = PermissionsUtil.PermissionChecker(getActivity(), PERMISSIONS);
                            if (isLacks) {
                                return;
                            } else {
                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                try {
                                    // A new capture path under the user's directory is kept in the
                                    // field, because onActivityResult reads it back for
                                    // REQUEST_CAMERA. The EXTRA_OUTPUT extra tells the camera to
                                    // write the image there.
                                    mTackPhotoSaveFilePath = PictureUtils.getImagePath(LoginUser.getUserDir());
                                    SavePath.getCameraPath(getActivity(), mTackPhotoSaveFilePath);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTackPhotoSaveFilePath)));
                                    intent.putExtra("android.intent.extra.videoQuality", 0.3);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                } catch (Exception e) {
                                    DialogUtils.showLongToast(getActivity(), "异常：" + e);
                                }
                            }
                            break;
                    }
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // -1 is Activity.RESULT_OK; camera and gallery results with any other code are
            // dropped.
            if (requestCode == REQUEST_CAMERA) {// 系统照相返回
                if (resultCode != -1) {
                    return;
                }
                setFromCamera(mTackPhotoSaveFilePath);
            }

            if (requestCode == REQUEST_XC) {// 系统相册(返回)
                if (resultCode != -1) {
                    return;
                }
                setFromGallery(data);
            }

            // The preview screen's returned "path" extra is sent as an image; any exception, such
            // as missing data, is caught and logged below.
            if (requestCode == REQUEST_SENDPIC) {// 系统相册(缩略图发送)
                String path = data.getExtras().getString("path");
                sendImage(path);
            }

            // 0 is Activity.RESULT_CANCELED, which stops before the file branch; a chosen file
            // closes the more panel and is sent.
            if (resultCode == 0) {
                return;
            }
            if (requestCode == REQUEST_SENDFILE) {
                showViewMoreNormal();
                String path = data.getExtras().getString(EXTRA_FILE_CHOOSER);
                sendFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setFromCamera(String s) throws Exception {
        String photo = s;
        // When the stored capture path is null or empty, the path from SavePath.getCameraPath with
        // an empty name is used instead.
        if (photo == null || photo.equals("")) {
            photo = SavePath.getCameraPath(getActivity(), "");
        }
        skipToShowImg(photo);
    }

    private void setFromGallery(Intent data) throws Exception {
        // Resolves the picked content URI to a file path through the media store's DATA column;
        // the cursor is closed in finally even if reading fails.
        if (data != null) {
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
            String picturePath;
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
            showViewMoreNormal();
            skipToShowImg(picturePath);
        }
    }

    private void skipToShowImg(String s) {
        imApplication = (IMApplication) getActivity().getApplication();
        // The picked path is appended to the application's shared list, and that same list is
        // passed as imgTotalNumPath, so the preview receives every path added to it so far. The
        // cast requires the list to be an ArrayList.
        List<String> list = imApplication.getListContent();
        list.add(s);
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("path", s);
        b.putBoolean("isSign", true);
        b.putInt("position", 0);

        List<String> imgTotalNumPath = imApplication.getListContent();
        b.putStringArrayList("imgTotalNumPath", (ArrayList<String>) imgTotalNumPath);
        intent.setClass(getActivity(), HuDongShowImage.class);
        intent.putExtras(b);
        // The preview returns through REQUEST_SENDPIC, where its "path" result is sent.
        startActivityForResult(intent, REQUEST_SENDPIC);
    }

    // 关闭扩展列表
    private void showViewMoreNormal() {
        // Hides the more panel if it has been inflated, and dismisses the keyboard through
        // whichever panel exists; both share the fragment's window.
        if (mMoreLayoutView != null) {
            mMoreLayoutView.setVisibility(View.GONE);
            mInputMethodManager.hideSoftInputFromWindow(mMoreLayoutView.getWindowToken(), 0);
        }
        if (mBiaoqingLayoutView != null) {
            mInputMethodManager.hideSoftInputFromWindow(mBiaoqingLayoutView.getWindowToken(), 0);
        }
    }

    // 点开表情
    private void showViewBiaoqing() {
        // Lazily inflates the emoji stub on first use, for the same one-shot ViewStub reason as
        // the more panel.
        if (mBiaoqingLayoutView != null) {
            mBiaoqingLayoutView.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) mFragmentView.findViewById(R.id.viewstub_showbiaoqing);
            mBiaoqingLayoutView = stub.inflate();
            ImageView page0 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page0_select);
            ImageView page1 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page1_select);
            ImageView page2 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page2_select);
            ImageView page3 = (ImageView) mBiaoqingLayoutView.findViewById(R.id.page3_select);
            ViewPager viewPager = (ViewPager) mBiaoqingLayoutView.findViewById(R.id.viewpager);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final ArrayList<GridView> grids = new ArrayList<GridView>();
            GridView gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
            GridView gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
            GridView gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
            GridView gView4 = (GridView) inflater.inflate(R.layout.grid4, null);
            // Only the first page's grid gets its adapter here; the other three grids and the four
            // page indicators are handed to Expression.
            String[] text = getResources().getStringArray(Expression.DEFAULT_SMILEY_TEXTS1);
            ChatBiaoQingAdapter biaoqingAdapter = new ChatBiaoQingAdapter(getActivity(), text, Expressions.DEFAULT_SMILEY_RES_IDS, mEditTextContent);
            gView1.setAdapter(biaoqingAdapter);
            grids.add(gView1);
            grids.add(gView2);
            grids.add(gView3);
            grids.add(gView4);
            // Holds four prebuilt grids: instantiateItem adds the grid for a position to the pager
            // and returns that grid as the page key, and isViewFromObject matches by identity.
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
            Expression guide = new Expression(getActivity(), mEditTextContent, page0, page1, page2, page3, gView2, gView3, gView4);
            // The Expression instance listens for page changes on the pager.
            viewPager.setOnPageChangeListener(guide);
        }
    }

    // 关闭表情列表
    private void showViewBiaoqingNormal() {
        // Mirror of showViewMoreNormal: hides the emoji panel if it exists and dismisses the
        // keyboard through either panel's window token.
        if (mBiaoqingLayoutView != null) {
            mBiaoqingLayoutView.setVisibility(View.GONE);
            mInputMethodManager.hideSoftInputFromWindow(mBiaoqingLayoutView.getWindowToken(), 0);
        }
        if (mMoreLayoutView != null) {
            mInputMethodManager.hideSoftInputFromWindow(mMoreLayoutView.getWindowToken(), 0);
        }
    }
}
