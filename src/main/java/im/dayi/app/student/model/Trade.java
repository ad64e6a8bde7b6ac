/*
 * Plain mutable holder for one coin transaction row, with no JSON annotations and no Serializable.
 * Each value is stored and returned exactly as set, so coinCount and coinStr are kept separately
 * and neither is derived from or updates the other.
 */
package im.dayi.app.student.model;

public class Trade {

    private int coinCount;
    private String coinStr;

    private String date;
    private String categoryStr;

    private String extra;

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public String getCoinStr() {
        return coinStr;
    }

    public void setCoinStr(String coinStr) {
        this.coinStr = coinStr;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCategoryStr() {
        return categoryStr;
    }

    public void setCategoryStr(String categoryStr) {
        this.categoryStr = categoryStr;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
