package com.s.ku

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holders of the payment method list, one subclass per view type of PaymentMethodAdapter.
 */
internal sealed class PaymentMethodListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
