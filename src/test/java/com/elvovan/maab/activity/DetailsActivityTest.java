/*
 * Fills DetailsActivity's four fields and submits by calling submitClick(null) directly. A blank
 * phone shows an error and saves nothing; valid input finishes the screen, and a new instance
 * shows the saved values again.
 */
package com.elvovan.maab.activity;

import static org.junit.Assert.*;

import android.widget.EditText;
import com.elvovan.maab.R;
import com.elvovan.maab.TheApplication;
import com.elvovan.maab.host.Dialogs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

  /**
   * Sets all four fields each time, so the second submit replaces every value from the first.
   */
  private static void fill(DetailsActivity activity, String name, String email, String phone, String location) {
    ((EditText) activity.findViewById(R.id.name)).setText(name);
    ((EditText) activity.findViewById(R.id.email)).setText(email);
    ((EditText) activity.findViewById(R.id.phone)).setText(phone);
    ((EditText) activity.findViewById(R.id.location)).setText(location);
  }

  @Test
  public void detailsAreSavedAndShownAgainAndABlankFieldIsRefused() {
    DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class).setup().get();
    // A phone made only of a space counts as blank: the error names the phone field and no device
    // details are stored.
    fill(activity, "Truck 7", "fleet@example.com", " ", "Dock A");
    activity.submitClick(null);
    assertEquals("Please enter Phone Number !!", Dialogs.latestMessage());
    assertNull(TheApplication.getSettings().getDeviceDetails());

    fill(activity, "Truck 7", "fleet@example.com", "+4915112345678", "Dock A");
    activity.submitClick(null);
    // A valid submit closes the screen.
    assertTrue(activity.isFinishing());

    // A fresh instance fills its fields from the stored details.
    DetailsActivity again = Robolectric.buildActivity(DetailsActivity.class).setup().get();
    assertEquals("Truck 7", ((EditText) again.findViewById(R.id.name)).getText().toString());
    assertEquals("+4915112345678", ((EditText) again.findViewById(R.id.phone)).getText().toString());
    assertEquals("Dock A", ((EditText) again.findViewById(R.id.location)).getText().toString());
  }
}
