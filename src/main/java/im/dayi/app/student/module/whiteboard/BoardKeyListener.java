/*
 * Adapts WhiteboardActivity to View.OnKeyListener: each key event on the view it is attached to
 * goes to the activity's onTitleKey. That method's boolean result tells the view system whether
 * the event was consumed. newListener makes a new instance per call.
 */
package im.dayi.app.student.module.whiteboard;

import android.view.KeyEvent;
import android.view.View;

final class BoardKeyListener implements View.OnKeyListener {
  private final WhiteboardActivity activity;

  private BoardKeyListener(WhiteboardActivity activity) {
    this.activity = activity;
  }

  private static View.OnKeyListener create(WhiteboardActivity activity) {
    return new BoardKeyListener(activity);
  }

  public static View.OnKeyListener newListener(WhiteboardActivity activity) {
    return new BoardKeyListener(activity);
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    return this.activity.onTitleKey(v, keyCode, event);
  }
}
