package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

/**
 * Socket.IO listener that passes raw event arguments to SocketListener.onUndoCanvas. Each call gives a
 * new instance.
 */
final class UndoListener implements Emitter.Listener {
  private final SocketListener listener;

  private UndoListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new UndoListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new UndoListener(listener);
  }

  @Override
  public void call(Object[] args) {
    this.listener.onUndoCanvas(args);
  }
}
