/*
 * Renders purchase plans as rows with a radio button and keeps single-choice state in a map. The
 * map goes from row position, written as a string, to a checked flag. It is passed in and returned
 * by getmStates, so the caller shares it and can read the chosen row from it. A click clears every
 * entry, stores that row's state and calls notifyDataSetChanged, so each visible row redraws its
 * button from the map.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.Plan;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PlanListAdapter2 extends BaseAdapter {
    Context mContext;
    /**
     * The empty map is replaced by the constructor argument. That argument must be non-null,
     * because getView reads and writes it.
     */
    HashMap<String, Boolean> mStates = new HashMap<>();
    List<Plan> mPlanList;

    public PlanListAdapter2(Context context, List<Plan> planList, HashMap<String, Boolean> mStates) {
        this.mContext = context;
        this.mPlanList = planList;
        this.mStates = mStates;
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

    public HashMap<String, Boolean> getmStates() {
        return mStates;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Plan plan = mPlanList.get(position);
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.plan_item2, null);
            holder = new ViewHolder();
            holder.background = (LinearLayout) view.findViewById(R.id.search_user_list_item);
            holder.planName = (TextView) view.findViewById(R.id.plan_item_name);
            holder.planFee = (TextView) view.findViewById(R.id.plan_item_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The radio button is looked up on every bind, not only when inflating, and is then stored
        // in the holder.
        final RadioButton rdBtn = holder.rdBtn = (RadioButton) view.findViewById(R.id.radio_btn);

        // Types 1 and 2 show a yuan price together with either coins or months. Type 3 hides the
        // button and shows only the plan name with an empty price.
        if (plan.getType() == 1) {
            holder.rdBtn.setVisibility(View.VISIBLE);
            holder.planFee.setText(new StringBuilder().append("￥").append(plan.getFee()));
            holder.planName.setText(new StringBuilder().append(plan.getCoin()).append("金币"));
        } else if (plan.getType() == 2) {
            holder.rdBtn.setVisibility(View.VISIBLE);
            holder.planFee.setText(new StringBuilder().append("￥").append(plan.getFee()));
            holder.planName.setText(new StringBuilder().append(plan.getMonth()).append("个月"));
        } else if (plan.getType() == 3) {
            holder.rdBtn.setVisibility(View.GONE);
            holder.planName.setText(plan.getName());
            holder.planFee.setText("");
        }

        holder.rdBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onClick(View v) {
                // Only keys already in the map are reset. Example: with "0"=true and "2"=false,
                // tapping row 2 first sets both to false, then sets "2" to the button's checked
                // state.
                Iterator temp = mStates.keySet().iterator();
                while (temp.hasNext()) {
                    String key = (String) temp.next();
                    mStates.put(key, false);
                }
                mStates.put(String.valueOf(position), rdBtn.isChecked());
                notifyDataSetChanged();
            }
        });
        boolean res = false;
        // A missing entry is stored as false, so every bound row has a key for the click handler
        // to reset.
        if (mStates.get(String.valueOf(position)) == null
                || mStates.get(String.valueOf(position)) == false) {
            res = false;
            mStates.put(String.valueOf(position), false);
        } else {
            res = true;
        }

        holder.rdBtn.setChecked(res);


        return view;
    }


    static class ViewHolder {
        LinearLayout background;
        TextView planName;
        TextView planFee;
        RadioButton rdBtn;
    }

}
