/*
 * Round-trips a location packet through its database table: a filled view model is saved twice,
 * read back from the unsent rows and compared field by field. One row is then marked sent and
 * saved again, and the unsent rows are deleted. The counts show that the second save updates the
 * row rather than inserting one, and that deleteUnSent leaves rows marked sent.
 */
package com.elvovan.maab.db;

import static org.junit.Assert.*;

import com.elvovan.maab.model.BeeLocationPacketVM;
import com.elvovan.maab.model.GpsLocationStateVM;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeeLocationPacketDBTest {

  @Test
  public void packetRoundTripAndUnsentCount() {
    BeeLocationPacketVM vm = new BeeLocationPacketVM();
    GpsLocationStateVM gps = new GpsLocationStateVM();
    gps.latitude.set(52.52);
    gps.longitude.set(13.405);
    vm.gpsLocationState.set(gps);
    vm.sequenceNumber.set("2710");
    vm.bleList.set("BLE,SN,1,112233");

    BeeLocationPacketDB first = new BeeLocationPacketDB(vm);
    // A positive return marks a stored row.
    assertTrue(first.save() > 0);
    assertTrue(new BeeLocationPacketDB(vm).save() > 0);
    assertEquals(2, BeeLocationPacketDB.getUnsentCount());

    // Both rows hold the same content, so either one can be compared.
    BeeLocationPacketVM back = BeeLocationPacketDB.getUnSent().get(0).toBeeLocationPacketVM();
    assertEquals(52.52, back.gpsLocationState.get().latitude.get(), 1e-9);
    assertEquals(13.405, back.gpsLocationState.get().longitude.get(), 1e-9);
    assertEquals("2710", back.sequenceNumber.get());
    assertEquals("BLE,SN,1,112233", back.bleList.get());
    assertEquals(vm.createdAt.get(), back.createdAt.get());

    first.setSent(true);
    // The unsent count falls from 2 to 1, so this save updated the existing row; a new row would
    // have left it at 2.
    first.save();
    assertEquals(1, BeeLocationPacketDB.getUnsentCount());
    BeeLocationPacketDB.deleteUnSent();
    assertEquals(0, BeeLocationPacketDB.getUnsentCount());
    assertEquals(1, BeeLocationPacketDB.count(BeeLocationPacketDB.class));
  }
}
