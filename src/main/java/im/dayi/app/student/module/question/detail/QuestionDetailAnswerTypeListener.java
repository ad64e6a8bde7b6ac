package im.dayi.app.student.module.question.detail;

import com.minevia.android.common.util.PopupUtils;

/**
 * Popup trigger bound to one QuestionDetailActivity. When it fires, the activity changes the
 * answer type from the addon popup.
 */
final class QuestionDetailAnswerTypeListener implements PopupUtils.TriggerListener {
  private final QuestionDetailActivity activity;

  private QuestionDetailAnswerTypeListener(QuestionDetailActivity activity) {
    this.activity = activity;
  }

  private static PopupUtils.TriggerListener create(QuestionDetailActivity activity) {
    return new QuestionDetailAnswerTypeListener(activity);
  }

  public static PopupUtils.TriggerListener lambdaFactory$(QuestionDetailActivity activity) {
    return new QuestionDetailAnswerTypeListener(activity);
  }

  @Override
  public void onTrigger() {
    this.activity.changeAnswerTypeFromAddon();
  }
}
