/*
 * Lists recommended teachers with a portrait, a checked or unchecked mark, an excellence flag and
 * optional hometown, college and senior-school lines. Selection lives in each TeacherModel's
 * selected flag: clickItem toggles it and redraws, getSelectedCount counts the flagged teachers,
 * and getSelectedTeacherIds joins their ids into a bracketed, comma-separated string. Both readers
 * walk the list in position order, so ids come out in list order.
 */
package im.dayi.app.student.module.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.minevia.android.common.util.ImageUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.model.TeacherModel;

import java.util.List;

/**
 * 名师推荐列表适配器
 */
public class TeacherRecommendAdapter extends BaseAdapter {

    private Context context;
    private List<TeacherModel> teachers;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public TeacherRecommendAdapter(Context context, List<TeacherModel> teachers) {
        this.context = context;
        this.teachers = teachers;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImageUtils.getDisplayImageOptions(
                R.drawable.teacher_default_image, 15);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return teachers == null ? 0 : teachers.size();
    }

    @Override
    public TeacherModel getItem(int position) {
        // Out-of-range positions return null rather than throwing.
        return position >= 0 && position < getCount() ? teachers.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TeacherModel item = getItem(position);
        ViewHolder viewHolder;

        // Child views are looked up once per new row and read back from the tag on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.teacher_recommend_list, null);
            viewHolder = new ViewHolder();
            viewHolder.portrait = (ImageView) convertView
                    .findViewById(R.id.teacher_recommend_list_portrait);
            viewHolder.selectedFlag = (ImageView) convertView
                    .findViewById(R.id.teacher_recommend_list_flag_select);
            viewHolder.excellentFlag = (ImageView) convertView
                    .findViewById(R.id.teacher_recommend_list_flag_excellent);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.teacher_recommend_list_name);
            viewHolder.location = (TextView) convertView
                    .findViewById(R.id.teacher_recommend_list_location);
            viewHolder.college = (TextView) convertView
                    .findViewById(R.id.teacher_recommend_list_college);
            viewHolder.seniorSchool = (TextView) convertView
                    .findViewById(R.id.teacher_recommend_list_senior_school);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        imageLoader.displayImage(item.getPortrait(),
                new ImageViewAware(viewHolder.portrait, false),
                displayOptions);

        // The mark is redrawn from the model on every bind, so toggling the model and notifying is
        // enough to update it.
        viewHolder.selectedFlag
                .setImageResource(item.isSelected() ? R.drawable.register_recommend_checked
                        : R.drawable.register_recommend_unchecked);

        viewHolder.excellentFlag.setVisibility(item.isExcellent() ? View.VISIBLE
                : View.GONE);

        viewHolder.name.setText(item.getName());
        // Each optional detail line is hidden when its value is empty or null.
        setTextOrHide(viewHolder.location, item.getHometown());
        setTextOrHide(viewHolder.college, item.getCollege());
        setTextOrHide(viewHolder.seniorSchool, item.getSeniorSchool());

        return convertView;
    }

    /**
     * Visibility is set in both branches because a recycled row may carry a hidden or visible
     * state left over from another teacher.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回被选中的教师数量
     *
     * @return int
     */
    public int getSelectedCount() {
        // Walks every position through getItem, skipping null entries; an empty or null list gives
        // 0.
        int count = 0;
        int size = getCount();
        for (int i = 0; i < size; i++) {
            TeacherModel teacherModel = getItem(i);
            if (teacherModel != null && teacherModel.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 对选中的教师id进行json编码
     *
     * @return String
     */
    public String getSelectedTeacherIds() {
        // With ids 5 and 9 selected in that order, the loop adds "5", then "," and "9", giving
        // "[5,9]"; with none selected the result is "[]". The comma is added only once count is
        // above 0, so there is no leading or trailing comma.
        String teachsIdsString = "[";
        int count = 0;
        int size = getCount();
        for (int i = 0; i < size; i++) {
            TeacherModel teacherModel = getItem(i);
            if (teacherModel != null && teacherModel.isSelected()) {
                if (count > 0) {
                    teachsIdsString += ",";
                }
                teachsIdsString += teacherModel.getId();
                count++;
            }
        }
        return teachsIdsString + "]";
    }

    /**
     * 响应列表项被选中事件
     *
     * @param position 被点击列表项的位置
     */
    public void clickItem(int position) {
        // An out-of-range position toggles nothing but still triggers a redraw.
        TeacherModel teacherModel = getItem(position);
        if (teacherModel != null) {
            teacherModel.setSelected(!teacherModel.isSelected());
        }
        // Notifying makes the list rebind the visible rows, so the check mark reflects the new
        // flag.
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView portrait;
        ImageView selectedFlag;
        ImageView excellentFlag;
        TextView name;
        TextView location;
        TextView college;
        TextView seniorSchool;
    }

}
