/*
 * List adapter for the payment options. Each row shows a title, a description, an icon and a
 * checkbox taken from one PayListViewSelected. The list is the activity's own instance, so
 * selection changes made there show up after notifyDataSetChanged.
 */
package com.dortavo.payandshare.use.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.payandshare.R;

import java.util.List;

/**
 * 生成订单ListView Adapter
 */
public class PayOrderAdapter extends BaseAdapter {

	/**
	 * Shared by reference with the activity, which flips the selected flags and then tells the
	 * adapter to redraw.
	 */
	private List<PayListViewSelected> listSelected;

	private Context context;

	public PayOrderAdapter(Context context, List<PayListViewSelected> dytcSelected) {
		this.context = context;
		this.listSelected = dytcSelected;
	}

	@Override
	public int getCount() {
		return listSelected.size();
	}

	@Override
	public Object getItem(int position) {
		return listSelected.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the items have no id of their own.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// View holder pattern: lookups happen only for new rows, and recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the parent's layout params are not applied to the row
			// root.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pay_make_order_listview_item, null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_pay_name);
			holder.tvInfo = (TextView) convertView
					.findViewById(R.id.tv_pay_name_introduce);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_icon_logo);
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_pay_choose);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PayListViewSelected select = listSelected.get(position);
		// Each map needs "title", "info" and "icon" keys; a missing key makes toString throw.
		holder.tvTitle.setText(select.getPayOrderway().get("title")
				.toString());
		holder.tvInfo.setText(select.getPayOrderway().get("info")
				.toString());
		String flag = select.getPayOrderway().get("icon").toString();

		// Only "wx" and "zfb" set an icon; any other value keeps whatever image the recycled row
		// last showed.
		if (flag.equals("wx")) {
			holder.ivIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wx_icon));
		} else if (flag.equals("zfb")) {
			holder.ivIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.zfblogo));
		}

		// The checkbox is set in both branches because a recycled row still holds its previous
		// checked state.
		if (select.isSelected()) {
			holder.cbCheck.setChecked(true);
		} else {
			holder.cbCheck.setChecked(false);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvTitle, tvInfo;

		ImageView ivIcon;

		CheckBox cbCheck;
	}
}
