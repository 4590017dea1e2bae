/*
 * Bridges a data-binding ObservableField into an RxJava Observable. Each subscriber gets the
 * current value, if it is not null, and then a new emission on every property change until it
 * disposes.
 */
package com.quabelor.xmobile.utils.rxjava;

import androidx.databinding.ObservableField;

import io.reactivex.Observable;

/**
 * Utility class for rxjava behaviors relating to fields
 */
public class FieldUtils {
    public static <T> Observable<T> toObservable(final ObservableField<T> field) {
        // Each subscription registers its own change callback on the field, so several subscribers
        // each receive every change.
        return Observable.create(emitter -> {
            T val = field.get();
            if (val != null) emitter.onNext(val);

            androidx.databinding.Observable.OnPropertyChangedCallback change = new androidx.databinding.Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                    emitter.onNext(field.get());
                }
            };

            field.addOnPropertyChangedCallback(change);
            // Disposing the subscription unregisters the callback, so the field stops pushing
            // values into a finished emitter.
            emitter.setCancellable(() -> field.removeOnPropertyChangedCallback(change));
        });
    }
}
