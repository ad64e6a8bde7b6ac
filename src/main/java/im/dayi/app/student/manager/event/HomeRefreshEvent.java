package im.dayi.app.student.manager.event;

/**
 * EventBus event: the home tab is to reload its data.
 */
public class HomeRefreshEvent {
}
