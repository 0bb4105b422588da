/*
 * Shows a mixed list of payment method rows and section headers in a RecyclerView and reports taps
 * on method rows. getItemViewType maps each item's class to view type 0 or 1, createHolder
 * inflates the matching binding for that type, and bindHolder casts the item at the position back
 * to the class that type implies. Click listeners are attached once per holder at creation and
 * find the tapped item from the holder's position at tap time.
 */
package com.s.ku

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sdk.databinding.PaymentMethodItemBinding
import com.sdk.databinding.SectionHeaderItemBinding
import com.stripe.stripeterminal.external.models.PaymentMethodType

internal class PaymentMethodAdapter(
    private val items: List<PaymentMethodListItem>,
    private val onItemClick: (PaymentMethodType) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)

    /**
     * This when has no else branch, so it must cover every PaymentMethodListItem subtype; a new
     * subtype needs a type number here and a branch in createHolder.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is PaymentMethodItem -> 0
        is PaymentMethodSectionHeaderItem -> 1
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindHolder(holder as PaymentMethodListViewHolder, position)

    private fun createHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        0 -> PaymentMethodViewHolder(PaymentMethodItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)).apply {
            itemView.setOnClickListener {
                // The position is read when the tap happens, not at creation, because a holder is
                // reused for different rows.
                handleClick(bindingAdapterPosition)
            }
        }
        1 -> SectionHeaderViewHolder(
            SectionHeaderItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        else -> error("Invalid view type: $viewType")
    }

    private fun bindHolder(holder: PaymentMethodListViewHolder, position: Int) {
        when (holder) {
            is SectionHeaderViewHolder -> holder.bind(items[position] as PaymentMethodSectionHeaderItem)
            is PaymentMethodViewHolder -> holder.bind(items[position] as PaymentMethodItem)
        }
    }

    fun handleClick(bindingAdapterPosition: Int) {
        // Taps on holders that have no current position, or whose position is past the end of the
        // list, are dropped.
        if (bindingAdapterPosition == RecyclerView.NO_POSITION || bindingAdapterPosition >= items.size) {
            return
        }
        val item = items[bindingAdapterPosition]
        (item as? PaymentMethodItem)?.let {
            onItemClick.invoke(it.paymentMethodType)
        }
    }
}
