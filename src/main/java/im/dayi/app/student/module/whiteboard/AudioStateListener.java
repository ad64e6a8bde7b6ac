/*
 * Socket.IO emitter listener that forwards the raw argument array of each event it is registered
 * for to SocketListener.onAudioState without reading it. newListener returns a fresh instance on
 * each call.
 */
package im.dayi.app.student.module.whiteboard;

import io.socket.emitter.Emitter;

final class AudioStateListener implements Emitter.Listener {
  private final SocketListener listener;

  private AudioStateListener(SocketListener listener) {
    this.listener = listener;
  }

  private static Emitter.Listener create(SocketListener listener) {
    return new AudioStateListener(listener);
  }

  public static Emitter.Listener newListener(SocketListener listener) {
    return new AudioStateListener(listener);
  }

  @Override
  public void call(Object[] args) {
    this.listener.onAudioState(args);
  }
}
