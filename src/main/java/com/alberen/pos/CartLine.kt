/*
 * Holds one cart row: product, optional variation, label, unit price and mutable quantity.
 */
package com.alberen.pos

data class CartLine(
    val productId: String,
    val variationId: String?,
    val label: String,
    val unitPrice: Double,
    var qty: Int,
)
