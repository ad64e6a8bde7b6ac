/*
 * Renders each Bill as a recharge row with a description that depends on the payment type, the fee
 * and the bill time. Row views are inflated from coin_trade_item only when none is recycled, and
 * their TextViews are kept in a holder in the view's tag.
 */
package im.dayi.app.student.module.user.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.model.Bill;

import java.util.List;

public class RechargeRecordAdapter extends BaseListAdapter<Bill> {

    public RechargeRecordAdapter(Context context, List<Bill> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        RechargeRecordViewHolder vh;
        Bill bill = getItem(i);
        if (view == null) {
            vh = new RechargeRecordViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.coin_trade_item, null);
            vh.countView = (TextView)view.findViewById(R.id.trade_item_count);
            vh.categoryView = (TextView)view.findViewById(R.id.trade_item_category);
            vh.dateView = (TextView)view.findViewById(R.id.trade_item_date);
            view.setTag(vh);
        } else {
            vh = (RechargeRecordViewHolder) view.getTag();
        }

        // pay_type 1 shows coins gained, for example a count of 5 gives "获得5金币". Type 2 shows
        // months of a monthly plan, for example 3 gives "包月，3个月". Type 3 shows the bill's desc
        // text. Any other value leaves countView as it was, so a recycled row keeps its previous
        // text.
        if (bill.getPay_type().intValue() == 1) {
            vh.countView.setText("获得" + bill.getCount() + "金币");
        } else if (bill.getPay_type().intValue() == 2) {
            vh.countView.setText("包月，" + bill.getCount() + "个月");
        } else if (bill.getPay_type().intValue() == 3) {
            vh.countView.setText(bill.getDesc());
        }
        // The fee is shown after a yuan sign and a space, so a fee of 30 reads "¥ 30".
        vh.categoryView.setText("¥ " + bill.getFee());
        vh.dateView.setText(bill.getBill_time());

        return view;
    }

    /**
     * Holds the three TextViews of one row so that recycled rows skip the findViewById lookups.
     */
    private class RechargeRecordViewHolder {
        public TextView countView;
        public TextView categoryView;
        public TextView dateView;
    }
}
