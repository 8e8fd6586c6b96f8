/*
 * Row of one-digit boxes for the one-time code of the registration dialog (verify_dialogue): typing
 * moves to the next box, delete on an empty box goes back, and the listener gets the whole code
 * once every box holds a digit.
 */
package com.elvovan.maab.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvovan.maab.R;
import com.elvovan.maab.listeners.OtpListener;

import java.util.ArrayList;
import java.util.List;

public class OtpView extends LinearLayout {

    private final List<EditText> mBoxes = new ArrayList<>();
    private OtpListener mListener;
    // True while setOTP fills the boxes, so the per-box watchers neither move focus nor report.
    private boolean mFilling;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OtpView);
        int length = a.getInt(R.styleable.OtpView_length, 6);
        String otp = a.getString(R.styleable.OtpView_otp);
        String hint = a.getString(R.styleable.OtpView_hint);
        boolean hasHintColor = a.hasValue(R.styleable.OtpView_hint_color);
        int hintColor = a.getColor(R.styleable.OtpView_hint_color, 0);
        int inputType = a.getInt(R.styleable.OtpView_android_inputType, InputType.TYPE_CLASS_NUMBER);
        boolean hasTextColor = a.hasValue(R.styleable.OtpView_android_textColor);
        int textColor = a.getColor(R.styleable.OtpView_android_textColor, 0);
        boolean hasBackground = a.hasValue(R.styleable.OtpView_text_background_color);
        int backgroundColor = a.getColor(R.styleable.OtpView_text_background_color, 0);
        int boxWidth = a.getDimensionPixelSize(R.styleable.OtpView_width, dp(40));
        int boxHeight = a.getDimensionPixelSize(R.styleable.OtpView_height, dp(48));
        int space = a.getDimensionPixelSize(R.styleable.OtpView_space, dp(8));
        a.recycle();

        for (int i = 0; i < length; i++) {
            final int index = i;
            EditText box = new EditText(context);
            LayoutParams params = new LayoutParams(boxWidth, boxHeight);
            if (i > 0) {
                params.leftMargin = space;
            }
            box.setLayoutParams(params);
            box.setGravity(Gravity.CENTER);
            box.setInputType(inputType);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setPadding(0, 0, 0, 0);
            if (hint != null) {
                box.setHint(hint);
            }
            if (hasHintColor) {
                box.setHintTextColor(hintColor);
            }
            if (hasTextColor) {
                box.setTextColor(textColor);
            }
            if (hasBackground) {
                box.setBackgroundColor(backgroundColor);
            }
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mFilling) {
                        return;
                    }
                    if (s.length() == 1 && index < mBoxes.size() - 1) {
                        mBoxes.get(index + 1).requestFocus();
                    }
                    notifyIfComplete();
                }
            });
            box.setOnKeyListener((v, keyCode, event) -> {
                // Delete in an empty box clears the previous one and moves back to it.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && mBoxes.get(index).getText().length() == 0 && index > 0) {
                    EditText previous = mBoxes.get(index - 1);
                    previous.setText("");
                    previous.requestFocus();
                    return true;
                }
                return false;
            });
            mBoxes.add(box);
            addView(box);
        }

        if (otp != null) {
            setOTP(otp);
        }
    }

    public void setListener(OtpListener listener) {
        mListener = listener;
    }

    /**
     * Puts one character of otp into each box, from the first; boxes beyond its length are
     * emptied and extra characters are dropped. Reports to the listener when all boxes are filled.
     */
    public void setOTP(String otp) {
        mFilling = true;
        for (int i = 0; i < mBoxes.size(); i++) {
            mBoxes.get(i).setText(i < otp.length() ? String.valueOf(otp.charAt(i)) : "");
        }
        mFilling = false;
        notifyIfComplete();
    }

    /**
     * The digits of all boxes in order; an empty box adds nothing.
     */
    public String getOTP() {
        StringBuilder otp = new StringBuilder();
        for (EditText box : mBoxes) {
            otp.append(box.getText());
        }
        return otp.toString();
    }

    private void notifyIfComplete() {
        String otp = getOTP();
        if (mListener != null && otp.length() == mBoxes.size()) {
            mListener.onOtpEntered(otp);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
