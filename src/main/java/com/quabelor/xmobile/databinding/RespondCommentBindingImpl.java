/*
 * Binds the respond-comment layout to a RespondCommentViewModel and passes a
 * ProgressCircleViewModel on to the included progress-circle binding. Setters and observed changes
 * set bits in mDirtyFlags. executeBindings copies the comment and title observables into
 * commentInput and counterView, attaches two inverse listeners that write the views' text back
 * into those observables, and hands the progress model to progressBinding. The included binding is
 * kept in step: invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings all reach
 * into it.
 */
package com.quabelor.xmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;
import com.quabelor.xmobile.widget.respondcomment.RespondCommentViewModel;

public class RespondCommentBindingImpl extends RespondCommentBinding {

    /**
     * Eight binding slots; the static block places the progress_circle_bindable include under root
     * index 0 at binding index 3.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(8);
    private static final SparseIntArray sViewsWithIds;

    /**
     * Writes commentInput's text into viewModel.comment, the observable that executeBindings shows
     * in commentInput; does nothing when the view model or the field is null.
     */
    private InverseBindingListener titleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg0 = TextViewBindingAdapter.getTextString(commentInput);
            RespondCommentViewModel viewModel = RespondCommentBindingImpl.this.viewModel;
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                ObservableField<String> comment = viewModel.comment;
                boolean commentJavaLangObjectNull = (comment) != (null);
                if (commentJavaLangObjectNull) {
                    comment.set(callbackArg0);
                }
            }
        }
    };
    /**
     * Writes counterView's text into viewModel.title, the observable that executeBindings shows in
     * counterView.
     */
    private InverseBindingListener commentListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg0 = TextViewBindingAdapter.getTextString(counterView);
            RespondCommentViewModel viewModel = RespondCommentBindingImpl.this.viewModel;
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                ObservableField<String> title = viewModel.title;
                boolean titleJavaLangObjectNull = (title) != (null);
                if (titleJavaLangObjectNull) {
                    title.set(callbackArg0);
                }
            }
        }
    };

    /**
     * Bits: 0x1 comment, 0x2 title, 0x4 progress view model, 0x8 included binding, 0x10 comment
     * view model, 0x20 full rebind; -1 is replaced by 0x20 in the constructor.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes.setIncludes(0, new String[] { "progress_circle_bindable" },
                new int[] { 3 }, new int[] { R.layout.progress_circle_bindable });
        sViewsWithIds = new SparseIntArray();
        // The divider and fill views are found by id at indexes 4 to 7 and get no bindings.
        sViewsWithIds.put(R.id.respond_title_divider_line, 4);
        sViewsWithIds.put(R.id.fill_empty, 5);
        sViewsWithIds.put(R.id.respond_bottom_divider_line, 6);
        sViewsWithIds.put(R.id.respond_bottom_divider, 7);
    }

    public RespondCommentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private RespondCommentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five observable slots, as dispatched in onFieldChange: 0 comment, 1 title, 2 progress
        // view model, 3 included binding, 4 comment view model.
        super(bindingComponent, root, 5
                , (EditText) bindings[2]
                , (View) bindings[5]
                , (ProgressCircleBindableBinding) bindings[3]
                , (View) bindings[7]
                , (View) bindings[6]
                , (LinearLayout) bindings[0]
                , (View) bindings[4]
                , (TextView) bindings[1]
        );
        this.commentInput.setTag(null);
        this.actionsContainer.setTag(null);
        this.counterView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // The included binding gets the same owner, so both share one lifecycle owner.
        super.setLifecycleOwner(lifecycleOwner);
        this.progressBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 11 is the progress view model variable and 15 the comment view model; any other id
        // returns false.
        if (11 == variableId) {
            setProgressViewModel(((ProgressCircleViewModel) variable));
        } else {
            if (15 != variableId) {
                return false;
            }
            setCommentViewModel(((RespondCommentViewModel) variable));
        }
        return true;
    }

    @Override
    public void setProgressViewModel(ProgressCircleViewModel ProgressViewModel) {
        // Slot 2 watches the progress model; bit 0x4 later passes it to progressBinding.
        updateRegistration(2, ProgressViewModel);
        this.progressViewModel = ProgressViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public void setCommentViewModel(RespondCommentViewModel ViewModel) {
        // Slot 4 watches the comment view model; bit 0x10 makes the next pass re-read both comment
        // and title.
        updateRegistration(4, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    private boolean onChangeViewModelComment(ObservableField ViewModelComment, int fieldId) {
        // fieldId 0 means all properties changed; other ids are ignored here and in the handlers
        // below.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelTitle(ObservableField ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeProgressViewModel(ProgressCircleViewModel ProgressViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeProgressBinding(ProgressCircleBindableBinding ProgressBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModel(RespondCommentViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls; true requests a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelComment((ObservableField) object, fieldId);
            case 1:
                return onChangeViewModelTitle((ObservableField) object, fieldId);
            case 2:
                return onChangeProgressViewModel((ProgressCircleViewModel) object, fieldId);
            case 3:
                return onChangeProgressBinding((ProgressCircleBindableBinding) object, fieldId);
            case 4:
                return onChangeViewModel((RespondCommentViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taken and cleared under the lock, so later changes start a new pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // viewModel.comment
        ObservableField<String> viewModelComment = null;
        // viewModel.title
        ObservableField<String> viewModelTitle = null;
        // progressViewModel
        ProgressCircleViewModel progressViewModel = this.progressViewModel;
        String viewModelCommentGet = null;
        String viewModelTitleGet = null;
        // viewModel
        RespondCommentViewModel viewModel = this.viewModel;

        // 0x33 is comment, title, view model or full rebind; the progress bits alone skip these
        // reads.
        if ((dirtyFlags & 0x33L) != 0) {

            // 0x31 means comment changed, view model replaced or full rebind. The comment
            // observable is re-registered in slot 0 on each pass, so a replaced field gets the
            // listener; a null model or field leaves the text null.
            if ((dirtyFlags & 0x31L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.comment
                        viewModelComment = viewModel.comment;
                    }
                    updateRegistration(0, viewModelComment);

                    if (viewModelComment != null) {
                        // read viewModel.comment.get()
                        viewModelCommentGet = viewModelComment.get();
                    }
            }
            // 0x32 does the same for title in slot 1. For example, a title change alone gives 0x2:
            // 0x31 is zero, so commentInput is left alone, and 0x32 updates only counterView.
            if ((dirtyFlags & 0x32L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.title;
                    }
                    updateRegistration(1, viewModelTitle);

                    if (viewModelTitle != null) {
                        // read viewModel.title.get()
                        viewModelTitleGet = viewModelTitle.get();
                    }
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.commentInput, viewModelCommentGet);
        }
        // Only a full rebind attaches the inverse listeners, since they read the view model when
        // they fire.
        if ((dirtyFlags & 0x20L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.commentInput, null, null, null, titleListener);
            TextViewBindingAdapter.setTextWatcher(this.counterView, null, null, null, commentListener);
        }
        // 0x24 means progress model changed or full rebind; the included binding registers the
        // model itself.
        if ((dirtyFlags & 0x24L) != 0) {
            this.progressBinding.setViewModel(progressViewModel);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.counterView, viewModelTitleGet);
        }
        // Runs the included binding's pending work in this same pass, after setViewModel above has
        // marked it dirty.
        executeBindingsOn(progressBinding);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x20 alone falls inside every mask in executeBindings.
            mDirtyFlags = 0x20L;
        }
        // The included binding is invalidated too, because its views are refreshed only through
        // executeBindingsOn.
        progressBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The included binding is checked outside this lock, so pending work in either binding
        // counts.
        if (progressBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }
}
