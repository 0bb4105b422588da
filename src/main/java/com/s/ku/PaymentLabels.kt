package com.s.ku

object PaymentLabels {
    /**
     * The text of a section header in the payment method list.
     */
    data class SectionLabel(val text: String)
}
