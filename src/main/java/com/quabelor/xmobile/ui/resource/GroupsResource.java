/*
 * Retrofit calls to page through and search groups, create a group, add a member, and read a group
 * roster.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.groups.GroupRoster;
import com.quabelor.xmobile.model.groups.XMGroup;
import com.quabelor.xmobile.model.xm.XMPage;
import com.quabelor.xmobile.model.xm.XMRecipient;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GroupsResource {

    @GET("groups")
    Single<XMPage<XMGroup>> getGroups(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * Search overload where a null search or operand drops its query, while offset and limit are
     * always sent.
     */
    @GET("groups")
    Single<XMPage<XMGroup>> getGroups(@Query("search") String search, @Query("operand") String operand, @Query("offset") int offset, @Query("limit") int limit);

    @POST("groups")
    Call<XMGroup> postGroup(@Body XMRecipient body);

    /**
     * The member is posted as a recipient body to the group named in the path.
     */
    @POST("groups/{groupId}/members")
    Call<XMRecipient> addToGroup(@Path("groupId") String groupId, @Body XMRecipient body);

    @GET("groups/{groupId}/roster")
    Call<GroupRoster> getGroupRoster(@Path("groupId") String groupId, @Query("offset") int offset, @Query("limit") int limit);
}
