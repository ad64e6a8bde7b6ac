/*
 * Mutable wrapper for one int type; the constructor and the setter accept any int, not only
 * TYPE_ONE or TYPE_TWO.
 */
package im.dayi.app.student.manager.params;

public class TypeCode {
  public static final int TYPE_ONE = 1;
  public static final int TYPE_TWO = 2;

  private int type;

  public TypeCode(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }
}
