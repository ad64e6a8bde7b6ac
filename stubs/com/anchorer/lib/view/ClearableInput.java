// Stand-in for the anchorer library's com.anchorer.lib.view.ClearableInput: an EditText paired with a clear icon.
package com.anchorer.lib.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binds an EditText to an ImageView: the icon shows only while the field holds text, and a click on
 * it empties the field. The optional listener hears every text change (with the EditText as view)
 * and, after the text is emptied by the icon, onClearText.
 */
public class ClearableInput {

    public interface OnTextListener {
        void onTextChanged(View view, String text);

        void onClearText();
    }

    private final EditText editText;
    private final ImageView clearView;
    private final OnTextListener listener;

    public ClearableInput(EditText editText, ImageView clearView) {
        this(null, editText, clearView);
    }

    public ClearableInput(OnTextListener listener, EditText editText, ImageView clearView) {
        this.listener = listener;
        this.editText = editText;
        this.clearView = clearView;

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearView();
                if (listener != null) {
                    listener.onTextChanged(editText, s.toString());
                }
            }
        });
        clearView.setOnClickListener(v -> {
            editText.setText("");
            if (listener != null) {
                listener.onClearText();
            }
        });
        updateClearView();
    }

    private void updateClearView() {
        clearView.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /** Sets the text and puts the cursor after it. */
    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    public EditText getEditText() {
        return editText;
    }

    public void requestFocus() {
        editText.requestFocus();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }
}
