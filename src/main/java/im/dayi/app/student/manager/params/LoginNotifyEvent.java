package im.dayi.app.student.manager.params;

/**
 * EventBus event: a login has just succeeded (for screens that wait on it).
 */
public class LoginNotifyEvent {
}
