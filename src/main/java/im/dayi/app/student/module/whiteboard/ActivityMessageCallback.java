/*
 * Adapts a WhiteboardActivity to Handler.Callback, so a Handler hands each Message to the
 * activity's handleMessage. The activity's boolean result tells the Handler whether the message
 * was consumed. newListener builds a new wrapper on every call.
 */
package im.dayi.app.student.module.whiteboard;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageCallback implements Handler.Callback {
  private final WhiteboardActivity activity;

  private ActivityMessageCallback(WhiteboardActivity activity) {
    this.activity = activity;
  }

  private static Handler.Callback create(WhiteboardActivity activity) {
    return new ActivityMessageCallback(activity);
  }

  public static Handler.Callback newListener(WhiteboardActivity activity) {
    return new ActivityMessageCallback(activity);
  }

  @Override
  public boolean handleMessage(Message msg) {
    return this.activity.handleMessage(msg);
  }
}
