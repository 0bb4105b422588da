/*
 * Checks that toString hides a prompt's entered value, so 48213 prints as a mask, while its type
 * and its default OMIT receipt behaviour stay readable.
 */
package com.stripe.stripeterminal.internal.models

import com.stripe.hardware.emv.FleetPromptType
import org.junit.Assert.assertEquals
import org.junit.Test

class CollectedFleetPromptDataTest {
    @Test
    fun promptValueIsMaskedWhenPrintedWhileTypeAndReceiptBehaviorShow() {
        val data = CollectedFleetPromptData(listOf(
            CollectedFleetPromptData.PromptValue(FleetPromptType.ODOMETER, "48213"),
        ))
        assertEquals(
            "CollectedFleetPromptData(promptValues=[PromptValue(type=ODOMETER, value=██, receiptBehavior=OMIT)])",
            data.toString(),
        )
    }
}
