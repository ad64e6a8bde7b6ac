/*
 * Dialog exit callback: subclasses must handle confirmation, while cancel does nothing unless
 * overridden.
 */
package im.dayi.app.student.listener;

public abstract class OnDialogExitListener {
    public abstract void onSureExit();

    public void onCancel() {
    }
}
