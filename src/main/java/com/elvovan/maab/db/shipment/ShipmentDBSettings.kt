/*
 * Supplies settings as a function object; each call returns what TheApplication.getSettings()
 * gives.
 */
package com.elvovan.maab.db.shipment

import com.elvovan.maab.MaabSettings
import com.elvovan.maab.TheApplication

object ShipmentDBSettings : ()-> MaabSettings {
    override fun invoke(): MaabSettings {
        return TheApplication.getSettings()
    }
}
