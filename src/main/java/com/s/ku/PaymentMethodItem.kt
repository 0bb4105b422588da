package com.s.ku

import com.stripe.stripeterminal.external.models.PaymentMethodType

/**
 * Shown as view type 0 with [label] as its text. A click reports [paymentMethodType].
 */
data class PaymentMethodItem(
    val paymentMethodType: PaymentMethodType,
    val label: String,
) : PaymentMethodListItem
