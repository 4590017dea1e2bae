package com.quabelor.xmobile.ui.resource.xm

import com.quabelor.xmobile.model.xm.XMPage
import com.quabelor.xmobile.model.xm.XMTemporaryAbsence
import com.quabelor.xmobile.model.xm.absences.TemporaryAbsenceRequest
import io.reactivex.Single
import java.util.Date
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

interface XMTemporaryAbsenceResource {

    /**
     * Fetches availability (temporary absences) information for a given person from quabeLor.
     */
    @GET("temporary-absences")
    fun getTemporaryAbsences(
            @Query("member") member: String,
            @Query("from") from: Date? = null): Single<XMPage<XMTemporaryAbsence>>

    /**
     * Updates a single temporary absence with the provided start and end dates.
     *
     * @param absences TemporaryAbsenceRequest sent to quabeLor containing the temporary absence update
     */
    @PATCH("temporary-absences")
    fun patchTemporaryAbsence(@Body absences: List<TemporaryAbsenceRequest>): Single<Unit>

    /**
     * Deletes a single temporary absence
     */
    @DELETE("temporary-absences/{id}")
    fun deleteTemporaryAbsence(@Path("id") id: String): Single<Unit>
}
