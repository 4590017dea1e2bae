package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.Event;
import com.quabelor.xmobile.model.User;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface UsersResource {

    /**
     * The user is looked up by the id the caller has, which may be the target name.
     */
    @GET("users/{userId}")
    Call<User> getUserDetails(@Path("userId") String userId);

    /**
     * The tracking details of an event as the given user sees it (the "user/events" resource of
     * /home).
     */
    @GET("users/{userId}/events/{eventId}")
    Single<Event> getUserEventTrackingDetails(@Path("userId") String userId, @Path("eventId") long eventId);
}
