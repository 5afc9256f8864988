/*
 * Base contract for list row items: a presenter that exposes its view and refreshes it from a
 * ChatMsgEntityVO, and a view that returns its Android view.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2.item;

import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;

public class ItemViewContract {
    /**
     * Inside this class, the unqualified View names the nested View interface rather than
     * android.view.View, which is why the nested interface spells out the Android type in full.
     */
    public interface Presenter extends BasePresenter {
        /**
         * 获取子项视图
         *
         * @return
         */
        View getView();

        /**
         * 刷新子项
         *
         * @param newEntityVO
         */
        void refreshView(ChatMsgEntityVO newEntityVO);
    }

    /**
     * 表示视图的基类
     */
    public interface View extends BaseView<Presenter> {
        /**
         * 获取视图
         *
         * @return
         */
        android.view.View getView();
    }

}
