/*
 * Retrofit calls that upload and delete form attachments, each addressed by workflow, form and
 * attachment UUID, with clientId=mobile-application fixed in the query.
 */
package com.quabelor.xmobile.ui.resource;

import com.quabelor.xmobile.model.AttachmentToken;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface AttachmentsResource {

    /**
     * Each map entry becomes one multipart part named by its key and holding that RequestBody.
     */
    @Multipart
    @PUT("attachments/engines/{workflowName}/forms/{formName}/{attachmentUUID}?clientId=mobile-application")
    Call<AttachmentToken> uploadAttachment(@Path("workflowName") String workflowName, @Path("formName") String formName, @Path("attachmentUUID") String uuid, @PartMap Map<String, RequestBody> fileAndBinaryData);

    /**
     * Path values are URL-encoded, so a fileName containing spaces or slashes is escaped.
     */
    @DELETE("attachments/engines/{workflowName}/forms/{formName}/{attachmentUUID}/{fileName}?clientId=mobile-application")
    Call<ResponseBody> deleteAttachment(@Path("workflowName") String workflowName, @Path("formName") String formName, @Path("attachmentUUID") String uuid, @Path("fileName") String filename);

}
