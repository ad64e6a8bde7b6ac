// Stand-in for the old WeChat SDK's request base class (not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
