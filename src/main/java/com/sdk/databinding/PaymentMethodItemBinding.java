// What Android's view binding generates for res/layout/payment_method_item.xml; this Maven build has no
// view binding, so it is written here by hand with the members the code calls.
package com.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.sdk.R;

public final class PaymentMethodItemBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView paymentMethodName;

    private PaymentMethodItemBinding(@NonNull TextView rootView, @NonNull TextView paymentMethodName) {
        this.rootView = rootView;
        this.paymentMethodName = paymentMethodName;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static PaymentMethodItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.payment_method_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root is the TextView itself.
        TextView paymentMethodName = (TextView) root;
        return new PaymentMethodItemBinding(paymentMethodName, paymentMethodName);
    }
}
