/*
 * Supplies the home subject grid: one cell per subject name with an icon above the text, and at
 * most one cell drawn as selected, in the highlight color with its selected icon. The selection is
 * an index into the names, set at construction and changed through setItemSelected, which redraws
 * the grid; any value outside 0..count-1, such as -1, leaves every cell unselected.
 */
package im.dayi.app.student.module.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minevia.android.common.util.ContextUtils;

import im.dayi.app.student.R;

public class TeacherSubjectAdapter extends BaseAdapter {
    private String[] subjectNames;
    private int[] normalIcons;
    private int[] selectedIcons;
    private Context context;
    private int selectedIndex;

    /**
     * The icon arrays are indexed by the same position as subjectNames, so each must be at least
     * as long.
     */
    public TeacherSubjectAdapter(Context context, String[] subjectNames, int[] normalIcons, int[] selectedIcons, int selectedIndex) {
        this.context = context;
        this.subjectNames = subjectNames;
        this.selectedIndex = selectedIndex;
        this.normalIcons = normalIcons;
        this.selectedIcons = selectedIcons;
    }

    @Override
    public int getCount() {
        return subjectNames.length;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < this.getCount() ? subjectNames[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Recycled cells are reused through the tag holder; text, color and icon are set on every
        // call, so a reused cell never keeps an earlier selection.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_home_gridview, null);
            viewHolder = new ViewHolder();
            viewHolder.courseText = (TextView) convertView.findViewById(R.id.hone_gird_course);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String courseName = subjectNames[position];
        viewHolder.courseText.setText(courseName);
        if (selectedIndex == position) {
            viewHolder.courseText.setTextColor(ContextUtils.getColor(R.color.colore9573e));
            viewHolder.courseText.setCompoundDrawablesWithIntrinsicBounds(0,selectedIcons[position],0,0);
        } else {
            viewHolder.courseText.setTextColor(ContextUtils.getColor(R.color.msg_title));
            viewHolder.courseText.setCompoundDrawablesWithIntrinsicBounds(0,normalIcons[position],0,0);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView courseText;
    }

    /**
     * Notifies the grid so both the old and the new selected cells are redrawn.
     */
    public void setItemSelected(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }
}
