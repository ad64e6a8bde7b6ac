/*
 * Turns a BaseListHandlerCallback into a View.OnClickListener: each click passes the clicked view
 * to the callback's onViewClick. The constructor is private, so outside this class lambdaFactory$
 * is the way to wrap a callback.
 */
package im.dayi.app.student.base.list;

import android.view.View;

/**
 * Click forwarder for the message callback of BaseListFragment
 */
final class RefreshableClickForwarder implements View.OnClickListener {

    private final BaseListHandlerCallback target;

    private RefreshableClickForwarder(BaseListHandlerCallback target) {
        this.target = target;
    }

    private static View.OnClickListener create(BaseListHandlerCallback target) {
        return new RefreshableClickForwarder(target);
    }

    public static View.OnClickListener lambdaFactory$(BaseListHandlerCallback instance) {
        return new RefreshableClickForwarder(instance);
    }

    @Override
    public void onClick(View view) {
        target.onViewClick(view);
    }
}
