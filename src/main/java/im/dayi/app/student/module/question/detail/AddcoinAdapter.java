/*
 * Lists coin amounts as "+N金币" items. An amount above the user's coin balance from UserUtils is
 * drawn disabled and cannot be tapped. Any other amount can be tapped to become the single
 * selected value. A tap stores the amount in mSelectedValue and calls notifyDataSetChanged, so
 * every visible row is redrawn and only the matching amount gets the active background. Callers
 * read the choice through getSelectedValue.
 */
package im.dayi.app.student.module.question.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.core.UserUtils;

import java.util.List;

public class AddcoinAdapter extends BaseAdapter {
	private Context mContext;
	private UserUtils mUserUtils;
	private List<Integer> mListData;

	/**
	 * Starts as the first list value, so the list must be non-null and hold at least one amount
	 * when the adapter is built.
	 */
	int mSelectedValue;

	public AddcoinAdapter(Context context, List<Integer> list) {
		mContext = context;
		mUserUtils = UserUtils.getInstance();
		mListData = list;
		mSelectedValue = mListData.get(0);
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Integer getItem(int position) {
		// Out-of-range positions yield 0 instead of throwing.
		if (position >= 0 && position < getCount()) return mListData.get(position);
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ItemHolder {
		TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int coin = getItem(position);
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_question_detail_addcoin_item, null);
			holder = new ItemHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.pop_question_detail_addcoin_item);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		holder.textView.setText("+" + coin + "金币");

		// The balance is read again on each bind, so a changed balance shows after the next
		// redraw. Disabled rows also drop any click listener left on a recycled view.
		if (coin > mUserUtils.getUserCoin()) {
			holder.textView.setBackgroundResource(R.drawable.question_coin_item);
			holder.textView.setTextColor(mContext.getResources().getColor(R.color.question_pop_text_disable));
			holder.textView.setOnClickListener(null);
		} else {
			// Selection is matched by value, not position, so equal amounts in the list are
			// highlighted together.
			if (coin == mSelectedValue) {
				holder.textView.setBackgroundResource(R.drawable.question_coin_item_active);
			} else {
				holder.textView.setBackgroundResource(R.drawable.question_coin_item);
			}
			holder.textView.setTextColor(mContext.getResources().getColor(R.color.public_title));
			holder.textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectedValue = coin;
					notifyDataSetChanged();
				}

			});
		}

		return convertView;
	}

	public int getSelectedValue() {
		return mSelectedValue;
	}
}
