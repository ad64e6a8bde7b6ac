// Stand-in for the anchorer library's com.anchorer.lib.view.ClearableSearchView: a search box with a clear icon.
package com.anchorer.lib.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/** A {@link ClearableInput} whose focus the caller follows and drops. */
public class ClearableSearchView extends ClearableInput {

    public interface Listener extends ClearableInput.OnTextListener {
    }

    public ClearableSearchView(Listener listener, EditText editText, ImageView clearView) {
        super(listener, editText, clearView);
    }

    public void clearFocus() {
        getEditText().clearFocus();
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        getEditText().setOnFocusChangeListener(l);
    }
}
