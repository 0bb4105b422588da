/*
 * Holds one variation's id, title and price as a value.
 */
package com.alberen.pos

data class Variation(val id: String, val title: String, val price: Double)
