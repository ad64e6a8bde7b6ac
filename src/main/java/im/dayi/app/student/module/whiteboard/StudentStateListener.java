/*
 * Socket.IO emitter listener that passes the raw arguments of each event it is registered for,
 * unchanged, to SocketListener.onStudentState. newListener gives a new instance on every call.
 */
package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

final class StudentStateListener implements Emitter.Listener {
  private final SocketListener listener;

  private StudentStateListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new StudentStateListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new StudentStateListener(listener);
  }

  @Override public void call(Object[] args) {
    this.listener.onStudentState(args);
  }
}
