package im.dayi.app.student.manager.params;

/**
 * EventBus event: the open web page is to be loaded again.
 */
public class WebRefreshEvent {
}
