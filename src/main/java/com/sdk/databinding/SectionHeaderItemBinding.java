// What Android's view binding generates for res/layout/section_header_item.xml; this Maven build has no
// view binding, so it is written here by hand with the members the code calls.
package com.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.sdk.R;

public final class SectionHeaderItemBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView sectionHeader;

    private SectionHeaderItemBinding(@NonNull TextView rootView, @NonNull TextView sectionHeader) {
        this.rootView = rootView;
        this.sectionHeader = sectionHeader;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SectionHeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.section_header_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The layout's root is the TextView itself.
        TextView sectionHeader = (TextView) root;
        return new SectionHeaderItemBinding(sectionHeader, sectionHeader);
    }
}
