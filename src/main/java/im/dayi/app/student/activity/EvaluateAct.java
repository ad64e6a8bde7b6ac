/*
 * Not an Activity: a plain holder that inflates the evaluate layout from the given context, with
 * no parent, and keeps the view.
 */
package im.dayi.app.student.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import im.dayi.app.student.R;

public class EvaluateAct {
	
	Context mContent;
	View mEvaluate;
	
	public EvaluateAct(Context mContent) {
		super();
		this.mContent = mContent;
		mEvaluate = LayoutInflater.from(mContent).inflate(R.layout.activity_evaluate, null);
	}

}
