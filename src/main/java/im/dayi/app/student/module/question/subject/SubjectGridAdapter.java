/*
 * Renders each Subject as an icon and a name in a grid cell. A holder stored in the cell's tag
 * keeps the view lookups, so findViewById runs only when a cell is first inflated.
 */
package im.dayi.app.student.module.question.subject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.model.Subject;

import java.util.List;

public class SubjectGridAdapter extends BaseListAdapter<Subject> {

    public SubjectGridAdapter(Context context, List<Subject> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Subject subject = getItem(position);
        GridItemHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the grid supplies the cell's layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.subject_grid_item, null);
            holder = new GridItemHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.subject_grid_item_icon);
            holder.titleView = (TextView)convertView.findViewById(R.id.subject_grid_item_title);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder)convertView.getTag();
        }
        // Both views are set on every call, so a reused cell never keeps the previous subject. A
        // null item from getItem would throw here.
        holder.iconView.setImageResource(subject.getResId());
        holder.titleView.setText(subject.getName());
        return convertView;
    }

    /**
     * A non-static inner class, so each holder also keeps a reference to the adapter.
     */
    class GridItemHolder {
        ImageView iconView;
        TextView titleView;
    }
}
