package im.dayi.app.student.manager.params;

/**
 * EventBus event: the user started dragging an audio seek bar. It is the EmptyMarkerR that the
 * pages playing the audio listen for.
 */
public class AudioSeekStartEvent extends EmptyMarkerR {
}
