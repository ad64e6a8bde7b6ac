package im.dayi.app.student.module.question.book;

import android.view.View;

/**
 * Click listener that forwards the activity and clicked view to
 * AddQuestionBookActivity.access$5700. It keeps the activity referenced while attached.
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
        AddQuestionBookActivity.access$5700(this.activity, view);
    }

    public static View.OnClickListener lambdaFactory$(AddQuestionBookActivity activity) {
        return new AddQuestionBookClickListener(activity);
    }
}
