/*
 * Backs the subject list in ChooseSubjectActivity. Each row shows the subject's icon resource and
 * name. Recycled rows keep their view references in a tag holder, so lookups happen once per
 * inflated row.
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

public class SubjectListAdapter extends BaseListAdapter<Subject> {

    public SubjectListAdapter(Context context, List<Subject> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Subject subject = getItem(position);
        ListItemHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the ListView supplies the row's layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.subject_list_item, null);
            holder = new ListItemHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.subject_list_item_icon);
            holder.titleView = (TextView)convertView.findViewById(R.id.subject_list_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder)convertView.getTag();
        }
        // Both fields are reset for every position, so a recycled row always shows the current
        // subject. getItem must not return null here.
        holder.iconView.setImageResource(subject.getResId());
        holder.titleView.setText(subject.getName());
        return convertView;
    }

    /**
     * A non-static inner class, so each holder also holds a reference to the adapter.
     */
    class ListItemHolder {
        ImageView iconView;
        TextView titleView;
    }
}
