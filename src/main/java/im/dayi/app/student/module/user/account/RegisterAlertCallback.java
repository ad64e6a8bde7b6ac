/*
 * Bridges a popup's trigger to RegisterActivity. newCallback wraps one activity, and each
 * onTrigger calls that activity's finishWithSuccess; the instance holds no other state.
 */
package im.dayi.app.student.module.user.account;

import com.minevia.android.common.util.PopupUtils;

final class RegisterAlertCallback implements PopupUtils.TriggerListener
{
    private final RegisterActivity activity;

    private RegisterAlertCallback(RegisterActivity activity)
    {
        this.activity = activity;
    }

    private static PopupUtils.TriggerListener create(RegisterActivity activity)
    {
        return new RegisterAlertCallback(activity);
    }

    public static PopupUtils.TriggerListener newCallback(RegisterActivity activity)
    {
        return RegisterAlertCallback.create(activity);
    }

    @Override
    public void onTrigger()
    {
        activity.finishWithSuccess();
    }
}
