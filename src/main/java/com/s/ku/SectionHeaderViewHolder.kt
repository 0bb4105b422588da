/*
 * Binds a header row: the inner string item.text.text fills the TextView that is the row's root.
 */
package com.s.ku

import com.sdk.databinding.SectionHeaderItemBinding

internal class SectionHeaderViewHolder(
    private val binding: SectionHeaderItemBinding
) : PaymentMethodListViewHolder(binding.root) {

    fun bind(item: PaymentMethodSectionHeaderItem) {
        binding.sectionHeader.text = item.text.text
    }
}
