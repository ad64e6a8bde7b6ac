/*
 * Turns each Trade into a coin-income row showing a colored coin count, the creation date, the
 * expiry text and the category. Rows are recycled: a new row is inflated only when the list passes
 * no old view, and the looked-up TextViews are kept in a holder stored as the view's tag, so reuse
 * skips the lookups.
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
 * 金币收益
 */
public class CoinIncomeAdapter extends BaseListAdapter<Trade> {

    public CoinIncomeAdapter(Context context, List<Trade> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CoinIncomeViewHolder vh;
        Trade t = getItem(i);
        if (view == null) {
            // Inflating with a null parent means the root layout parameters of coin_income_item
            // are not applied against the list.
            view = LayoutInflater.from(context).inflate(R.layout.coin_income_item, null);
            vh = new CoinIncomeViewHolder();
            vh.countView = (TextView)view.findViewById(R.id.coin_income_item_count);
            vh.dateView = (TextView)view.findViewById(R.id.coin_income_item_date);
            vh.expireView = (TextView)view.findViewById(R.id.coin_income_item_expire);
            vh.categoryView = (TextView)view.findViewById(R.id.coin_income_item_category);
            // The holder is stored on the view so that the else branch can recover the same
            // TextViews when this view is passed back for another position.
            view.setTag(vh);
        } else {
            vh = (CoinIncomeViewHolder) view.getTag();
        }

        // The count is wrapped in an HTML font tag and parsed, so only the number is colored; a
        // coin count of 5 shows as a colored 5 followed by 金币.
        vh.countView.setText(Html.fromHtml("<font color='#48a5d1'>" + t.getCoinCount() + "</font> 金币"));
        vh.dateView.setText(t.getDate());
        vh.expireView.setText(t.getExtra());
        vh.categoryView.setText(t.getCategoryStr());
        return view;
    }

    /**
     * Holds one row's TextViews; the fields are filled once per inflated row and read on every
     * later bind.
     */
    class CoinIncomeViewHolder {
        TextView countView;
        TextView dateView;
        TextView expireView;
        TextView categoryView;
    }
}
