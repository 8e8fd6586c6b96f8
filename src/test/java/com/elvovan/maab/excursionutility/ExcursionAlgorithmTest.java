package com.elvovan.maab.excursionutility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.elvovan.beacon.libs.BeaconFilter;
import com.elvovan.beacon.libs.ScanResults;
import com.elvovan.maab.model.ExcursionVM;
import com.elvovan.maab.service.LocationExcursionService;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pressure, gas and light rules (temperature: BeaconScanTest) over a window of 3 readings. */
@RunWith(RobolectricTestRunner.class)
public class ExcursionAlgorithmTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** One type 04 reading: temperature 30.05, the given light, pressure and gas. */
  private List<String> hear(String light, String pressure, String gas) throws Exception {
    new ExcursionAlgorithm(app, new BeaconFilter(Collections.singletonList(ScanResults.of("C0:00:00:44:55:66",
        ScanResults.sensor("041e0550" + light + "2800" + pressure + gas), -60))).getBeaconList().get(0)).findExcursion();
    List<String> excursions = new ArrayList<>();
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
      if (!i.getComponent().getClassName().equals(LocationExcursionService.class.getName())) continue;
      ExcursionVM excursion = new Gson().fromJson(i.getStringExtra("excursion_details"), ExcursionVM.class);
      excursions.add(excursion.getExcursionType() + " " + excursion.getImei() + " " + excursion.getSensorValue());
    }
    return excursions;
  }

  @Test
  public void pressureAndGasFireAtTheirGradientAcrossTheWindowAndLightWhenItComesOn() throws Exception {
    assertEquals(Collections.emptyList(), hear("00", "03f2", "00c8"));
    assertEquals(Collections.emptyList(), hear("00", "03f2", "00c8"));
    // pressure 1010 -> 1015 reaches the gradient 5; gas 200 -> 204 stays under it; light comes on
    assertEquals(List.of("PRS 445566 5", "LIGHT 445566 10"), hear("0a", "03f7", "00cc"));
    // the window moves on: gas 200 -> 205 now fires, light that stays on does not
    assertEquals(List.of("PRS 445566 5", "GAS 445566 5"), hear("0a", "03f7", "00cd"));
  }
}
