// Stand-in for the Tencent TIM user (not served by any registry): the identity setters the app
// calls; the stand-in login checks no identity, so nothing is kept.
package com.tencent;

public class TIMUser {

    public void setAccountType(String accountType) {
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
    }

    public void setIdentifier(String identifier) {
    }
}
