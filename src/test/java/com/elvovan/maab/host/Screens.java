package com.elvovan.maab.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What a window shows, as the user sees it: its visible texts printed, and a PNG of it; and the
 * app's next screen.
 */
public final class Screens {
  private Screens() {}

  public static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
  }

  /** The next of the app's activities that this one started; system screens are passed by. */
  public static Intent next(Activity activity) {
    Intent next;
    do {
      next = shadowOf(activity).getNextStartedActivity();
    } while (next != null && next.getComponent() == null);
    return next;
  }

  /** Draws the view (needs the NATIVE graphics mode) into target/NAME.png and prints its path. */
  public static void writePng(View root, String name) throws IOException {
    Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bmp));
    File png = new File("target/" + name + ".png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("PNG " + png.getAbsolutePath());
  }
}
