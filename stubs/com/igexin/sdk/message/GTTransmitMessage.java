// Stand-in for Getui's pass-through message type (not served by any registry); no member is used.
package com.igexin.sdk.message;

public class GTTransmitMessage {
}
