/*
 * Stateless shared listener: newListener always returns one eagerly built instance, which sends
 * each event's arguments to the static SocketListener.onNoopEvent.
 */
package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

final class NoopEventListener implements Emitter.Listener {
  private static final NoopEventListener instance = new NoopEventListener();

  private NoopEventListener() {}

  public static Emitter.Listener newListener() {
    return instance;
  }

  @Override
  public void call(Object[] in_Args) {
    SocketListener.onNoopEvent(in_Args);
  }
}
