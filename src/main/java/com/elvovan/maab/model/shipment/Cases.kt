/*
 * A planned case, pairing an identifier with product detail text.
 */
package com.elvovan.maab.model.shipment

data class Cases(
    var caseId: String = "",
    var productDetail: String = ""
)
