/*
 * Socket.IO emitter listener that passes the raw arguments of each event it is registered for to
 * SocketListener.onToolChange unchanged. newListener gives a new instance on each call.
 */
package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

final class ToolChangeListener implements Emitter.Listener {
  private final SocketListener listener;

  private ToolChangeListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new ToolChangeListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new ToolChangeListener(listener);
  }

  @Override
  public void call(Object[] args) {
    this.listener.onToolChange(args);
  }
}
