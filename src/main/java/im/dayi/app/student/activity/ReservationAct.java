/*
 * Holds a context and a view inflated from activity_reservation with no parent; the class itself
 * is plain and not an Android Activity.
 */
package im.dayi.app.student.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import im.dayi.app.student.R;

public class ReservationAct {
	Context mContent;
	View mReservation;
	public ReservationAct(Context content){
		mContent = content;
		mReservation = (View)LayoutInflater.from(mContent).inflate(R.layout.activity_reservation, null);
	}
	
}
