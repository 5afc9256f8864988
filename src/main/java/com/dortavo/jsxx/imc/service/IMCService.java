package com.dortavo.jsxx.imc.service;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend_SQ;
import com.dortavo.jsxx.imc.bean.IM_Group;
import com.dortavo.jsxx.imp.bean.IMMsg;

import eb.dao.DataAccessException;
import eb.dao.ResultSetData;
import eb.dao.paging.PagingResultSetData;
import eb.service.Service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Obtained through AppProvider.createIMCService. Every method except addFriend declares a checked
 * exception. The delete methods narrow it to DataAccessException.
 */
public interface IMCService extends Service {
	
	/**
	 * 	申请加好友
	 * @param userId
	 * 		用户ID（可能是yby id，也可能是yby号码）
	 * @param reason
	 * 		申请理由
	 * @throws Exception 
	 */
	void applyMakeFriend(String userId,String reason) throws Exception;
	
	/**
	 * 	等同agreeMakeFriend(userId,agree,reason,null)
	 * @param userId
	 * 		需要同意或拒绝把自己加入好友的用户ID(可能是yby id，也可能是yby号码)
	 * @param agree
	 * 		同意或拒绝
	 * @param reason
	 * 		拒绝理由
	 * @throws Exception 
	 */
	void agreeMakeFriend(String userId,boolean agree,String reason) throws Exception;

	/**
	 * 把userId加入自己的groupId好友列表中
	 * @param userId
	 * @param agree     是否同意userId对自己的加好友申请
	 * @param reason    拒绝理由
	 * @param groupId   需要放进好友列表的群组ID
	 * @throws Exception
	 */
	void agreeMakeFriend(String userId, boolean agree, String reason, String groupId) throws Exception;

	/**
	 * id为userId的用户把id为targetId加入自己的好友中
	 * @param userId
	 * 		申请加好友的用户yby id(可能是yby id，也可能是yby号码)
	 * @param targetId
	 * 		需要加为好友的用户(可能是yby id，也可能是yby号码)
	 * @param reason
	 * 		申请理由
	 * @throws Exception 
	 */
	void introduceMakeFriend(String userId,String targetId,String reason) throws Exception;
	
	/**
	 * 同意或拒绝把自己添加到某些人的好友列表中，在指定时间内介绍人未得到回应就主动撤消
	 * @param userId
	 * 		被推荐成好友的yby id(可能是yby id，也可能是yby号码)
	 * @param agree
	 * 		同意或拒绝
	 * @param reason
	 * 		拒绝理由
	 * @throws Exception 
	 */
	void agreeIntroduceMakeFriend(String userId, boolean agree,
			String reason) throws Exception;
	
	/**
	 * 是否是好友
	 * @param userId
	 * 		待查询的用户ID（可能是yby id，也可能是yby号码）
	 * @param friendId
	 * 		当前用户的好朋友ID(可能是yby id，也可能是yby号码)
	 * @return
	 * 		是否是好朋友
	 * @throws Exception 
	 */
	boolean isFriend(String userId, String friendId) throws Exception;
	
	/**
	 * 列出指定用户的所有在线好朋友的yby id
	 * @param userId
	 * 		待查询的用户ID
	 * @return
	 * 		用户的好朋友的yby id作为值的List集合
	 * @throws Exception 
	 */
	List<String> listOnlineFriend(String userId) throws Exception;
	
	/**
	 * 列出指定用户的所有好朋友分类
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	List<IM_Group> listFriend(String userId) throws Exception;
	
	/**
	 * 列出指定用户最近的会话
	 * @param userId
	 * @param count
	 * 		最近N个
	 * @return
	 * @throws Exception 
	 */
	List<IMMsg> listSession(String userId, int count) throws Exception;
	
	/**
	 * 列出指定用户在指定时间之后的会话
	 * @param userId
	 * @param time
	 * 		指定最近时间
	 * @return
	 * @throws Exception 
	 */
	List<IMMsg> listSessionAfterTime(String userId, long time) throws Exception;
	
	/**
	 * 发送推送消息给m_px指定的用户
	 * @param pm 推送消息
	 * @param m_px 用户的位移或者isyou值
	 * @return 推送消息的消息ID
	 * @throws Exception
	 */
	String pushMessage(PushMsg pm, List<String> m_px) throws Exception;

	/**
	 * 修改该条消息已被阅读过
	 * @param pushid  推送消息的消息ID
	 * @throws Exception
	 */
	void readPushMsg(String pushid) throws Exception;
	
	/**
	 * 查询没有被发送到终端的消息
	 * @param userId 某用户ID
	 * @return
	 * @throws Exception
	 */
	ResultSetData queryUnreachedMsg(String userId) throws Exception ;
	
	/////////////////////////////消息记录服务开始///////////////////////////////////
	/**
	 * 取消息记录扩展（在线消息至少要给两秒钟来存储消息记录）
	 * 
	 * @param qunId
	 *            群组yid
	 * @param mid
	 *            客户端接收到的消息id
	 * @param size
	 *            取mid 如过size为负数：最旧的size条。如过size为正数：最近的size条。
	 * @return
	 */
	ResultSetData takeMucRecords(String qunId, long mid, int size) throws Exception;
	
	/**
	 * 取消息记录扩展（在线消息至少要给两秒钟来存储消息记录）
	 * 
	 * @param qunIds
	 *            群组yid集合
	 * @param mid
	 *            客户端接收到的消息id
	 * @param size
	 *            取mid 如过size为负数：最旧的size条。如过size为正数：最近的size条。
	 * @return
	 */
	ResultSetData takeMucRecords(Collection<String> qunIds, long mid,
			int size) throws Exception;
	
	/**
	 * 取消息记录
	 * @param userId
	 * @param mid 客户端接收到的消息id
	 * @param size 取mid 如过size为负数：最旧的size条。如过size为正数：最近的size条。
	 * @return
	 * @throws Exception
	 */
	ResultSetData takeMsgRecords(String userId, long mid, int size) throws Exception;
	
	/**
	 * 服务器端批量删除im客户端缓存的聊天数据
	 * @param imids
	 */
	int deleteJsxxHistorys(String... imids) throws DataAccessException;
	
	/**
	 * 服务器端根据消息ID批量删除缓存起来的推送消息
	 * @param imids
	 * @return 删除消息记录数量
	 * @throws DataAccessException
	 */
	int deletePushHistorys(String... imids) throws DataAccessException;
	
	/**
	 * 服务器群聊批量删除im客户端缓存的聊天数据
	 * @param imids
	 */
	int deleteQunHistorys(String... imids) throws DataAccessException;
	
	//////////////////////分页查询历史消息//////////////////////
	
	PagingResultSetData queryHistoryMessage(String userId, String friendId, int pageNo, int count) throws Exception;
	
	/**
	 * Timestamp form of the query above: isNewer and timestamp anchor the page in place of pageNo.
	 */
	PagingResultSetData queryHistoryMessage(String userId, String friendId, boolean isNewer, long timestamp, int count) throws Exception;
	
	/**
	 * Deprecated. The overload below takes the same parameters without serviceTime, and new
	 * callers should use that one.
	 */
	@Deprecated
	PagingResultSetData queryHistoryMessage(String userId, String friendId, long datepickerFirst, long datepickerLast, String input, int pageNo, int count, boolean serviceTime, String[] filterMsgType) throws Exception;
	
	/**
	 * Preferred search form. It differs from the deprecated overload only by dropping serviceTime.
	 */
	PagingResultSetData queryHistoryMessage(String userId, String friendId, long datepickerFirst, long datepickerLast, String input, int pageNo, int count, String[] filterMsgType) throws Exception;
	
	/**
	 * The queryJsxxHistory overloads come in pairs. Each form with reverse has a twin without it,
	 * and the last form adds chars. A change to one form's parameters likely needs the same change
	 * in its twin.
	 */
	PagingResultSetData queryJsxxHistory(String userId, String friendId,int pageNo, int count, boolean reverse, String[] filterMsgType) throws Exception;
	
	PagingResultSetData queryJsxxHistory(String userId, String friendId, int pageNo, int count, String[] filterMsgType) throws Exception;
	
	PagingResultSetData queryJsxxHistory(String userId,String friendId,boolean isNewer, long timestamp,int count,boolean reverse, String[] filterMsgType) throws Exception;
	
	PagingResultSetData queryJsxxHistory(String userId, String friendId, boolean isNewer, long timestamp, int count, String[] filterMsgType) throws Exception;
	
	PagingResultSetData queryJsxxHistory(String userId, String friendId, boolean isNewer, long timestamp, int count, String[] filterMsgType, String chars) throws Exception;
	
	/**
	 * Push history can be queried three ways: by page, by timestamp, or by page limited to the
	 * given messageType values.
	 */
	PagingResultSetData queryHistoryPushMessage(String userId,int pageNO,int count) throws Exception;
	
	PagingResultSetData queryHistoryPushMessage(String userId,boolean isNewer,long timestamp,int count) throws Exception;
	
	PagingResultSetData queryHistoryPushMessage(String userId, int[] messageType, int pageNo, int count) throws Exception;

	/**
	 * These ...2 methods have the same parameters as the queryHistoryPushMessage methods above.
	 * Only the name chooses which server operation runs, so swapping one for the other still
	 * compiles.
	 */
	PagingResultSetData queryHistoryPushMessage2(String userId,int pageNO,int count) throws Exception;

	PagingResultSetData queryHistoryPushMessage2(String userId,boolean isNewer,long timestamp,int count) throws Exception;

	PagingResultSetData queryHistoryPushMessage2(String userId, int[] messageType, int pageNo, int count) throws Exception;
	
	/**
	 * Narrows the timestamp query to a single push type, ty. queryPushHistoryTys below takes no
	 * type.
	 */
	PagingResultSetData queryPushHistoryByTy(String userId, boolean isNewer, long timestamp, int ty, int count) throws Exception;
	
	PagingResultSetData queryPushHistoryTys(String userId, boolean isNewer, long timestamp, int count) throws Exception;
	
	/////////////////////////////消息记录服务结束///////////////////////////////////
	/**
	 * 获取用户的好友分组以及名称
	 * @param userId
	 * @return
	 */
	IM_Friend_SQ getFriendSq(String userId) throws Exception;
	
	/**
	 * Batch form with the same result shape as IMCQunService.listQunSqzt: a String-keyed map of
	 * Short values for the given userIds.
	 */
	Map<String, Short> listFriendSqzt(List<String> userIds) throws Exception;
	
	/**
	 * Unlike its neighbours, this method declares no checked exception and returns an int.
	 */
	int addFriend(String groupId,String friendid,String beizhu);
	
	/**
	 * Paged by start and limit, not by pageNo and count as in the history queries.
	 */
	PagingResultSetData getMsgStatus(String imcid, int start, int limit) throws Exception;
	
	/**
	 * IOS登陆
	 * @param imcid
	 * @param token
	 * @param devid
	 * @param curVersion
	 */
	int iosLogin(String imcid, String token,String devid,String curVersion) throws Exception;
	
	/**
	 * IOS登出
	 * @param imcid
	 * @param devid
	 */
	int iosLogout(String imcid,String devid)throws Exception;
	
}
