/*
 * Binds each RunningRecordsModel to a row of adapter_runningrecords and reuses rows through a
 * ViewHolder kept in the view tag. The change amount is colored by its sign. The course line is
 * hidden when empty, and the category text size is switched so that a category standing alone
 * reads larger.
 */
package im.dayi.app.student.module.user.running;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minevia.android.common.util.ContextUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.model.RunningRecordsModel;

import java.util.List;

/**
 * 适配器
 *
 */
public class RunningRecordsAdapter extends BaseListAdapter<RunningRecordsModel> {

    public RunningRecordsAdapter(Context context, List<RunningRecordsModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its four TextViews looked up; a recycled row gets
        // its holder back from the tag, so scrolling does not repeat the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_runningrecords, null);
            holder.categoryText = (TextView) convertView.findViewById(R.id.adapter_running_category);
            holder.teacherNameText = (TextView) convertView.findViewById(R.id.adapter_running_teacher_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.adapter_running_time);
            holder.timeLengthText = (TextView) convertView.findViewById(R.id.adapter_running_time_length);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RunningRecordsModel item = dataList.get(position);
        String timeLength = item.getTime_length_desc();
        holder.timeLengthText.setText(timeLength);
        // Both branches set a color because rows are recycled: "+2" takes my_wallet_balance and
        // any other text takes msg_title, so a row never keeps the color of the record it showed
        // before.
        if (timeLength.startsWith("+")) {
            holder.timeLengthText.setTextColor(ContextUtils.getColor(R.color.my_wallet_balance));
        } else {
            holder.timeLengthText.setTextColor(ContextUtils.getColor(R.color.msg_title));
        }
        holder.timeText.setText(item.getCreate_time());
        holder.categoryText.setText(item.getCategory_name());

        String teacher = item.getCourse_info_str();
        // An empty or null course string hides the line, and the visibility just set picks the
        // category size: 14 beside the course line, 17 when the category stands alone.
        holder.teacherNameText.setVisibility(TextUtils.isEmpty(teacher) ? View.GONE : View.VISIBLE);
        if (holder.teacherNameText.getVisibility() == View.VISIBLE) {
            holder.teacherNameText.setText(teacher);
            holder.categoryText.setTextSize(14);
        } else {
            holder.categoryText.setTextSize(17);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView categoryText, timeText, timeLengthText, teacherNameText;
    }
}
