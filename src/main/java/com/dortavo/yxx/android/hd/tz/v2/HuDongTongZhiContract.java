/*
 * Declares what the notification-group screen and its presenter owe each other. The view accepts
 * grouped list data, refresh-state updates and error toasts, and it reports whether its window is
 * visible; the presenter offers one load call.
 */
package com.dortavo.yxx.android.hd.tz.v2;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

import java.util.List;

public class HuDongTongZhiContract {

     public interface View extends BaseView<Presenter> {

        /**
         * 设置列表数据
         */
        void setTongZhiData(List<GroupBean> list);

        /**
         * 设置刷新view
         */
        void setRefreshView(boolean isRefresh);

        /**
         * 弹出异常类toast
         */
        void showExceptionToast(Exception e);

        /**
         * 判断 window 是否可见
         */
        boolean isWindowVisible();


    }

     public interface Presenter extends BasePresenter {

         /**
          * Loads the grouped notifications and hands the result to the view through
          * setTongZhiData.
          */
         void loadTongZhiData();

    }
}
