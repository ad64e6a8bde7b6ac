// Stand-in for Umeng social's entity (not served by any registry): passed to share listeners; the
// app reads nothing from it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
