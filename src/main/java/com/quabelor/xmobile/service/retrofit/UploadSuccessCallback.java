/*
 * On a successful upload, records the uploaded byte count on the returned token and deletes the
 * local image file. It then passes the response through the retrying base class to the delegate.
 * This override drops unauthorized responses and forwards nothing.
 */
package com.quabelor.xmobile.service.retrofit;

import android.net.Uri;

import com.quabelor.xmobile.model.AttachmentToken;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

class UploadSuccessCallback extends AttachmentsUtil.UploadAttachmentCallback {
    final byte[] data;
    final Uri fileLocation;

    UploadSuccessCallback(final AttachmentsUtil attachmentsUtil, XmCallback delegate, Call call, byte[] data,
                      Uri fileLocation) {
        attachmentsUtil.super(delegate, call);
        this.data = data;
        this.fileLocation = fileLocation;
    }

    @Override
    public void onResponseUnauthorized(Response<AttachmentToken> response) {
        return;
    }

    @Override
    public void onResponse(Response<AttachmentToken> response) {
        if (response.isSuccessful()) {
            // data.length is the size of the compressed JPEG that was sent, not of the file on
            // disk.
            response.body().setFileSize(data.length);

            // delete the temporary file on upload success.
            final File file = new File(fileLocation.getPath());
            file.delete();
        }
        super.onResponse(response);
    }
}
