/*
 * An activity whose onCreate only calls the base class; it sets no layout and leaves view and data
 * setup empty.
 */
package im.dayi.app.student.activity;

import android.os.Bundle;

import im.dayi.app.student.base.BaseActivity;

public class AudioRecordAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}
}
