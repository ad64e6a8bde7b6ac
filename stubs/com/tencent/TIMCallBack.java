// Stand-in for the Tencent TIM result callback (not served by any registry).
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
