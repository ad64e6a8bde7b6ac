package im.dayi.app.student.module.question.book;

import android.view.View;

/**
 * Click listener that forwards the activity and clicked view to
 * AddQuestionBookActivity.saveDraftAndFinish. It keeps the activity referenced while attached.
 */
final class AddQuestionBookTapListener implements View.OnClickListener {
    private final AddQuestionBookActivity activity;

    private AddQuestionBookTapListener(AddQuestionBookActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener create(AddQuestionBookActivity activity) {
        return new AddQuestionBookTapListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.saveDraftAndFinish(view);
    }

    public static View.OnClickListener lambdaFactory$(AddQuestionBookActivity activity) {
        return new AddQuestionBookTapListener(activity);
    }
}
