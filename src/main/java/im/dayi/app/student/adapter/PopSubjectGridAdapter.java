/*
 * Fills a popup's grid with subject cells, each showing an icon and a name. The subject passed in
 * as already chosen is shown in red. That subject is fixed at construction and matched by id, so
 * it need not be the same object as a list item. Each cell keeps its original text colors in its
 * holder so a recycled cell can be reset.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.json.GradeSubject;

import java.util.List;

/**
 * Description: PopWindow中 SubjectGrid适配器
 *
 */
public class PopSubjectGridAdapter extends BaseAdapter {

    private List<GradeSubject> mSubjects;
    private LayoutInflater mInflater;
    private GradeSubject chooseSubject;

    private Context mContext;

    public PopSubjectGridAdapter(Context context, List<GradeSubject> list, GradeSubject choosedSubject) {
        mInflater = LayoutInflater.from(context);
        this.mSubjects = list;
        this.chooseSubject = choosedSubject;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mSubjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the subject ids rather than positions.
        return (long) mSubjects.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.grid_item_subject, null);
            holder.subjectIcon = (ImageView) convertView.findViewById(R.id.ib_subject_icon);
            holder.subjectName = (TextView) convertView.findViewById(R.id.tv_subject_name);
            // These colors are captured right after inflation, before any color is set, so they
            // hold the layout's defaults. A recycled cell restores from them instead of keeping
            // the red highlight.
            holder.defaultNameColors = holder.subjectName.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GradeSubject mSubject = mSubjects.get(position);
        holder.subjectIcon.setImageResource(GradeSubject.getSubjectDrawableBgById(mSubject.getId()));
        holder.subjectName.setText(mSubject.getName());
        // The ids are compared with equals, so the chosen subject's getId must be non-null
        // whenever a chosen subject is given.
        if (chooseSubject != null && chooseSubject.getId().equals(mSubject.getId())) {
            // 已经选中的科目要高亮显示
            holder.subjectName.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            holder.subjectName.setTextColor(holder.defaultNameColors);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView subjectName;
        ImageView subjectIcon;
        ColorStateList defaultNameColors;
    }

}
