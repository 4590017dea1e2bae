/*
 * Base consumer for Rx streams that hands each item to consumeItem only while the given view model
 * reports isRunning; otherwise the item is dropped and an info line is logged under the view
 * model's class name.
 */
package com.quabelor.xmobile.utils.retrofit;

import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.mvvm.ViewModel;

import io.reactivex.functions.Consumer;

import java.util.Objects;

public abstract class ViewModelResumeAwareConsumer<T> implements Consumer<T> {

    private final ViewModel viewModel;

    public ViewModelResumeAwareConsumer(ViewModel viewModel) {
        this.viewModel = Objects.requireNonNull(viewModel);
    }

    @Override
    public void accept(T item) {
        if (viewModel.isRunning()) {
            consumeItem(item);
        } else {
            XLog.logInfo(viewModel.getClass().getSimpleName(), "Not consuming item, as viewmodel is not running.");
        }
    }

    public abstract void consumeItem(T item);
}
