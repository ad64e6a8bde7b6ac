package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

/**
 * Socket.IO listener that passes raw event arguments to SocketListener.onUpdateRoles. Each call
 * gives a new instance.
 */
final class RoomStateListener implements Emitter.Listener {
  private final SocketListener listener;

  private RoomStateListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new RoomStateListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new RoomStateListener(listener);
  }

  @Override public void call(Object[] args) {
    this.listener.onUpdateRoles(args);
  }
}
