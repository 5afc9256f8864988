package com.dortavo.yxx.android.hd.hh.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.im.android.R;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.NrHelper;
import com.dortavo.yxx.android.cache.IMFriendCache;
import com.dortavo.yxx.android.cache.IMQunAndDiscusCache;
import com.dortavo.yxx.android.db.entity.ChatSessionEntity;
import com.dortavo.yxx.android.injection.Injection;
import com.dortavo.yxx.android.utils.BadgeView;

import eb.android.EBApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The date formats below are built without an explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class HuDongHuihuaAdapter extends BaseAdapter {
	private List<ChatSessionEntity> mChatSessions;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Returns the live list, not a copy.
	 */
	public List<ChatSessionEntity> getmChatSessions() {
		return mChatSessions;
	}
	public void setmChatSessions(List<ChatSessionEntity> mChatSessions) {
		this.mChatSessions = mChatSessions;
	}
	private OnShowItemClickListener onShowItemClickListener;

	/**
	 * A null list becomes an empty one, so getCount never sees null.
	 */
	public HuDongHuihuaAdapter(Context context,List<ChatSessionEntity> cs) {
		this.mContext = context;
		if (cs != null) {
			mChatSessions = cs;
		} else {
			mChatSessions = new ArrayList<ChatSessionEntity>();
		}
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Leaves the context, inflater and list null. getView needs the other constructor.
	 */
	public HuDongHuihuaAdapter() {
		super();
	}

	public void setData(List<ChatSessionEntity> cs) {
		if (cs != null) {
			mChatSessions = cs;
		} else {
			mChatSessions = new ArrayList<ChatSessionEntity>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mChatSessions.size();
	}

	@Override
	public Object getItem(int position) {
		return mChatSessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.hd_main_hh_item, null);
			holder.sessionIcon = (ImageView) convertView
					.findViewById(R.id.iv_huodong_xiaoxi_img);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_xiaoxi_title);
			holder.tvNews = (TextView) convertView
					.findViewById(R.id.tv_hudong_xiaoxi_news);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_hudong_xiaoxi_content);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_hudong_xiaoxi_time);
			holder.tvTip = (TextView) convertView
					.findViewById(R.id.tv_hudong_xiaoxi_tip);
			holder.cbChoose = (CheckBox) convertView
					.findViewById(R.id.cb_hh_choose);
			// One badge per inflated row, anchored to tvNews and reused on recycling.
			holder.bgNewMsg = new BadgeView(mContext, holder.tvNews);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ChatSessionEntity cs = mChatSessions.get(position);
		if (cs.isShow()) {
			holder.cbChoose.setVisibility(View.VISIBLE);
		} else {
			holder.cbChoose.setVisibility(View.GONE);
		}
		// The listener is bound before setChecked. Restoring the state on a recycled row can
		// therefore call onShowItemClick for this row's entity. onShowItemClickListener is called
		// without a null check.
		holder.cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					cs.setChecked(true);
				} else {
					cs.setChecked(false);
				}
				onShowItemClickListener.onShowItemClick(cs);
			}
		});
		holder.cbChoose.setChecked(cs.isChecked());

		// 0: 单聊, 2: 群组, 1: 讨论组
		if (cs.getTy() == 0) {
			IM_Friend f = IMFriendCache.cache.getFriend(cs.getFriendId());
			if (f != null) {
				String userId = f.getFriendid();
				ImageView userAvatorImageView = holder.sessionIcon;
				setUserAvator(userId, userAvatorImageView);
				holder.tvTitle.setText(f.getXm());
			}else{
				holder.sessionIcon.setImageResource(R.drawable.chat_person);
				holder.tvTitle.setText(cs.getFriendId() + ",找不到用户姓名");
				holder.bgNewMsg.hide();
			}
		} else if(cs.getTy() == 2 || cs.getTy() == 1){
			// The group icon is set before the lookup, so uncached groups still get an icon. This
			// also detaches any avatar load still pending on this view.
			setQunIcon(cs.getTy(), holder.sessionIcon);
			IM_Qun q = IMQunAndDiscusCache.cache.getQun(cs.getFriendId());
			if(q != null){
				String qid= q.getQid();
				ImageView userAvatorImageView = holder.sessionIcon;
				holder.tvTitle.setText(q.getMc());
			}else{
				holder.tvTitle.setText(cs.getFriendId() + ",找不到群组名");
				holder.bgNewMsg.hide();
			}
		}
		
		int newMsgNum = cs.getNewMsgCount();
		if(newMsgNum > 0){
			// Counts above 99 show an ellipsis: 150 gives "…", 42 gives "42". Badges hidden above
			// for unknown contacts are shown again here when the count is positive.
			if(newMsgNum > 99){
				holder.bgNewMsg.setText("…");
			}else{
				holder.bgNewMsg.setText(newMsgNum+"");
			}
			holder.bgNewMsg.show();
		}else{
			holder.bgNewMsg.hide();
		}
		
		String content = cs.getContent();
		String parseContent = NrHelper.getSimpleContent(content,
				cs.getUserId());
		// The tip appears only when ATFLAG starts the preview and there are unread messages. Every
		// occurrence of ATFLAG is then removed. If the flag occurs only later in the text, tvTip
		// keeps its previous visibility.
		if (parseContent.contains(NrHelper.ATFLAG)) {
			String isAtContent = parseContent.substring(0,
					NrHelper.ATFLAG.length());
			if (isAtContent.equals(NrHelper.ATFLAG)) {
				parseContent = parseContent.replace(NrHelper.ATFLAG, "");
				if (newMsgNum > 0) {
					holder.tvTip.setVisibility(View.VISIBLE);
				} else {
					holder.tvTip.setVisibility(View.GONE);
				}
			}
		} else {
			holder.tvTip.setVisibility(View.GONE);
		}
		holder.tvContent.setText(parseContent);
		long sendTime = cs.getSj().getTime();
		Calendar cal = Calendar.getInstance();
		// Sets the start of today plus 1 ms. Messages after it show "HH:mm"; earlier ones show
		// month and day. A message at exactly 00:00:00.001 falls into the month-and-day format.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 1);
		long currentDayStartTime = cal.getTimeInMillis();
		DateFormat sdf = null;
		if (sendTime > currentDayStartTime) {
			sdf = new SimpleDateFormat("HH:mm");
		} else {
			sdf = new SimpleDateFormat("MM月dd日");
		}
		String timeStr = sdf.format(cs.getSj());
		holder.tvTime.setText(timeStr);

		return convertView;
	}
	
	private void setQunIcon(final short qunType, ImageView qunIconImageView) {
		UserAvatorManager userAvatorManager = Injection.provideUserAvatorManager(EBApplication.app);
        // The tag holds the last avatar request on this view. Removing its listener stops an
        // earlier load from painting into a recycled row.
        UserAvator userAvator = (UserAvator) qunIconImageView.getTag();
        if (userAvator != null) {
            userAvatorManager.removeLoadImageListener(userAvator.userId, 1, userAvator.loadImageListener);
        }
        if(qunType == 2){
        	qunIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_qunzu));
        }else if(qunType == 1){
        	qunIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_taolunzu));
        }else {
        	qunIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_qunzu));
        }
	}

	private void setUserAvator(final String userId, final ImageView userAvatorImageView) {
        // Shows the placeholder first, so a recycled row does not display the previous avatar
        // while loading.
        userAvatorImageView.setImageResource(R.drawable.chat_person);
		UserAvatorManager userAvatorManager = Injection.provideUserAvatorManager(EBApplication.app);
        UserAvator userAvator = (UserAvator) userAvatorImageView.getTag();
        if (userAvator != null) {
            userAvatorManager.removeLoadImageListener(userAvator.userId, 1, userAvator.loadImageListener);
        }

        UserAvatorManager.LoadImageListener loadImageListener = new UserAvatorManager.LoadImageListener() {
        	
            @Override
            public void loadSucess(Bitmap bitmap) {
                if (bitmap != null) {
                    userAvatorImageView.setImageBitmap(bitmap);
                } else {
                    userAvatorImageView.setImageResource(R.drawable.chat_person);
                }
            }

            @Override
            public void loadFail() {
                userAvatorImageView.setImageResource(R.drawable.chat_person);
            }
        };
        UserAvator newUserAvator = new UserAvator(userId, loadImageListener);
        userAvatorImageView.setTag(newUserAvator);

        userAvatorManager.getIcon(userId, 1, loadImageListener);
	}

	/**
	 * Pairs a userId with its listener, so that exact listener can be removed later.
	 */
	public class UserAvator {
        public String userId;
        public UserAvatorManager.LoadImageListener loadImageListener;

        public UserAvator(String userId, UserAvatorManager.LoadImageListener loadImageListener) {
            this.userId = userId;
            this.loadImageListener = loadImageListener;
        }
    }

	public void setOnShowItemClickListener(
			OnShowItemClickListener onShowItemClickListener) {
		this.onShowItemClickListener = onShowItemClickListener;
	}

	public interface OnShowItemClickListener {
		void onShowItemClick(ChatSessionEntity cs);
	}

	class ViewHolder {
		private ImageView sessionIcon;
		private TextView tvTitle;
		private TextView tvNews;
		private TextView tvContent;
		private TextView tvTime;
		private TextView tvTip;
		private CheckBox cbChoose;
		private BadgeView bgNewMsg;
	}

}
