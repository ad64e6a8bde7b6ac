/*
 * Lists add-coin amounts for a popup, greys out any amount above the user's coin balance, and
 * tracks one selected amount. getView reads the balance from UserPrefs on every bind. Clicks on
 * affordable rows update the selection and redraw the list, and getSelectedValue hands the choice
 * back to the caller.
 */
package im.dayi.app.student.module.question.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.manager.prefs.UserPrefs;

import java.util.List;

/****************************************
 * 功能说明: 加价adapter
 ****************************************/
public class CoinAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> coins;
    private UserPrefs coinManager;
    private int selectedCoin;

    public CoinAdapter(Context context, List<Integer> data) {
        this.context = context;
        coinManager = UserPrefs.getInstance();
        this.coins = data;
        // The selection defaults to the first amount, so data must be non-empty. This default is
        // returned by getSelectedValue even if it exceeds the balance.
        selectedCoin = coins.get(0);
    }

    @Override
    public int getCount() {
        return coins == null ? 0 : coins.size();
    }

    @Override
    public Integer getItem(int position) {
        // Positions outside the list yield 0 rather than throwing.
        int ret = 0;
        if (position >= 0 && position < getCount()) {
            ret = coins.get(position);
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int coin = getItem(position);
        CoinViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_question_detail_addcoin_item, null);
            holder = new CoinViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.pop_question_detail_addcoin_item);
            convertView.setTag(holder);
        } else {
            holder = (CoinViewHolder) convertView.getTag();
        }
        holder.label.setText("+" + coin + "金币");
        // Example: with amounts 5, 10 and 20 and a balance of 12, the 20 row is disabled. Its
        // click listener is cleared because a recycled row may still carry one from an affordable
        // amount.
        if (coin > coinManager.getUserCoin()) {
            holder.label.setBackgroundResource(R.drawable.question_coin_item);
            holder.label.setTextColor(context.getResources().getColor(R.color.question_pop_text_disable));
            holder.label.setOnClickListener(null);
        } else {
            if (coin == selectedCoin) {
                holder.label.setBackgroundResource(R.drawable.question_coin_item_active);
            } else {
                holder.label.setBackgroundResource(R.drawable.question_coin_item);
            }
            holder.label.setTextColor(context.getResources().getColor(R.color.public_title));
            holder.label.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedCoin = coin;
                    // Redrawing every row moves the active background off the previously selected
                    // amount.
                    CoinAdapter.this.notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    class CoinViewHolder {
        TextView label;
    }

    public int getSelectedValue() {
        return selectedCoin;
    }
}
