// Stand-in for Umeng social's share content for Tencent Weibo (not served by any registry).
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
