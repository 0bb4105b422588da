/*
 * Header entry carrying a section label for the payment method list.
 */
package com.s.ku

data class PaymentMethodSectionHeaderItem(
    val text: PaymentLabels.SectionLabel
) : PaymentMethodListItem
