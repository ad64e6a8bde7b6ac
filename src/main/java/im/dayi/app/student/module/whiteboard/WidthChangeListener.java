/*
 * Socket.IO emitter listener that passes the raw arguments of each event it is registered for,
 * unchanged, to SocketListener.onWidthChange. newListener gives a new instance on every call.
 */
package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

final class WidthChangeListener implements Emitter.Listener {
  private final SocketListener listener;

  private WidthChangeListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new WidthChangeListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new WidthChangeListener(listener);
  }

  @Override
  public void call(Object[] args) {
    this.listener.onWidthChange(args);
  }
}
