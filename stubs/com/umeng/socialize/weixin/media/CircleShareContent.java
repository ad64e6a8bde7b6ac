// Stand-in for Umeng social's share content for WeChat moments (not served by any registry).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
