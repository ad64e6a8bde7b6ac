// Stand-in for Umeng social's platform enum (not served by any registry): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, TENCENT, SMS
}
