/*
 * Feeds a list of Bill records into a list view, one row per bill in list order. Each row is
 * inflated once, and its three text views are kept in a ViewHolder stored as the view tag, so
 * recycled rows skip the lookups. getView then rewrites the coin, price and time texts from the
 * bill at that position.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.Bill;

import java.util.List;

public class MyBillListAdapter extends BaseAdapter {
	/**
	 * The field holds the caller's list reference, so the caller's later changes show up once
	 * notifyDataSetChanged is called.
	 */
	private List<Bill> mBillList;
	private Context mContent;

	public MyBillListAdapter(List<Bill> billList, Context content) {
		this.mBillList = billList;
		this.mContent = content;
	}

	@Override
	public int getCount() {
		return mBillList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBillList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bill data = mBillList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContent).inflate(
					R.layout.activity_mybill_item, null);
			holder.coin = (TextView) convertView
					.findViewById(R.id.mybillitem_coin);
			holder.rmb = (TextView) convertView.findViewById(R.id.mybillitem_rmb);
			holder.date = (TextView) convertView
					.findViewById(R.id.mybillitem_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Pay type 1 shows the count as coins gained. Type 2 shows it as months of a monthly plan,
		// and type 3 shows the bill's own description. Any other value sets no coin text, so the
		// row keeps what it already held.
		if (data.getPay_type() == 1) {
			holder.coin.setText("获得" + data.getCount().toString() + "金币");
		} else if (data.getPay_type() == 2) {
			holder.coin.setText("包月，"+data.getCount().toString() + "个月");
		}else if(data.getPay_type() == 3){
			holder.coin.setText(data.getDesc());
		}
		// The price gets a yuan-sign prefix. toString is called on getFee and on getCount, so both
		// must be non-null for the types that use them.
		holder.rmb.setText("¥ " + data.getFee().toString());
		holder.date.setText(data.getBill_time());
		return convertView;
	}

	private class ViewHolder {
		public TextView coin;
		public TextView rmb;
		public TextView date;
	}
}
