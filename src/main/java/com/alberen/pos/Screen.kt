/*
 * Lists the screens App switches between; App starts at LOGIN.
 */
package com.alberen.pos

enum class Screen { LOGIN, CATALOG, CART, CHECKOUT, RECEIPT }
