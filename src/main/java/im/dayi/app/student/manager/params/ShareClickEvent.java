package im.dayi.app.student.manager.params;

/**
 * EventBus event: a share platform was picked in the share window.
 */
public class ShareClickEvent {
}
