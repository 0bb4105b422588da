package com.s.ku

/**
 * A row of the payment method list: a PaymentMethodItem or a PaymentMethodSectionHeaderItem.
 */
sealed interface PaymentMethodListItem
