/*
 * Lists purchasable plans as rows with a name and a yuan price, recycling row views through a
 * ViewHolder tag. The name depends on the plan type: type 1 shows a coin amount, and every other
 * type shows a number of months.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.Plan;

import java.util.List;

public class PlanListAdapter extends BaseAdapter {

	Context mContext;
	List<Plan> mPlanList;

	public PlanListAdapter(Context context, List<Plan> planList) {
		mContext = context;
		mPlanList = planList;

	}

	@Override
	public int getCount() {

		return mPlanList.size();
	}

	@Override
	public Object getItem(int position) {

		return mPlanList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The item is fetched before the holder, so a position outside the list throws before any
		// view is inflated.
		final Plan item = mPlanList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plan_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.plan_item_name);
			holder.price = (TextView) convertView.findViewById(R.id.plan_item_price);
			holder.planItemLayout = (LinearLayout) convertView.findViewById(R.id.plan_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Example: a fee of 30 gives "￥30"; the fee is concatenated as is, with no number
		// formatting.
		holder.price.setText("￥" + item.getFee());

		// Example: type 1 with 300 coins reads "300金币", while type 2 with 3 months reads "3个月".
		// Both branches give name and price the same color.
		if (item.getType() == 1) {
			holder.name.setText(item.getCoin() + "金币");
			holder.name.setTextColor(mContext.getResources().getColor(R.color.teacher_name_color));
			holder.price.setTextColor(mContext.getResources().getColor(R.color.teacher_name_color));
		} else {
			holder.name.setText(item.getMonth() + "个月");
			holder.name.setTextColor(mContext.getResources().getColor(R.color.teacher_name_color));
			holder.price.setTextColor(mContext.getResources().getColor(R.color.teacher_name_color));
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public TextView price;
		public LinearLayout planItemLayout;
	}

}
