/*
 * Turns a HomeRefreshableHandlerCallback into a View.OnClickListener: each click passes the
 * clicked view to the callback's onViewClick. The constructor is private, so outside this class
 * lambdaFactory$ is the way to wrap a callback.
 */
package im.dayi.app.student.base.list;

import android.view.View;

/**
 * Click forwarder for the message callback of HomeRefreshableFragment
 */
final class HomeClickForwarder implements View.OnClickListener {

    private final HomeRefreshableHandlerCallback target;

    private HomeClickForwarder(HomeRefreshableHandlerCallback target) {
        this.target = target;
    }

    private static View.OnClickListener create(HomeRefreshableHandlerCallback target) {
        return new HomeClickForwarder(target);
    }

    public static View.OnClickListener lambdaFactory$(HomeRefreshableHandlerCallback instance) {
        return new HomeClickForwarder(instance);
    }

    @Override
    public void onClick(View view) {
        target.onViewClick(view);
    }
}
