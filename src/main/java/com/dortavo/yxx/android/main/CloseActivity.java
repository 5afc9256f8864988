package com.dortavo.yxx.android.main;

import com.dortavo.yxx.android.application.BaseActivity;

/**
 * 加入退出列表的Activity（BaseActivity），安全退出时一并关闭
 */
public class CloseActivity extends BaseActivity {
}
