/*
 * Immutable holder of one int event id; the constructor takes any int, not only EVENT_ONE or
 * EVENT_TWO.
 */
package im.dayi.app.student.manager.params;

public class LiveEventCode {
  public static final int EVENT_ONE = 1;
  public static final int EVENT_TWO = 2;

  private int eventId;

  public LiveEventCode(int eventId) {
    this.eventId = eventId;
  }

  public int getEventId() {
    return eventId;
  }
}
