/*
 * Holds a catalog product with its price and variations, as built by parseProducts.
 */
package com.alberen.pos

data class Product(
    val id: String,
    val title: String,
    val category: String,
    val price: Double,
    val variations: List<Variation>,
)
