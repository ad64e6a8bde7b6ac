// Stand-in for Umeng social's error type (not served by any registry); the stand-in never raises it.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
