// Stand-in for Umeng social's Sina Weibo sign-on handler (not served by any registry).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
