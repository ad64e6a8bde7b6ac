/*
 * Socket.IO emitter listener that passes the raw arguments of each event it is registered for to
 * SocketListener.onConnect unchanged. newListener gives a new instance on each call.
 */
package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

final class ConnectListener implements Emitter.Listener {
  private final SocketListener listener;

  private ConnectListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new ConnectListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new ConnectListener(listener);
  }

  @Override
  public void call(Object[] args) {
    listener.onConnect(args);
  }
}
