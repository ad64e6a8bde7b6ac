package im.dayi.app.student.manager.params;

/**
 * EventBus event: the user started dragging an audio seek bar.
 */
public class AudioSeekStartEvent {
}
