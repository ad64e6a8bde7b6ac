package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

/**
 * Socket.IO listener that passes raw event arguments to SocketListener.onRedoCanvas. Each call gives a
 * new instance.
 */
final class RedoListener implements Emitter.Listener {
  private final SocketListener listener;

  private RedoListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new RedoListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new RedoListener(listener);
  }

  @Override
  public void call(Object[] args) {
    this.listener.onRedoCanvas(args);
  }
}
