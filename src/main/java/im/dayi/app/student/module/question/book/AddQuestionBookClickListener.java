package im.dayi.app.student.module.question.book;

import android.view.View;

/**
 * Click listener that forwards the activity and clicked view to
 * AddQuestionBookActivity.closeWithoutSaving. It keeps the activity referenced while attached.
 */
final class AddQuestionBookClickListener implements View.OnClickListener {
    private final AddQuestionBookActivity activity;

    private AddQuestionBookClickListener(AddQuestionBookActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener create(AddQuestionBookActivity activity) {
        return new AddQuestionBookClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.closeWithoutSaving(view);
    }

    public static View.OnClickListener lambdaFactory$(AddQuestionBookActivity activity) {
        return new AddQuestionBookClickListener(activity);
    }
}
