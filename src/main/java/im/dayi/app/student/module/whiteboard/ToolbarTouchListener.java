/*
 * Adapts WhiteboardActivity to View.OnTouchListener for the toolbar: each touch on the attached
 * view goes to onToolbarTouch. That method's boolean result decides whether the view system treats
 * the touch as consumed. newListener makes a new instance per call.
 */
package im.dayi.app.student.module.whiteboard;

import android.view.MotionEvent;
import android.view.View;

final class ToolbarTouchListener implements View.OnTouchListener {
  private final WhiteboardActivity activity;

  private ToolbarTouchListener(WhiteboardActivity activity) {
    this.activity = activity;
  }

  private static View.OnTouchListener create(WhiteboardActivity activity) {
    return new ToolbarTouchListener(activity);
  }

  public static View.OnTouchListener newListener(WhiteboardActivity activity) {
    return new ToolbarTouchListener(activity);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return this.activity.onToolbarTouch(v, event);
  }
}
