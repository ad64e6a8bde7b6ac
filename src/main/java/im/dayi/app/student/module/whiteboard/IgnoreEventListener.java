/*
 * Stateless listener shared by all callers: newListener always returns one eagerly built instance,
 * which sends each event's arguments to the static SocketListener.onIgnoredEvent.
 */
package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

final class IgnoreEventListener implements Emitter.Listener {
  private static final IgnoreEventListener instance = new IgnoreEventListener();

  private IgnoreEventListener() {}

  public static Emitter.Listener newListener() {
    return instance;
  }

  @Override
  public void call(Object[] in_Args) {
    SocketListener.onIgnoredEvent(in_Args);
  }
}
