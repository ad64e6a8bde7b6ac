/*
 * Click listener that passes the clicked view to its QuestionDetailActivity's
 * dismissPopupsFromView; since the view comes from each call, one listener built by lambdaFactory$
 * can serve several views.
 */
package im.dayi.app.student.module.question.detail;

import android.view.View;

final class QuestionDetailClickListener implements View.OnClickListener {
  private final QuestionDetailActivity activity;

  private QuestionDetailClickListener(QuestionDetailActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener create(QuestionDetailActivity activity) {
    return new QuestionDetailClickListener(activity);
  }

  public static View.OnClickListener lambdaFactory$(QuestionDetailActivity activity) {
    return new QuestionDetailClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    this.activity.dismissPopupsFromView(view);
  }
}
