/*
 * Turns the groups of one member into list states for a simple list screen. The member's groups
 * come from the people data source as an RxJava Observable. Only memberships whose member is a
 * person are kept, and each is mapped to an AffectedGroup. The stream emits Loading first, then
 * Data, or Error if loading fails, and is bridged to LiveData through a buffering Flowable.
 */
package com.quabelor.xmobile.contacts.view.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.toLiveData
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.contacts.data.PeopleDataSource
import com.quabelor.xmobile.model.contact.AffectedGroup
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListPartialState
import com.quabelor.xmobile.mvi.simplelist.SimpleMviListViewModel
import io.reactivex.BackpressureStrategy

class AffectedGroupListViewModel(
    private val dataSource: PeopleDataSource
) : SimpleMviListViewModel<AffectedGroup>() {
    /**
     * Must be set before loadListItems is called. A null value makes checkNotNull throw
     * IllegalStateException right away, before any stream exists, so no Error state is emitted.
     */
    var memberId: String? = null

    override fun loadListItems(): LiveData<SimpleMviListPartialState<AffectedGroup>> {

        return (
                dataSource.getGroups2(checkNotNull(memberId))
                        .map<SimpleMviListPartialState<AffectedGroup>> {
                            //  keep only the groups of memberships whose member is a person
                            val list = it.memberShip
                                    .filter { it.member.recipientType == "PERSON" }
                                    .map {
                                        // Each group is built from the membership's group, not
                                        // from its member, and the fourth argument is always false
                                        // here.
                                        AffectedGroup(it.group.id, it.group.recipientType, it.group.targetName, false)
                                    }
                            // One Data state carries the whole filtered list. An empty membership
                            // list gives Data with an empty list.
                            SimpleMviListPartialState.Data(list)
                        }.startWith(SimpleMviListPartialState.Loading())
                        .onErrorReturn { t ->
                            XLog.logDebugThrowable("AffectedGroupListViewModel", "GET temporary absences failed", t)
                            // A failure replaces the rest of the stream, so observers see Loading
                            // followed by Error.
                            SimpleMviListPartialState.Error(t)
                        }
                        .toFlowable(BackpressureStrategy.BUFFER)
        ).toLiveData()
    }
}
