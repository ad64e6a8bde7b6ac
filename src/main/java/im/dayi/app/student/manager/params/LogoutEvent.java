package im.dayi.app.student.manager.params;

/**
 * EventBus event: the user logged out.
 */
public class LogoutEvent {
}
