/*
 * Mutable pair of an int category, with two named codes, and a long of extra data. The
 * one-argument constructor leaves extraData at 0, so a stored 0 can mean either that no extra data
 * was given or that a zero was passed.
 */
package im.dayi.app.student.manager.params;

public class TypedPayload {
  public static final int CATEGORY_ONE = 1;
  public static final int CATEGORY_TWO = 2;

  private int category;
  private long extraData;

  public TypedPayload(final int category) {
    this.category = category;
  }

  public TypedPayload(final int category, final long extraData) {
    this.category = category;
    this.extraData = extraData;
  }

  public int getCategory() {
    return category;
  }

  public void setCategory(int category) {
    this.category = category;
  }

  public long getExtraData() {
    return extraData;
  }

  public void setExtraData(long extraData) {
    this.extraData = extraData;
  }
}
