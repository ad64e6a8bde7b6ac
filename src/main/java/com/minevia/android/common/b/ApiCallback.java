/*
 * Callback with an added abstract onStart hook each subclass must implement.
 */
package com.minevia.android.common.b;

import im.dayi.app.library.callback.Callback;

/**
 * 接口请求回调：请求开始时 onStart，出错时 onError，完成时 onComplete
 */
public abstract class ApiCallback extends Callback {

    public abstract void onStart();
}
