/*
 * Binds a PaymentMethodItem row: its label goes into the TextView that is the row's root.
 */
package com.s.ku

import com.sdk.databinding.PaymentMethodItemBinding

internal class PaymentMethodViewHolder(
    private val binding: PaymentMethodItemBinding
) : PaymentMethodListViewHolder(binding.root) {

    fun bind(item: PaymentMethodItem) {
        binding.paymentMethodName.text = item.label
    }
}
