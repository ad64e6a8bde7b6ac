package im.dayi.app.student.manager.params;

/**
 * EventBus event: the sign-in web page asked to be closed.
 */
public class SigninCloseEvent {
}
