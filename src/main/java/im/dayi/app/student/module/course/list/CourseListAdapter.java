/*
 * Renders course rows for a list, recycling inflated rows through a ViewHolder stored as the view
 * tag and rebinding every field on each getView call. Binding attaches new listeners that hold the
 * row's CourseModel, and these route evaluate, detail and teacher taps back to this adapter to
 * start the matching activity. evaluateSuccess changes the shared course list in place and asks
 * the list to redraw. The context is cast to Activity for the detail and teacher screens, so it
 * has to be an Activity or those taps throw ClassCastException.
 */
package im.dayi.app.student.module.course.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.ImageUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.model.CourseModel;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.course.detail.CourseDetailActivity;
import im.dayi.app.student.module.course.detail.CourseEvaluateActivity;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;

import java.util.List;

public class CourseListAdapter extends BaseAdapter {
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private Context context;
    /**
     * Shared with the caller and read live by getCount and getItem; a null list counts as empty.
     */
    private List<CourseModel> courses;

    public CourseListAdapter(Context context, List<CourseModel> courses) {
        this.context = context;
        this.courses = courses;
        this.imageLoader = ImageLoader.getInstance();
        // Built once and reused for every portrait load.
        this.displayOptions = ImageUtils.getDisplayImageOptions(R.drawable.default_user_image, 150);
    }

    @Override
    public int getCount() {
        return this.courses == null ? 0 : this.courses.size();
    }

    @Override
    public CourseModel getItem(int position) {
        // Out-of-range positions yield a blank CourseModel instead of throwing, e.g. position 5
        // with 3 courses returns a new empty model.
        if (position < 0 || position >= getCount()) {
            return new CourseModel();
        }
        return this.courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseListAdapter.ViewHolder holder;
        CourseModel item = getItem(position);
        if (convertView == null) {
            // Inflated with a null parent, so the list does not supply layout params to the row
            // root.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.course_item, null);
            holder = new CourseListAdapter.ViewHolder();
            holder.parent = (LinearLayout) convertView.findViewById(R.id.course_item_parent);
            holder.portrait = (ImageView) convertView.findViewById(R.id.course_item_portrait);
            holder.name = (TextView) convertView.findViewById(R.id.course_item_name);
            holder.status = (TextView) convertView.findViewById(R.id.course_item_status);
            holder.subjectIcon = (ImageView) convertView.findViewById(R.id.course_item_subject);
            holder.subjectTitle = (TextView) convertView.findViewById(R.id.course_item_subject_title);
            holder.date = (TextView) convertView.findViewById(R.id.course_item_date);
            holder.time = (TextView) convertView.findViewById(R.id.course_item_time);
            holder.desc = (TextView) convertView.findViewById(R.id.course_item_desc);
            holder.evaluateLayout = (RelativeLayout) convertView.findViewById(R.id.course_item_evaluate_layout);
            holder.evaluateButton = (TextView) convertView.findViewById(R.id.course_item_evaluate);
            // Holder kept as the tag so a recycled convertView skips all the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (CourseListAdapter.ViewHolder) convertView.getTag();
        }
        // Every field and listener is rebound, because a recycled row still shows the previous
        // course.
        bindViewHolder(holder, item);
        return convertView;
    }

    private void bindViewHolder(CourseListAdapter.ViewHolder holder, CourseModel course) {
        this.imageLoader.displayImage(course.getTeacherPortrait(), holder.portrait, this.displayOptions);
        holder.name.setText(course.getTeacherName());
        holder.status.setText(CourseModel.getStatusStr(course.getStatus()));
        int type = course.getType();
        // Type 4 shows the phone icon with a fixed title; type 1 keeps the subject icon but uses a
        // fixed title; any other type shows the subject's own icon and name.
        if (type == 4) {
            holder.subjectIcon.setImageResource(R.drawable.course_phone);
            holder.subjectTitle.setText("语音通话");
        } else {
            Subject subject = Subject.getCourseSubjectById(course.getSubjectId());
            holder.subjectIcon.setImageResource(subject.getResId());
            if (type == 1) {
                holder.subjectTitle.setText("一元精品课");
            } else {
                holder.subjectTitle.setText(subject.getName());
            }
        }
        holder.date.setText(course.getDate());
        holder.time.setText(course.getTime());
        holder.desc.setText(course.getDesc());
        // Only status 4 shows the evaluate area; 0 is View.VISIBLE and 8 is View.GONE.
        if (course.getStatus() == 4) {
            holder.evaluateLayout.setVisibility(0);
            // A new listener is attached on each bind so it always holds the course this row now
            // shows.
            holder.evaluateButton.setOnClickListener(EvaluateClickListener.lambdaFactory$(this, course));
        } else {
            holder.evaluateLayout.setVisibility(8);
        }
        holder.parent.setOnClickListener(CourseItemClickListener.lambdaFactory$(this, course));
        // One listener is shared by portrait and name, so both open the same teacher page.
        View.OnClickListener teacherClickListener = TeacherClickListener.lambdaFactory$(this, course);
        holder.portrait.setOnClickListener(teacherClickListener);
        holder.name.setOnClickListener(teacherClickListener);
    }

    final void onEvaluateClick(CourseModel course, View view) {
        CourseEvaluateActivity.gotoCourseEvaluateActivity(this.context, course.getCourseId(), course.getCourseType(), 3, null, null);
    }

    final void onDetailClick(CourseModel course, View view) {
        CourseDetailActivity.gotoActivity((Activity) this.context, course.getCourseType(), course.getCourseId());
    }

    private void openTeacherDetail(CourseModel course, View view) {
        int teacherId = course.getTeacherId();
        String teacherName = course.getTeacherName();
        TeacherWebDetailActivity.gotoTeacherDetailActivity((Activity) this.context, teacherId, teacherName);
    }

    /**
     * Sets status 3 on every course matching both courseType and courseId, so its evaluate area is
     * hidden on redraw, since only status 4 shows it; e.g. a course with type 2 and id 12 at
     * status 4 becomes status 3 after evaluateSuccess(2, 12). A null course list makes the loop
     * throw.
     */
    public void evaluateSuccess(int courseType, int courseId) {
        for (CourseModel course : this.courses) {
            if (course.getCourseType() == courseType && course.getCourseId() == courseId) {
                course.setStatus(3);
            }
        }
        notifyDataSetChanged();
    }

    // Lets the teacher click listener reach the private openTeacherDetail
    static void onTeacherClick(CourseListAdapter adapter, CourseModel course, View view) {
        adapter.openTeacherDetail(course, view);
    }

    /**
     * Caches a row's child views; fields are filled once at inflation and reused whenever the row
     * is recycled.
     */
    class ViewHolder {
        LinearLayout parent;
        ImageView portrait;
        TextView name;
        TextView status;
        ImageView subjectIcon;
        TextView subjectTitle;
        TextView date;
        TextView time;
        TextView desc;
        RelativeLayout evaluateLayout;
        TextView evaluateButton;

        ViewHolder() {
        }
    }
}
