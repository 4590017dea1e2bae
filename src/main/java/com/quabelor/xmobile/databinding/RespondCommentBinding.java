/*
 * Abstract base for the respond-comment layout binding: holds the comment and progress view models
 * and exposes the comment input, the counter view, the actions container and the included
 * progress-circle binding.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;
import com.quabelor.xmobile.widget.respondcomment.RespondCommentViewModel;

public abstract class RespondCommentBinding extends ViewDataBinding {
    protected RespondCommentViewModel viewModel;
    protected ProgressCircleViewModel progressViewModel;
    public final EditText commentInput;
    public final ProgressCircleBindableBinding progressBinding;
    public final LinearLayout actionsContainer;
    public final TextView counterView;

    protected RespondCommentBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    EditText commentInput, View fillEmpty, ProgressCircleBindableBinding progressBinding,
                                    View bottomDivider, View bottomDividerLine, LinearLayout actionsContainer,
                                    View titleDividerLine, TextView counterView) {
        // Of the passed views only four are kept as fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.commentInput = commentInput;
        this.progressBinding = progressBinding;
        // Registers the included binding as a child of this one, so a rebind it requests is
        // forwarded to this binding.
        setContainedBinding(progressBinding);
        this.actionsContainer = actionsContainer;
        this.counterView = counterView;
    }

    /**
     * Implementations register the model and request a rebind.
     */
    public abstract void setProgressViewModel(ProgressCircleViewModel progressViewModel);
}
