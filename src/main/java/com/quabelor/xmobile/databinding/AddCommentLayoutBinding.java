/*
 * Abstract binding for the comment layout that exposes the comment EditText and the send Button as
 * final fields; it declares no data variables, so the host wires up text and clicks itself.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the add-comment layout: the comment input and its send button.
 */
public abstract class AddCommentLayoutBinding extends ViewDataBinding {
    @NonNull
    public final EditText commentInput;

    @NonNull
    public final Button sendButton;

    protected AddCommentLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , EditText commentInput
            , Button sendButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.commentInput = commentInput;
        this.sendButton = sendButton;
    }

}
