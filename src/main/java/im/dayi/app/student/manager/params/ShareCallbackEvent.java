package im.dayi.app.student.manager.params;

/**
 * EventBus event: a share finished; the web page is told through its callback.
 */
public class ShareCallbackEvent {
}
