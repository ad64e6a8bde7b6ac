package im.dayi.app.student.manager.params;

/**
 * EventBus event: a login has just succeeded (for state that syncs with the account).
 */
public class LoginSyncEvent {
}
