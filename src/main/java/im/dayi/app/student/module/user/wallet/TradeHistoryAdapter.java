/*
 * Renders each Trade as a coin-transaction row with a colored coin string, a date and a category.
 * It uses the same coin_trade_item layout as the recharge rows, and it recycles views through a
 * holder kept in the view's tag.
 */
package im.dayi.app.student.module.user.wallet;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.model.Trade;

import java.util.List;

/**
 * 交易记录Adapter
 */
public class TradeHistoryAdapter extends BaseListAdapter<Trade> {

    public TradeHistoryAdapter(Context context, List<Trade> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TradeHistoryViewHolder vh;
        Trade t = getItem(i);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.coin_trade_item, null);
            vh = new TradeHistoryViewHolder();
            vh.countView = (TextView)view.findViewById(R.id.trade_item_count);
            vh.dateView = (TextView)view.findViewById(R.id.trade_item_date);
            vh.categoryView = (TextView)view.findViewById(R.id.trade_item_category);
            view.setTag(vh);
        } else {
            vh = (TradeHistoryViewHolder) view.getTag();
        }

        // coinStr is inserted as a string into HTML and parsed, so a value such as "+10" appears
        // colored before 金币, and any markup inside it would also be interpreted.
        vh.countView.setText(Html.fromHtml("<font color='#48a5d1'>" + t.getCoinStr() + "</font> 金币"));
        vh.dateView.setText(t.getDate());
        vh.categoryView.setText(t.getCategoryStr());
        return view;
    }

    /**
     * Caches the row's TextViews once per inflated view; the rows have no expiry field, unlike the
     * coin-income rows.
     */
    class TradeHistoryViewHolder {
        TextView countView;
        TextView dateView;
        TextView categoryView;
    }
}
