/*
 * Declares the contract between the contact screen and its presenter. The Presenter takes user
 * actions such as opening organisation groups, filtering friends and opening chats. The View
 * receives the resulting group, chat group and search lists to display.
 */
package com.dortavo.yxx.android.hd.lxr.v2;

import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.base.BasePresenter;
import com.dortavo.yxx.android.base.BaseView;

import java.util.List;
import java.util.Map;

public class HuDongLianXiRenContract {
	public interface View extends BaseView<Presenter>{

		void setParentGroupListViewData(List<IM_Group> childGroupDatas,
				IM_Group leaderGroup, String orgName);

		void setChildGroupListViewData(List childGroupAdapterData);

		void showChildGroupListView(List childGroupAdapterData);

		void notifyDataSetChangedQunZhuListView();

		void showGroupNavToolBar(List<IM_Group> navList);

		void setQunZuListViewData(List<IM_Qun> qunZuDatas);

		void setSearchLianXiRenListViewData(
				List<Map<String, Object>> searchLianXiRenAdapterDatas);

		/**
		 * These two overloads open a chat view for either a chat group or a single friend,
		 * matching the Presenter's openDetailChat variants.
		 */
		void showDetailChatUi(IM_Qun qun);

		void showDetailChatUi(IM_Friend friend);

	}

	public interface Presenter extends BasePresenter{

		void refreshParentGroupAndChildGroup(String orgId);

		/**打开左侧联系人树中组织的子节点**/
		void openLeftGroupDetailChild(IM_Group group);

		void openNextChildGroup(IM_Group group);

		void filterFriend(String keyword, boolean ifFilterOrg);

		/**群组详情查看窗口**/
		void openDetailChat(IM_Qun qun);

		/**打开联系人对话框**/
		void openDetailChat(String friendId);

		/**打开联系人对话框**/
		void openDetailChat(IM_Friend item);

	}
}
