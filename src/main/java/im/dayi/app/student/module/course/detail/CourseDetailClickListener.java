/*
 * Click listener that forwards a tap to CourseDetailActivity.onPlaybackClicked along with an index
 * captured when the listener was built, so one activity method can serve many views, each bound
 * with its own index.
 */
package im.dayi.app.student.module.course.detail;

import android.view.View;


final class CourseDetailClickListener implements View.OnClickListener {
    private final CourseDetailActivity activity;
    /**
     * Passed back unchanged on every click; what it selects is decided by onPlaybackClicked.
     */
    private final int index;

    private CourseDetailClickListener(CourseDetailActivity courseDetailActivity, int i) {
        this.activity = courseDetailActivity;
        this.index = i;
    }

    private static View.OnClickListener create(CourseDetailActivity courseDetailActivity, int i) {
        return new CourseDetailClickListener(courseDetailActivity, i);
    }

    public static View.OnClickListener lambdaFactory$(CourseDetailActivity courseDetailActivity, int i) {
        return new CourseDetailClickListener(courseDetailActivity, i);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.onPlaybackClicked(this.index, view);
    }
}
