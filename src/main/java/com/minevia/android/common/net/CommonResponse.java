/*
 * Holds one server reply in plain fields filled through its setters. isSucceed reports success
 * only when retcode equals 1, so any other code, including the int default 0 of a field never set,
 * counts as failure.
 */
package com.minevia.android.common.net;

/**
 * 服务端通用返回结构：{"retcode":1,"msg":"...","data":...}
 * data 保留为 JSON 文本，由调用方再按需解析。
 */
public class CommonResponse {
    private static final int RETCODE_SUCCESS = 1;

    private int retcode;
    private String msg;
    private String data;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isSucceed() {
        return retcode == RETCODE_SUCCESS;
    }
}
