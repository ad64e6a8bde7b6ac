/*
 * Click listener for a course row's teacher portrait and name that sends its captured CourseModel
 * through CourseListAdapter.onTeacherClick, which opens the teacher page for that course's
 * teacher.
 */
package im.dayi.app.student.module.course.list;

import android.view.View;

import im.dayi.app.student.model.CourseModel;

final class TeacherClickListener implements View.OnClickListener {
    private final CourseListAdapter adapter;
    private final CourseModel course;

    private TeacherClickListener(CourseListAdapter adapter, CourseModel course) {
        this.adapter = adapter;
        this.course = course;
    }

    private static View.OnClickListener create(CourseListAdapter adapter, CourseModel course) {
        return new TeacherClickListener(adapter, course);
    }

    public static View.OnClickListener lambdaFactory$(CourseListAdapter adapter, CourseModel course) {
        return new TeacherClickListener(adapter, course);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The view is passed along, but the teacher page is chosen from the course's teacher id
        // and name alone.
        CourseListAdapter.onTeacherClick(this.adapter, this.course, view);
    }
}
