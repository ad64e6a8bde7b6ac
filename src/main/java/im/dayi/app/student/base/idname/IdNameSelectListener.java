/*
 * Callback that receives the IdNameModel a user taps in an IdNameAdapter list.
 */
package im.dayi.app.student.base.idname;

public interface IdNameSelectListener {
    void onSelectIdNameModel(IdNameModel model);
}
