// Stand-in for the anchorer library's com.anchorer.lib.view.ClearableEditText: an EditText paired with a clear icon.
package com.anchorer.lib.view;

import android.widget.EditText;
import android.widget.ImageView;

/** A {@link ClearableInput} with no text listener. */
public class ClearableEditText extends ClearableInput {

    public ClearableEditText(EditText editText, ImageView clearView) {
        super(editText, clearView);
    }
}
