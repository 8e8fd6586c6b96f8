package com.elvovan.maab.model;

import androidx.databinding.ObservableField;

/**
 * View model for the device part of a location packet: user, SIM and network identifiers and the
 * battery level.
 */
public class DeviceInfoStateVM {

    public final ObservableField<String> userId = new ObservableField<>();
    public final ObservableField<String> iccId = new ObservableField<>();
    public final ObservableField<String> line1PhoneNumber = new ObservableField<>();
    public final ObservableField<Float> batteryPercentage = new ObservableField<>();
    public final ObservableField<Integer> mcc = new ObservableField<>();
    public final ObservableField<Integer> mnc = new ObservableField<>();
    public final ObservableField<Integer> phoneType = new ObservableField<>();

    public DeviceInfoStateVM() {
    }

}
