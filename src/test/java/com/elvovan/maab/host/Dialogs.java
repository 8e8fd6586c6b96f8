package com.elvovan.maab.host;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;
import com.elvovan.maab.R;
import org.robolectric.shadows.ShadowDialog;

/** Reads what the latest dialog shows, as the user sees it. */
public final class Dialogs {
  private Dialogs() {}

  public static String latestMessage() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) return null;
    TextView message = dialog.findViewById(android.R.id.message);
    return message == null ? null : message.getText().toString();
  }

  /** Taps the Dashboard's shipment name and waits for the journey dialog it opens. */
  public static Dialog openJourney(Activity dashboard) {
    dashboard.findViewById(R.id.ship_name).performClick();
    Wait.until("the journey dialog", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.waypoint_layout) != null);
    return ShadowDialog.getLatestDialog();
  }

  /** The Dashboard journey's alert line: the dialog's own textView15 (each waypoint row has one too). */
  public static String journeyAlert(Dialog journey) {
    ViewGroup body = (ViewGroup) journey.findViewById(R.id.scrollView2).getParent();
    return ((TextView) body.getChildAt(body.indexOfChild(journey.findViewById(R.id.scrollView2)) + 1)).getText().toString();
  }
}
