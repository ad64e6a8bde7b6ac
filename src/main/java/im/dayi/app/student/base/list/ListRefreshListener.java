/*
 * Single no-argument refresh callback, the type of the fragments' refreshListener field.
 */
package im.dayi.app.student.base.list;

public interface ListRefreshListener {

    public void onListRefresh();

}
