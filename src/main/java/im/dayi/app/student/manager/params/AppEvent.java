package im.dayi.app.student.manager.params;

/**
 * An app-wide EventBus event; the receivers switch on the id (1: login state changed, 2: unread
 * counts changed, 3: user info changed, 4: wallet changed, 5: user info to be fetched again).
 */
public class AppEvent {

    private int eventId;

    public AppEvent(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }
}
