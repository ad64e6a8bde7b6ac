/*
 * Backs a grid in which several entries can be highlighted at once, keeping the chosen ids in a
 * list. Taps go through toggleItem, which edits that list and redraws, putting the default id back
 * whenever a tap would empty it. getView paints a row blue with the active background when its id
 * is in the list. getSelectedNames turns the selection into a comma-joined string, or null when
 * nothing beyond the default is chosen.
 */
package im.dayi.app.student.module.teacher.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.idname.IdNameModel;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    private List<IdNameModel> items;
    /**
     * Ids currently highlighted. toggleItem may edit this list in place or swap in a new one, so a
     * reference taken earlier from getSelectedIds can stop following the selection.
     */
    private List<Integer> selectedIds;
    /**
     * Id that stands for no specific choice; toggleItem re-adds it when removing an entry leaves
     * the list empty.
     */
    private int defaultId;

    public MultiSelectAdapter(Context context, List<IdNameModel> items, List<Integer> selectedIds, int defaultId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.selectedIds = selectedIds;
        this.defaultId = defaultId;
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public IdNameModel getItem(int position) {
        return (position >= 0 && position < getCount() ? items.get(position) : new IdNameModel());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IdNameModel item = getItem(position);
        int id = item.getId();
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_tip_item_wide, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.search_tip_item);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(item.getName());
        if (selectedIds.contains(id)) {
            holder.label.setBackgroundResource(R.drawable.search_tip_active);
            holder.label.setTextColor(context.getResources().getColor(R.color.public_blue_new));
        } else {
            holder.label.setBackgroundResource(android.R.color.transparent);
            holder.label.setTextColor(context.getResources().getColor(R.color.main_home_hint));
        }
        return convertView;
    }

    public void updateSelectIds(List<Integer> ids) {
        this.selectedIds = ids;
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Names follow the order of items, not the order of selection: with items A(1), B(2), C(3) and
     * selected ids [3, 1], the result is "A,C".
     */
    public String getSelectedNames() {
        if (selectedIds.size() == 0 || (selectedIds.size() == 1 && selectedIds.contains(defaultId)))
            return null;
        String prefix = "";
        boolean isFirst = true;
        for (IdNameModel item : items) {
            if (selectedIds.contains(item.getId())) {
                if (isFirst) {
                    prefix += item.getName();
                    isFirst = false;
                } else {
                    prefix += ("," + item.getName());
                }
            }
        }
        return prefix;
    }

    /**
     * Example with default 0 and selection [0]: tapping id 5 drops 0 and gives [5]; tapping 5
     * again empties the list, so 0 is re-added. Tapping 0 while others are chosen replaces them
     * all with [0].
     */
    public void toggleItem(int position) {
        int id = items.get(position).getId();
        if (selectedIds.contains(id)) {
            if (id == defaultId && selectedIds.size() == 1)
                return;
            // indexOf is needed because remove(int) on a List<Integer> would treat the id as a
            // position.
            selectedIds.remove(selectedIds.indexOf(id));
            if (selectedIds.size() == 0) {
                selectedIds.add(defaultId);
            }
        } else {
            if (id == defaultId) {
                selectedIds = new ArrayList<Integer>();
            } else if (selectedIds.contains(defaultId)) {
                selectedIds.remove(selectedIds.indexOf(defaultId));
            }
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView label;
    }
}
