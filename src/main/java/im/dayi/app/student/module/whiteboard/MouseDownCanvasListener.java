package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

/**
 * Socket.IO listener that passes raw event arguments to SocketListener.dispatchEvent as mouseDownCanvas. Each
 * call gives a new instance.
 */
final class MouseDownCanvasListener implements Emitter.Listener {
  private final SocketListener listener;

  private MouseDownCanvasListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new MouseDownCanvasListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new MouseDownCanvasListener(listener);
  }

  @Override
  public void call(Object[] args) {
    listener.dispatchEvent(args, SocketListener.EventName.mouseDownCanvas);
  }
}
