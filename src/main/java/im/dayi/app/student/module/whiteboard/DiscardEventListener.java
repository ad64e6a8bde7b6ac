/*
 * Stateless listener shared by all callers: newListener always returns one eagerly built instance,
 * which sends each event's arguments to the static SocketListener.onDiscardedEvent.
 */
package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

final class DiscardEventListener implements Emitter.Listener {
  private static final DiscardEventListener instance = new DiscardEventListener();

  private DiscardEventListener() {}

  public static Emitter.Listener newListener() {
    return instance;
  }

  @Override
  public void call(Object[] in_Args) {
    SocketListener.onDiscardedEvent(in_Args);
  }
}
