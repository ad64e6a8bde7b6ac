/*
 * Immutable holder of one int mode; any int is accepted, not only MODE_ONE or MODE_TWO.
 */
package im.dayi.app.student.manager.params;

public class LiveMode {
  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;

  private int mode;

  public LiveMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }
}
