/*
 * Row model of one log file in the Log files screen; bound as `viewmodel` in log_file_row.
 */
package com.elvovan.maab.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LogFileViewModel : ViewModel() {
    /** Name of the file, without its folder. */
    val fileName = MutableLiveData<String>()
}
