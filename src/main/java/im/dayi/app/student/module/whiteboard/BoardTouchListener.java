/*
 * Adapts WhiteboardActivity to View.OnTouchListener: each touch on the view it is attached to goes
 * to onTitlePopupTouch. That method's boolean result decides whether the view system treats the
 * touch as consumed. newListener makes a new instance per call.
 */
package im.dayi.app.student.module.whiteboard;

import android.view.MotionEvent;
import android.view.View;

final class BoardTouchListener implements View.OnTouchListener {
  private final WhiteboardActivity activity;

  private BoardTouchListener(WhiteboardActivity activity) {
    this.activity = activity;
  }

  private static View.OnTouchListener create(WhiteboardActivity activity) {
    return new BoardTouchListener(activity);
  }

  public static View.OnTouchListener newListener(WhiteboardActivity activity) {
    return new BoardTouchListener(activity);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return this.activity.onTitlePopupTouch(v, event);
  }
}
