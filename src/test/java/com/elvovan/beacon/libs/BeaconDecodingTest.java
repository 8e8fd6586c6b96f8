package com.elvovan.beacon.libs;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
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
    assertEquals(30.05f, env.getTempperature(), 0.001);
    assertEquals(10, env.getLight());
    assertEquals(40.0f, env.getHumidity(), 0.001);
    assertEquals(1010, env.getPressure());
    assertEquals(200, env.getGas());

    assertEquals("BLE,S2,2,112233,0119325564,-60,445566,041e05500a280003f200c8,-71",
        new BeaconSendData(beacons).getStringFromList("S2"));
    assertEquals("BLE,SN,2,112233,445566", new BeaconSendData(beacons).getStringFromList("sn"));
  }

  @Test
  public void eachBeaconTypeDecodesItsOwnFields() throws Exception {
    List<BeaconDevice> beacons = new BeaconFilter(Arrays.asList(
        ScanResults.of("C0:00:00:00:00:00", ScanResults.sensor("00112233445566778899aabbccddee"), -40),
        ScanResults.of("C0:00:00:00:00:02", ScanResults.sensor("02190500280000"), -40),
        ScanResults.of("C0:00:00:00:00:03", ScanResults.sensor("031e05000a0c00"), -40),
        ScanResults.of("C0:00:00:00:00:05", ScanResults.sensor("0519050064aabbcc"), -40),
        ScanResults.of("C0:00:00:00:00:06", ScanResults.sensor("0601aabb"), -40),
        ScanResults.of("C0:00:00:00:00:07", ScanResults.sensor("07190500ff"), -40),
        ScanResults.of("C0:00:00:00:00:08", ScanResults.sensor("080102030405060708090a"), -40),
        // a type the code does not know, with no iBeacon or old scan code: dropped
        ScanResults.of("C0:00:00:00:00:09", ScanResults.sensor("09"), -40),
        ScanResults.of("C0:00:00:00:00:10", ScanResults.sensor("ff4c0002"), -40),
        // the older black beacon: old scan code e1ff, no new one
        ScanResults.of("C0:00:00:00:00:11",
            "0201061bffe1ffa1b2c3d4e5f6aabbccddeeff99887766554433221100ffeedd", -40)))
        .getBeaconList();

    assertEquals(Arrays.asList("000000", "000002", "000003", "000005", "000006", "000007", "000008", "000010", "000011"),
        beacons.stream().map(BeaconDevice::getId).collect(java.util.stream.Collectors.toList()));
    assertEquals("00112233445566778899aabbccdd", beacons.get(0).getSendData());
    assertEquals(Arrays.asList(25.05f, 40.0f), Arrays.asList(beacons.get(1).getTempperature(), beacons.get(1).getHumidity()));
    assertEquals("02190500280000", beacons.get(1).getSendData());
    assertEquals(Arrays.asList(30.05f, 10.12f), Arrays.asList(beacons.get(2).getTempperature(), beacons.get(2).getDistance()));
    assertEquals(Arrays.asList(25.05f, 100f), Arrays.asList(beacons.get(3).getTempperature(), (float) beacons.get(3).getLight()));
    assertEquals("0519050064aabbcc", beacons.get(3).getSendData());
    assertEquals(Arrays.asList("01", "0601aabb"), Arrays.asList(beacons.get(4).getLock(), beacons.get(4).getSendData()));
    assertEquals(Arrays.asList(25.05f, 255f), Arrays.asList(beacons.get(5).getTempperature(), (float) beacons.get(5).getLight()));
    assertEquals("080102030405060708090a", beacons.get(6).getSendData());
    assertEquals(Arrays.asList("ff", null), Arrays.asList(beacons.get(7).getBeaconType(), beacons.get(7).getSendData()));
    BeaconDevice black = beacons.get(8);
    assertEquals(Arrays.asList("f6aabb", "e5", "f6"),
        Arrays.asList(black.getSendData(), black.getFrameType(), black.getProductModel()));
  }

  @Test
  public void aShortOrUndecodableRecordIsSkippedAndTheBeaconsAfterItAreKept() throws Exception {
    ScanResult other = ScanResults.of("C0:00:00:00:00:01", "0201060302aabb", -40);
    ScanResult broken = ScanResults.of("C0:00:00:00:00:02", "02010609ff5900aabbccdd5242", -40);
    ScanResult beacon = ScanResults.of("C0:00:00:11:22:33", ScanResults.sensor("01193255640000"), -60);
    assertNull(new BeaconFilter(other).getScanResult());
    assertNull(new BeaconFilter().getBeaconDevice(other));
    BeaconFilter filter = new BeaconFilter(Arrays.asList(other, broken, beacon));
    assertEquals(Arrays.asList(broken, beacon), filter.getScanResults());
    assertEquals(Arrays.asList("112233"),
        filter.getBeaconList().stream().map(BeaconDevice::getId).collect(Collectors.toList()));
  }

  @Test
  public void aLocoRecordIsCutAtAMarkerByteNotAtMarkerDigitsAcrossTwoBytes() throws Exception {
    assertEquals("ff5748a1a33bc4e5f61233", new BeaconFilter().getLocoBeaconDevice(
        ScanResults.of("C0:00:00:12:34:56", "0201060bff5748a1a33bc4e5f61233", -64)).getSendData());
  }
}
