package com.stripe.stripeterminal.internal.models

import com.stripe.hardware.emv.FleetPromptType

/**
 * Container for Fleet prompt values, including receipt behavior
 */
internal data class CollectedFleetPromptData(
    val promptValues: List<PromptValue>
) {
    /**
     * Fleet prompt value type, value, and receipt behavior
     */
    data class PromptValue(
        val type: FleetPromptType,
        val value: String,
        val receiptBehavior: ReceiptBehavior = ReceiptBehavior.OMIT,
    ) {
        /**
         * Masks the prompt value so logging this object never exposes it, while type and receipt
         * behavior stay visible for debugging.
         */
        override fun toString(): String {
            return "PromptValue(type=$type, value=██, receiptBehavior=$receiptBehavior)"
        }
    }

    /**
     * Whether a receipt for a Fleet Prompt value is printed or omitted.
     */
    enum class ReceiptBehavior {
        /** This receipt may be printed **/
        PRINT,
        /** This receipt should not be printed */
        OMIT
    }
}
