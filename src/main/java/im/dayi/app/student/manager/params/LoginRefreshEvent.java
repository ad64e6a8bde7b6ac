package im.dayi.app.student.manager.params;

/**
 * EventBus event: a login has just succeeded (for screens that reload their data).
 */
public class LoginRefreshEvent {
}
