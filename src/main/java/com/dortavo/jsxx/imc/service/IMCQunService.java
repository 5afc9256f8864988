package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member;
import com.dortavo.jsxx.imc.bean.IM_Qun_Member_SQ;

import eb.dao.paging.PagingResultSetData;
import eb.service.Service;

import java.util.List;
import java.util.Map;

/**
 * 易班群聊相关服务
 * @see IM_Qun
 */
public interface IMCQunService extends Service {
	/**
	 * 获取群聊信息
	 * @param qunId 群聊ID
	 * @return 群聊信息
	 * @throws Exception 
	 * @see IM_Qun
	 */
	IM_Qun getQun(String qunId) throws Exception;
	
	/**
	 * 将oa流程所在的qun转化为普通qun
	 * @param oaId oa的id
	 * @return 群聊信息
	 * @throws Exception
	 */
	IM_Qun getOAQun(String oaId) throws Exception;

	/**
	 * 获取群聊与讨论组
	 * @param userId yby id
	 * @param expand 返回结果是否包含所有 IM_Qun_Member 信息
	 * @return
	 * @throws Exception
	 */
	List<IM_Qun> listQunAndDiscus(String userId, boolean expand) throws Exception;

	/**
	 * 获取群聊
	 * @param userId yby id
	 * @param expand 返回结果是否包含所有 IM_Qun_Member 信息
	 * @return
	 * @throws Exception
	 */
	List<IM_Qun> listQun(String userId, boolean expand) throws Exception;

	/**
	 * 获取讨论组
	 * @param userId yby id
	 * @param expand 返回结果是否包含所有 IM_Qun_Member 信息
	 * @return
	 * @throws Exception
	 */
	List<IM_Qun> listDiscus(String userId, boolean expand) throws Exception;
	
	/**
	 * 列出群成员
	 * @param qunId
	 * @return
	 */
	List<IM_Qun_Member> listQunMember(String qunId) throws Exception;
	
	/**
	 * 创建一个群聊，返回群聊的ID
	 * @param im_Qun
	 * @return
	 */
	String addQun(IM_Qun im_Qun) throws Exception;
	
	/**
	 * 修改群聊信息，若群名称为空字符串则重置群名称
	 * @param im_Qun
	 */
	void modifyQun(IM_Qun im_Qun) throws Exception;
	
	/**
	 * 群主删除群信息
	 * @param qunId 群聊ID
	 */
	void removeQun(String qunId) throws Exception;
	
	/**
	 * 群成员主动离开群聊或讨论组，对于群主会禁用该群聊或讨论组，不能发消息，但能收消息
	 * @param qunId 群聊ID
	 */
	void leave(String qunId) throws Exception;
	
	/**
	 * 当前群聊或讨论组的群主把一些人踢出群聊或讨论组
	 * @param qunId 群聊ID
	 * @param userIds 群员yby id(多个以分号分开)
	 */
	void kick(String qunId, String userIds) throws Exception;
	
	/**
	 * 当前群聊或讨论组的群成员邀请朋友入群聊（群成员）或讨论组（创建者）
	 * @param qunId 群聊ID
	 * @param userIds 朋友yby id(多个以分号分开)
	 * @param reason 邀请理由
	 */
	void inviteJoinQun(String qunId, String userIds, String reason) throws Exception;

	/**
	 * 群成员回应入群聊邀请
	 * @param qunId
	 * @param agreed 是否同意
	 * @param reason 拒绝理由
	 */
	void agreeInviteJoinQun(String qunId, boolean agreed, String reason,String userId) throws Exception;
	
	/**
	 * 好友申请群成员或者群成员申请好友
	 * @param qunId 群ID
	 * @param reason 理由
	 */
	void applyJoinQun(String qunId, String reason) throws Exception;

	/**
	 * 群成主回应入群聊申请，若提交了过多或过少的群成员，当实际准入的人数超过当前qun的最大容量时，根据角色选择自动筛选群成员进入自己的群
	 * @param qunId 群ID
	 * @param agreed 是否接受该申请
	 * @param reason 拒绝理由
	 */
	void agreeApplyJoinQun(String qunId, boolean agreed, String reason,String userId) throws Exception;
	
	/**
	 * 发消息时查询群聊信息
	 * @param qunId
	 * @return
	 */
	IM_Qun_Member_SQ getQunSq(String qunId) throws Exception;
	
	/**
	 * Batch lookup for several quns in one call. The result maps String keys to Short values, the
	 * same shape as listFriendSqzt in IMCService for users. An empty qunIds list is passed through
	 * as is.
	 */
	Map<String, Short> listQunSqzt(List<String> qunIds) throws Exception;
	
	/**
	 * 对于离线称的可以设置pageNO大于等于0
	 * 对于在线的可以设置为-1
	 * @param qunId
	 * @param pageNO
	 * @param count
	 * @return
	 * @throws Exception
	 */
	PagingResultSetData queryHistoryQunMessage(String qunId,int pageNO,int count) throws Exception;
	
	/**
	 * Timestamp form of the paged query above. isNewer and timestamp fix the starting point
	 * instead of pageNO, and count caps the rows returned.
	 */
	PagingResultSetData queryHistoryQunMessage(String qunId,boolean isNewer,long timestamp,int count) throws Exception;
	
	/**
	 * Page-number form with two extras: serviceTime, and filterMsgType, an array of message types
	 * sent with the query. The shorter overloads send neither, so they cannot filter by type.
	 */
	PagingResultSetData queryHistoryQunMessage(String qunId,int pageNO,int count,boolean serviceTime,String[] filterMsgType) throws Exception;
	
	/**
	 * Timestamp form with the same serviceTime and filterMsgType extras as the page-number
	 * overload above. A change to the extras in one form likely needs the same change in the
	 * other.
	 */
	PagingResultSetData queryHistoryQunMessage(String qunId,boolean isNewer,long timestamp,int count,boolean serviceTime,String[] filterMsgType) throws Exception;
 
	//////////////////////////////// 群聊讨论组接口 ///////////////////////////////////////
	
	/**
	 * 群成主回应讨论组的入群邀请
	 * @param qunId
	 * @param agreed
	 * @param reason
	 * @throws Exception
	 */
	void agreeInviteJoinQun(String qunId, boolean agreed, String reason) throws Exception;
	
	/**
	 * 群成主回应入群聊申请
	 * @param qunId 群ID
	 * @param agreed 是否接受该申请
	 * @param reason 拒绝理由
	 */
	void agreeApplyJoinQun(String qunId, boolean agreed, String reason) throws Exception;
	
	/**
	 * 当前群聊或讨论组的群成员邀请朋友入讨论组
	 * @param qunId 群ID
	 * @param userIds 朋友yby id(多个以分号分开)
	 */
	void inviteJoinDiscus(String qunId, String userIds) throws Exception;
	
}
