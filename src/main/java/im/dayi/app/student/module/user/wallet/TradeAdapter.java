/*
 * Binds each Trade to a cash_recharge_history_item row showing amount, date and category, and
 * reuses rows through a ViewHolder kept in the view tag.
 */
package im.dayi.app.student.module.user.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.model.Trade;

import java.util.List;

public class TradeAdapter extends BaseListAdapter<Trade> {

    public TradeAdapter(Context context, List<Trade> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Trade item = getItem(position);
        // Only a new row is inflated and looked up; a recycled row reuses its holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cash_recharge_history_item, null);
            holder = new ViewHolder();
            holder.amountText = (TextView) convertView.findViewById(R.id.recharge_amount);
            holder.timeText = (TextView) convertView.findViewById(R.id.recharge_time);
            holder.typeText = (TextView) convertView.findViewById(R.id.recharge_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String amountText = item.getCoinStr();
        // A leading minus marks money going out and is drawn black; any other amount, such as
        // "+10" or "10", uses my_wallet_balance. Setting the color in both branches stops a
        // recycled row from keeping the previous record's color.
        if (amountText.startsWith("-")) {
            holder.amountText.setTextColor(context.getResources().getColor(R.color.public_black));
        } else {
            holder.amountText.setTextColor(context.getResources().getColor(R.color.my_wallet_balance));
        }
        holder.amountText.setText(amountText);
        holder.timeText.setText(item.getDate());
        holder.typeText.setText(item.getCategoryStr());
        return convertView;
    }

    private class ViewHolder {
        TextView amountText, typeText, timeText;
    }

}
