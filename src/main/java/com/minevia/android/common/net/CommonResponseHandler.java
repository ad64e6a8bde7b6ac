/*
 * Turns the text body of an HTTP response into a CommonResponse with fastjson and hands it to the
 * subclass's onSuccess(CommonResponse). A parse error or any throwable from that subclass call
 * goes to BaseApi.resolveException with the request URI, api name and error-tip flag. A transport
 * failure goes there too and then calls onFailure().
 */
package com.minevia.android.common.net;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;

import im.dayi.app.student.manager.avchat.BaseApi;

import org.apache.http.Header;

/**
 * 网络请求回调类
 */
public abstract class CommonResponseHandler extends TextHttpResponseHandler{

	private String apiName;
	private boolean showErrorTip = false; //是否显示错误提示
	
	/**
	 * @param apiName  接口名称
	 * @param showErrorTip 是否显示错误提示
	 */
	public CommonResponseHandler(String apiName, boolean showErrorTip){
		this.apiName = apiName;
		this.showErrorTip = showErrorTip;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		try {
			CommonResponse response = JSONObject.parseObject(responseString, CommonResponse.class);
			onSuccess(response);
		} catch (Throwable e) {
			// Parse and handler errors stop here, so onFailure() is not called for them.
			BaseApi.resolveException(e, getRequestURI().toString(), apiName, showErrorTip);
		}
	}

	public abstract void onSuccess(CommonResponse response);

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
		BaseApi.resolveException(e, getRequestURI().toString(), apiName, showErrorTip);
		
		onFailure();
	}
	
	public abstract void onFailure();
}
