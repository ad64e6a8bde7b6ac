/*
 * Popup trigger bound to one QuestionDetailActivity; when the popup fires onTrigger, the activity
 * goes to its recharge step. lambdaFactory$ returns a new trigger per call, holding that activity
 * as long as the trigger is kept.
 */
package im.dayi.app.student.module.question.detail;

import com.minevia.android.common.util.PopupUtils;

final class QuestionDetailRechargeListener implements PopupUtils.TriggerListener {
  private final QuestionDetailActivity activity;

  private QuestionDetailRechargeListener(QuestionDetailActivity activity) {
    this.activity = activity;
  }

  private static PopupUtils.TriggerListener create(QuestionDetailActivity activity) {
    return new QuestionDetailRechargeListener(activity);
  }

  public static PopupUtils.TriggerListener lambdaFactory$(QuestionDetailActivity activity) {
    return new QuestionDetailRechargeListener(activity);
  }

  @Override
  public void onTrigger() {
    this.activity.gotoRecharge();
  }
}
