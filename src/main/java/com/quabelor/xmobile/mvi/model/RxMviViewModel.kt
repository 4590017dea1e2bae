package com.quabelor.xmobile.mvi.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quabelor.xmobile.mvi.intent.MviIntent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * MviViewModel whose intents are processed as RxJava streams. The stream runs on the io scheduler
 * and its partial states are delivered on the main thread; a stream error becomes the partial state
 * that handleError returns. Running streams are disposed when the view model is cleared.
 */
abstract class RxMviViewModel : MviViewModel() {

    private val disposables = CompositeDisposable()

    abstract fun processIntent(intent: MviIntent): Observable<out MviPartialState<*>>

    abstract fun handleError(error: Throwable): MviPartialState<*>

    override fun mapIntent(intent: MviIntent): LiveData<out MviPartialState<*>> {
        val partialStates = MutableLiveData<MviPartialState<*>>()
        disposables.add(
            processIntent(intent)
                .map<MviPartialState<*>> { it }
                .onErrorReturn { handleError(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { partialStates.value = it }
        )
        return partialStates
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
