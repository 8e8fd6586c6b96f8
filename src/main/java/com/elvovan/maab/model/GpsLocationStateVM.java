package com.elvovan.maab.model;

import androidx.databinding.ObservableField;

/**
 * View model for the GPS fix of a location packet; every field stays null when no fix was set.
 */
public class GpsLocationStateVM {

    public final ObservableField<Float> accuracy = new ObservableField<>();
    public final ObservableField<Float> speed = new ObservableField<>();
    public final ObservableField<Double> altitude = new ObservableField<>();
    public final ObservableField<Double> longitude = new ObservableField<>();
    public final ObservableField<Double> latitude = new ObservableField<>();

    public GpsLocationStateVM() {
    }

}
