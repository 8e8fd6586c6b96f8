/*
 * Phone-number field of the registration screen that tells a listener when the user cuts, copies
 * or pastes through the text context menu (RegisterActivity cleans pasted numbers).
 */
package com.elvovan.maab.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class GoEditText extends AppCompatEditText {

    public interface OnCutCopyPasteListener {
        void onCut();

        void onPaste();

        void onCopy();
    }

    private OnCutCopyPasteListener mOnCutCopyPasteListener;

    public GoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener) {
        mOnCutCopyPasteListener = listener;
    }

    /**
     * The field first does the cut, copy or paste itself; the listener is told afterwards, so on a
     * paste it sees the pasted text already in the field and may replace it.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        if (mOnCutCopyPasteListener != null) {
            switch (id) {
                case android.R.id.cut:
                    mOnCutCopyPasteListener.onCut();
                    break;
                case android.R.id.paste:
                case android.R.id.pasteAsPlainText:
                    mOnCutCopyPasteListener.onPaste();
                    break;
                case android.R.id.copy:
                    mOnCutCopyPasteListener.onCopy();
                    break;
            }
        }
        return consumed;
    }
}
