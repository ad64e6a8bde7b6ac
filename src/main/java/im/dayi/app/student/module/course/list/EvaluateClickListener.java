/*
 * Click listener for a row's evaluate button that passes its captured CourseModel to
 * CourseListAdapter.onEvaluateClick, which opens the evaluation screen for that course's id and
 * course type. The adapter attaches it only to rows whose course status is 4.
 */
package im.dayi.app.student.module.course.list;

import android.view.View;

import im.dayi.app.student.model.CourseModel;

final class EvaluateClickListener implements View.OnClickListener {
    private final CourseListAdapter adapter;
    private final CourseModel course;

    private EvaluateClickListener(CourseListAdapter adapter, CourseModel course) {
        this.adapter = adapter;
        // Fixed at bind time; rebinding a recycled row replaces this listener with a new one.
        this.course = course;
    }

    private static View.OnClickListener create(CourseListAdapter adapter, CourseModel course) {
        return new EvaluateClickListener(adapter, course);
    }

    public static View.OnClickListener lambdaFactory$(CourseListAdapter adapter, CourseModel course) {
        return new EvaluateClickListener(adapter, course);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.adapter.onEvaluateClick(this.course, view);
    }
}
