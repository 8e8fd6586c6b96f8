// Stand-in for com.github.florent37:viewtooltip (ViewTooltip; not served by any registry), written for this project: only the members the app calls.
// A text bubble laid over the activity's window beside a view, taken off after a while or when tapped.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewTooltip {

    /** Side of the anchor view the bubble stands on. */
    public enum Position {
        RIGHT
    }

    private final View anchor;
    private Position position = Position.RIGHT;
    private String text = "";
    /** How long the bubble stays, in ms; 0 keeps it until it is taken off. */
    private long duration;
    private int color = Color.DKGRAY;
    private boolean clickToHide;

    private ViewTooltip(View anchor) {
        this.anchor = anchor;
    }

    /** A tooltip to show beside the given view, which must be in an activity's window. */
    public static ViewTooltip on(View anchor) {
        return new ViewTooltip(anchor);
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    public ViewTooltip duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Background colour of the bubble. */
    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    /** When true, tapping the bubble takes it off. */
    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    /**
     * Adds the bubble to the activity's decor view beside the anchor and returns it; removing it
     * from its parent takes it off.
     */
    public View show() {
        Context context = anchor.getContext();
        ViewGroup decor = (ViewGroup) findActivity(context).getWindow().getDecorView();
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(8 * density);
        int gap = Math.round(4 * density);

        TextView bubble = new TextView(context);
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        bubble.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(6 * density);
        bubble.setBackground(background);

        int[] anchorAt = new int[2];
        int[] decorAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        decor.getLocationInWindow(decorAt);
        int left = anchorAt[0] - decorAt[0];
        int top = anchorAt[1] - decorAt[1];

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START);
        switch (position) {
            case RIGHT: {
                // Beside the anchor's right edge, as wide as the window leaves, centred on the anchor.
                params.leftMargin = left + anchor.getWidth() + gap;
                int available = Math.max(0, decor.getWidth() - params.leftMargin - gap);
                bubble.setMaxWidth(available);
                bubble.measure(View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                params.topMargin = Math.max(0, top + anchor.getHeight() / 2 - bubble.getMeasuredHeight() / 2);
                break;
            }
        }
        decor.addView(bubble, params);

        Runnable hide = () -> {
            ViewGroup parent = (ViewGroup) bubble.getParent();
            if (parent != null) parent.removeView(bubble);
        };
        if (clickToHide) bubble.setOnClickListener(v -> hide.run());
        if (duration > 0) bubble.postDelayed(hide, duration);
        return bubble;
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (!(current instanceof Activity)) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        return (Activity) current;
    }
}
