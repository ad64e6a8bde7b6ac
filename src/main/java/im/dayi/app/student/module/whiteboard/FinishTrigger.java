/*
 * PopupUtils trigger that closes the owning WhiteboardActivity by calling finish when the popup
 * fires. Each newListener call makes a new instance, and each instance holds a strong reference to
 * the activity.
 */
package im.dayi.app.student.module.whiteboard;

import com.minevia.android.common.util.PopupUtils;

final class FinishTrigger implements PopupUtils.TriggerListener {
  private final WhiteboardActivity activity;

  private FinishTrigger(WhiteboardActivity activity) {
    this.activity = activity;
  }

  private static PopupUtils.TriggerListener create(WhiteboardActivity activity) {
    return new FinishTrigger(activity);
  }

  public static PopupUtils.TriggerListener newListener(WhiteboardActivity activity) {
    return new FinishTrigger(activity);
  }

  @Override
  public void onTrigger() {
    activity.finish();
  }
}
