/*
 * Lets a fragment method serve as a view click handler. The factory binds a
 * NotificationListFragment and the NotificationListAdapter to pass along, and each click sends the
 * clicked view to the fragment with that adapter.
 */
package im.dayi.app.student.module.msg.notification;

import android.view.View;

/**
 * Click listener that passes every click to the fragment's onDeleteConfirmed, together with the
 * adapter captured when it was built.
 */
final class NotificationClickListener implements View.OnClickListener {
    /**
     * Both references are fixed at construction and held for as long as the view keeps this
     * listener.
     */
    private final NotificationListFragment fragment;
    private final NotificationListAdapter adapter;

    private NotificationClickListener(NotificationListFragment notificationListFragment, NotificationListAdapter notificationListAdapter) {
        this.fragment = notificationListFragment;
        this.adapter = notificationListAdapter;
    }

    private static View.OnClickListener create(NotificationListFragment notificationListFragment, NotificationListAdapter notificationListAdapter) {
        return new NotificationClickListener(notificationListFragment, notificationListAdapter);
    }

    /**
     * Public way to build the listener. Nothing is null-checked here, so a null fragment fails
     * only when a click arrives.
     */
    public static View.OnClickListener lambdaFactory$(NotificationListFragment notificationListFragment, NotificationListAdapter notificationListAdapter) {
        return new NotificationClickListener(notificationListFragment, notificationListAdapter);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onDeleteConfirmed(this.adapter, view);
    }
}
