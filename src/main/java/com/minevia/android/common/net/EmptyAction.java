/*
 * A handler whose success and failure callbacks do nothing. Errors still reach
 * BaseApi.resolveException, with no tip shown.
 */
package com.minevia.android.common.net;

/**
 * 空回调, 不做任何处理
 */
public class EmptyAction extends CommonResponseHandler{

	public EmptyAction(){
		super("EmptyAction", false);
	}
	
	@Override
	public void onSuccess(CommonResponse response) {

	}

	@Override
	public void onFailure() {

	}

}
