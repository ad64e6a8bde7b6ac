package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

/**
 * Socket.IO listener that passes raw event arguments to SocketListener.onCleanCanvas. Each call
 * gives a new instance.
 */
final class ClearCanvasListener implements Emitter.Listener {
  private final SocketListener listener;

  private ClearCanvasListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new ClearCanvasListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new ClearCanvasListener(listener);
  }

  @Override
  public void call(Object[] args) {
    this.listener.onCleanCanvas(args);
  }
}
