package com.elvovan.maab.host;

import android.app.Dialog;
import android.widget.TextView;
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
}
