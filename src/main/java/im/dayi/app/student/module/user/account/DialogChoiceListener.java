/*
 * Adapts a dialog's item click to RegisterActivity. The static factory builds a listener bound to
 * one activity and one item array, and each click passes that array, the dialog and the clicked
 * index to onGradeSelected.
 */
package im.dayi.app.student.module.user.account;

import android.content.DialogInterface;

final class DialogChoiceListener implements DialogInterface.OnClickListener
{
    private final RegisterActivity activity;
    private final String[] items;

    private DialogChoiceListener(RegisterActivity activity, String[] items)
    {
        this.activity = activity;
        this.items = items;
    }

    private static DialogInterface.OnClickListener create(RegisterActivity activity, String[] items)
    {
        return new DialogChoiceListener(activity, items);
    }

    public static DialogInterface.OnClickListener newListener(RegisterActivity activity, String[] items)
    {
        return DialogChoiceListener.create(activity, items);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The index is forwarded as given; looking it up in items is left to the activity.
        activity.onGradeSelected(items, dialog, which);
    }
}
