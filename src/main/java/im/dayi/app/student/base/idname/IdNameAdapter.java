/*
 * Shows a list of IdNameModel entries as text rows, colouring the row whose id equals selectedId
 * blue and all others black. Tapping a row stores its id as the new selection, redraws the list
 * through notifyDataSetChanged so the highlight moves, and then hands the tapped model to the
 * optional IdNameSelectListener. Row views are recycled through a ViewHolder kept in each view's
 * tag.
 */
package im.dayi.app.student.base.idname;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.TeacherOrderModel;

import java.util.List;

public class IdNameAdapter extends BaseAdapter {

    private Context context;
    private int selectedId;
    private List<IdNameModel> idNameList;
    private IdNameSelectListener listener;

    public IdNameAdapter(Context context, List<IdNameModel> idNameList, int selectedId, IdNameSelectListener listener) {
        this.context = context;
        this.selectedId = selectedId;
        this.idNameList = idNameList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return idNameList == null ? 0 : idNameList.size();
    }

    @Override
    public IdNameModel getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return idNameList.get(position);
        } else {
            // Out-of-range positions get a fresh TeacherOrderModel instead of null, so getView can
            // always read an id and a name.
            return new TeacherOrderModel();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        IdNameModel model = getItem(position);
        final int id = model.getId();
        // Final copies are captured by the click listener, so each row reports the item it was
        // bound with.
        final IdNameModel item = model;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.public_search_filter_item, null);
            holder = new ViewHolder();
            holder.parent = (RelativeLayout) convertView.findViewById(R.id.search_filter_item_parent);
            holder.text = (TextView) convertView.findViewById(R.id.search_filter_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(item.getName());
        if (id == selectedId) {
            holder.text.setTextColor(context.getResources().getColor(R.color.public_blue_new));
        } else {
            holder.text.setTextColor(context.getResources().getColor(R.color.public_black));
        }

        // Set on every bind, because a recycled view would otherwise keep the listener of the item
        // it showed before.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemSelected(id, item, view);
            }
        });

        return convertView;
    }

    /**
     * selectedId changes before the listener runs, so the redraw with the new highlight is already
     * requested when the callback fires.
     */
    final void onItemSelected(int id, IdNameModel item, View view) {
        selectedId = id;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectIdNameModel(item);
        }
    }

    class ViewHolder {
        RelativeLayout parent;
        TextView text;
    }
}
