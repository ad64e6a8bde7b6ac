// Stand-in for Umeng social's share content for Sina Weibo (not served by any registry).
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
