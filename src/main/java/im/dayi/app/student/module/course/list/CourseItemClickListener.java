/*
 * Click listener bound to one course row that passes its captured CourseModel to
 * CourseListAdapter.onDetailClick, which opens the detail screen for that course's type and id.
 */
package im.dayi.app.student.module.course.list;

import android.view.View;

import im.dayi.app.student.model.CourseModel;

final class CourseItemClickListener implements View.OnClickListener {
    private final CourseListAdapter adapter;
    /**
     * Captured at bind time, so a recycled row gets a fresh listener holding the course it now
     * shows.
     */
    private final CourseModel course;

    private CourseItemClickListener(CourseListAdapter adapter, CourseModel course) {
        this.adapter = adapter;
        this.course = course;
    }

    private static View.OnClickListener create(CourseListAdapter adapter, CourseModel course) {
        return new CourseItemClickListener(adapter, course);
    }

    public static View.OnClickListener lambdaFactory$(CourseListAdapter adapter, CourseModel course) {
        return new CourseItemClickListener(adapter, course);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.adapter.onDetailClick(this.course, view);
    }
}
