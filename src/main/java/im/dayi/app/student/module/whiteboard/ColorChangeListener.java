/*
 * Socket.IO emitter listener that passes the raw arguments of each event it is registered for,
 * unchanged, to SocketListener.onColorChange. newListener returns a new instance on every call.
 */
package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

final class ColorChangeListener implements Emitter.Listener {
  private final SocketListener listener;

  private ColorChangeListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new ColorChangeListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new ColorChangeListener(listener);
  }

  @Override
  public void call(Object[] args) {
    this.listener.onColorChange(args);
  }
}
