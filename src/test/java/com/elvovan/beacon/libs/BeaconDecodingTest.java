package com.elvovan.beacon.libs;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconDecodingTest {

  @Test
  public void rawAdvertisementsBecomeBeaconsAndTheBleBlock() throws Exception {
    List<BeaconDevice> beacons = new BeaconFilter(Arrays.asList(
        ScanResults.of("C0:00:00:11:22:33", ScanResults.sensor("01193255640000"), -60),
        ScanResults.of("C0:00:00:44:55:66", ScanResults.sensor("041e05500a280003f200c8"), -71),
        ScanResults.of("C0:00:00:77:88:99", "0201061bff5900aabbccdd99990000011932556400000000000000000000", -50)))
        .getBeaconList();

    assertEquals(2, beacons.size());
    BeaconDevice light = beacons.get(0);
    assertEquals("112233", light.getId());
    assertEquals("01", light.getBeaconType());
    assertEquals(25.5f, light.getTempperature(), 0.001);
    assertEquals(100, light.getLight());
    assertEquals("0119325564", light.getSendData());
    assertEquals(-60, light.getRssi());

    BeaconDevice env = beacons.get(1);
    assertEquals(30.5f, env.getTempperature(), 0.001);
    assertEquals(10, env.getLight());
    assertEquals(40.0f, env.getHumidity(), 0.001);
    assertEquals(1010, env.getPressure());
    assertEquals(200, env.getGas());

    assertEquals("BLE,S2,2,112233,0119325564,-60,445566,041e05500a280003f200c8,-71",
        new BeaconSendData(beacons).getStringFromList("S2"));
    assertEquals("BLE,SN,2,112233,445566", new BeaconSendData(beacons).getStringFromList("sn"));
  }
}
