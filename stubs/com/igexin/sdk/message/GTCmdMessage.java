// Stand-in for Getui's command result message type (not served by any registry); no member is used.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
