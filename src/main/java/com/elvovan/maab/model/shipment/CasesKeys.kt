/*
 * Constant key strings for planned cases, case identifier and product detail.
 */
package com.elvovan.maab.model.shipment

object CasesKeys {
    const val PLANNED_CASES: String = "planned_cases"
    const val CASE_ID: String = "case_id"
    const val PRODUCT_DETAIL: String = "product_detail"
}
