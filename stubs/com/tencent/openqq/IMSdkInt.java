// Stand-in for Tencent's internal IM SDK handle (not served by any registry): no IM server assigns
// a tiny id, so it is 0.
package com.tencent.openqq;

public class IMSdkInt {
    private static final IMSdkInt INSTANCE = new IMSdkInt();

    private IMSdkInt() {
    }

    public static IMSdkInt get() {
        return INSTANCE;
    }

    public long getTinyId() {
        return 0;
    }
}
