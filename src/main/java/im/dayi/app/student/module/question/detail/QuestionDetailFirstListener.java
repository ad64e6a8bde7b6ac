/*
 * Popup trigger bound to one QuestionDetailActivity; when the popup fires onTrigger, the activity
 * shows its supply state. lambdaFactory$ returns a new trigger per call, holding that activity as
 * long as the trigger is kept.
 */
package im.dayi.app.student.module.question.detail;

import com.minevia.android.common.util.PopupUtils;

final class QuestionDetailFirstListener implements PopupUtils.TriggerListener {
  private final QuestionDetailActivity activity;

  private QuestionDetailFirstListener(QuestionDetailActivity activity) {
    this.activity = activity;
  }

  private static PopupUtils.TriggerListener create(QuestionDetailActivity activity) {
    return new QuestionDetailFirstListener(activity);
  }

  public static PopupUtils.TriggerListener lambdaFactory$(QuestionDetailActivity activity) {
    return new QuestionDetailFirstListener(activity);
  }

  @Override
  public void onTrigger() {
    this.activity.showSupplyState();
  }
}
