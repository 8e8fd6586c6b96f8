package com.elvovan.maab.model;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

/**
 * View model for one location packet: device, GPS and cell state plus the sequence number, BLE
 * list and stations sent with it.
 */
public class BeeLocationPacketVM {

    // Set at construction, since packets are built without setting it and the senders format it
    // as a Date.
    public final ObservableField<Long> createdAt = new ObservableField<>(System.currentTimeMillis());
    public final ObservableField<DeviceInfoStateVM> deviceInfoState = new ObservableField<>();
    public final ObservableField<GpsLocationStateVM> gpsLocationState = new ObservableField<>();
    public final ObservableField<CellLocationStateVM> cellLocationState = new ObservableField<>();
    public final ObservableField<String> sequenceNumber = new ObservableField<>();
    public final ObservableBoolean isFromCache = new ObservableBoolean();
    public final ObservableField<String> bleList = new ObservableField<>();
    public final ObservableField<String> stations = new ObservableField<>();

    public BeeLocationPacketVM() {
    }

}
