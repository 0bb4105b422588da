/*
 * Builds one adapter over a header and two payment-method items, with a click handler that records
 * each reported type. The tests render the rows through a RecyclerView, map positions to view
 * types, and send clicks that have no valid item position.
 */
package com.s.ku

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.stripe.stripeterminal.external.models.PaymentMethodType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentMethodAdapterTest {
    /**
     * JUnit makes a new test instance for each test, so every test starts with this list empty.
     */
    private val clicks = mutableListOf<PaymentMethodType>()
    private val adapter = PaymentMethodAdapter(
        listOf(
            PaymentMethodSectionHeaderItem(PaymentLabels.SectionLabel("In person")),
            PaymentMethodItem(PaymentMethodType.CARD_PRESENT, "Card"),
            PaymentMethodItem(PaymentMethodType.INTERAC_PRESENT, "Interac"),
        ),
        clicks::add,
    )

    @Test
    fun listShowsRowsAndTappingAnItemReportsItsTypeWhileHeaderTapsAreIgnored() {
        val list = RecyclerView(RuntimeEnvironment.getApplication())
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        // Measuring and laying out makes the RecyclerView create and bind holders; without that,
        // findViewHolderForAdapterPosition returns null for every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)

        val rows = (0..2).map { list.findViewHolderForAdapterPosition(it)!!.itemView as TextView }
        assertEquals(listOf("In person", "Card", "Interac"), rows.map { it.text.toString() })
        // All three rows are clicked, but only the two item rows add a type; the header row's
        // click adds nothing.
        rows.forEach { it.performClick() }
        assertEquals(listOf(PaymentMethodType.CARD_PRESENT, PaymentMethodType.INTERAC_PRESENT), clicks)
    }

    @Test
    fun viewTypesAreZeroForItemsAndOneForHeadersAndOthersAreRejected() {
        // Position 0 is the header, giving view type 1; positions 1 and 2 are items, giving 0.
        assertEquals(listOf(1, 0, 0), (0..2).map(adapter::getItemViewType))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Only view types 0 and 1 exist, so asking for a holder of type 2 throws.
        assertThrows(IllegalStateException::class.java) { adapter.onCreateViewHolder(parent, 2) }
    }

    @Test
    fun clicksWithoutAnItemPositionAreIgnored() {
        // With three entries the last index is 2, so position 3 matches no item and nothing is
        // recorded.
        adapter.handleClick(3)
        // A holder not in a list has position NO_POSITION when clicked.
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        adapter.onCreateViewHolder(parent, 0).itemView.performClick()
        assertEquals(emptyList<PaymentMethodType>(), clicks)
    }
}
