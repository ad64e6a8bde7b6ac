package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

/**
 * Socket.IO listener that passes raw event arguments to SocketListener.dispatchEvent as serverResponse. Each call
 * gives a new instance.
 */
final class ServerResponseListener implements Emitter.Listener {
  private final SocketListener listener;

  private ServerResponseListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new ServerResponseListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new ServerResponseListener(listener);
  }

  @Override
  public void call(Object[] args) {
    listener.dispatchEvent(args, SocketListener.EventName.serverResponse);
  }
}
