/*
 * Binds Trade items to list rows, one row per trade showing its coin amount, date and category.
 * getView reuses recycled row views and keeps their three text views in a ViewHolder stored as the
 * view's tag, so each view is looked up only once per inflated row.
 */
package im.dayi.app.student.module.user.credit;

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

public class CreditRecordAdapter extends BaseListAdapter<Trade> {

    public CreditRecordAdapter(Context context, List<Trade> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        Trade entity = getItem(i);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.coin_trade_item, null);
            holder = new ViewHolder();
            holder.countView = (TextView) convertView.findViewById(R.id.trade_item_count);
            holder.dateView = (TextView) convertView.findViewById(R.id.trade_item_date);
            holder.categoryView = (TextView) convertView.findViewById(R.id.trade_item_category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The coin string is wrapped in a font tag and parsed as HTML, so a value of +10 becomes
        // <font color='#48a5d1'>+10</font> and is drawn in that colour.
        holder.countView.setText(Html.fromHtml("<font color='#48a5d1'>" + entity.getCoinStr() + "</font>"));
        holder.dateView.setText(entity.getDate());
        holder.categoryView.setText(entity.getCategoryStr());
        return convertView;
    }

    class ViewHolder {
        TextView countView;
        TextView dateView;
        TextView categoryView;
    }
}
