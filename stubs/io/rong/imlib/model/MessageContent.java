// Stand-in for the RongCloud message content base (not served by any registry): contents travel
// in Parcels.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
