package com.elvovan.maab.model;

import androidx.databinding.ObservableField;

/**
 * View model for the serving cell of a location packet: cell id and location area code.
 */
public class CellLocationStateVM {

    public final ObservableField<Integer> cid = new ObservableField<>();
    public final ObservableField<Integer> lac = new ObservableField<>();

    public CellLocationStateVM() {
    }

}
