/*
 * Abstract binding for one affected-group row that exposes the group check box and name text and
 * holds the AffectedGroupListEntry. The implementing subclass copies the entry's selection and
 * name into those views when it rebinds.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.quabelor.xmobile.contacts.view.model.AffectedGroupListEntry;

/**
 * Binding of one affected-group row: a check box showing whether the group is selected and the group name.
 */
public abstract class AffectedGroupListItemBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox groupCheckBox;

    @NonNull
    public final TextView groupNameText;

    /**
     * Null until setItem is called; with null, the subclass unchecks the box and clears the name.
     */
    @Nullable
    protected AffectedGroupListEntry mItem;

    protected AffectedGroupListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CheckBox groupCheckBox
            , TextView groupNameText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.groupCheckBox = groupCheckBox;
        this.groupNameText = groupNameText;
    }

    /**
     * Implementations store the entry and schedule a rebind, so the views change only on the next
     * binding pass.
     */
    public abstract void setItem(@Nullable AffectedGroupListEntry item);

    @Nullable
    public AffectedGroupListEntry getItem() {
        return mItem;
    }

}
