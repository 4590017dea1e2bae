/*
 * Uploads and deletes form attachments through the mobile API for the current account. startUpload
 * reads the image location from the extras bundle and shrinks and JPEG-encodes the image on an
 * AsyncTask. Back on the main thread, it hands the bytes and the same bundle to uploadAttachment2.
 * That method builds the multipart request and enqueues it with an UploadSuccessCallback, which
 * retries dropped connections up to three times before reporting to the caller's callback.
 * Deletion sends a single request straight to the caller's callback.
 */
package com.quabelor.xmobile.service.retrofit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.quabelor.xmobile.XLog;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.model.AttachmentToken;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.sharedpreferences.model.Account;
import com.quabelor.xmobile.ui.resource.AttachmentsResource;
import com.quabelor.xmobile.ui.resource.ResourcePath;
import com.quabelor.xmobile.utils.retrofit.RetrofitFactory;
import com.quabelor.xmobile.utils.retrofit.XmCallback;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachmentsUtil {

    private final Context context;
    private final XSharedPreferencesManager preferencesManager;
    private final RetrofitFactory retrofitFactory;

    public AttachmentsUtil(Context context) {
        this.context = context;
        // The application context must be an QuabeLorApplication, otherwise this cast throws
        // ClassCastException.
        final QuabeLorApplication application = (QuabeLorApplication) context.getApplicationContext();
        this.retrofitFactory = application.getRetrofitFactory();
        this.preferencesManager = application.getSharedPreferencesManager();
    }

    public void startUpload(final Bundle extras) {
        // The bundle must hold a Uri under this key, and compressImageFile reads its path as a
        // local file.
        final Uri fileLocation = (Uri) extras.getParcelable("com.quabelor.xmobile.FileLocation");
        final ImageToByteArrayTask task = new ImageToByteArrayTask() {
            @Override
            protected void onPostExecute(byte[] data) {
                uploadAttachment2(extras, data);
            }
        };
        task.execute(fileLocation);
    }

    public static class ImageToByteArrayTask extends AsyncTask<Uri, Void, byte[]> {

        @Override
        protected byte[] doInBackground(Uri... args) {
            byte[] byteArray;
            try {
                byteArray = compressImageFile(args[0]);
            } catch (IOException e) {
                // A read failure becomes an empty array, which is still passed on and uploaded as
                // a zero-byte file.
                byteArray = new byte[0];
            }
            return byteArray;
        }
    }

    public static byte[] compressImageFile(Uri fileLocation) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        final String path = fileLocation.getPath();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int pictureHeight = options.outHeight;
        int pictureWidth = options.outWidth;

        final int REQ_HEIGHT = 1080;
        final int REQ_WIDTH = 1920;
        int inSampleSize = 1;
        // inSampleSize doubles while both halved sides still exceed the target. For example, 4000
        // wide by 3000 high gives halves of 2000 and 1500; both exceed 1920 and 1080, so it
        // becomes 2, then 1500/2 = 750 stops the loop and the image decodes at 2000 by 1500. An
        // image too large in only one side keeps 1.
        if (pictureHeight > REQ_HEIGHT || pictureWidth > REQ_WIDTH) {
            int halfHeight = pictureHeight / 2;
            int halfWidth = pictureWidth / 2;
            while ((halfHeight / inSampleSize) > REQ_HEIGHT && (halfWidth / inSampleSize) > REQ_WIDTH) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // The second decode returns the downsampled bitmap, which is encoded as JPEG at quality 75
        // into memory only; the file itself is not rewritten.
        BitmapFactory.decodeFile(path, options).compress(
                Bitmap.CompressFormat.JPEG,
                75,
                byteArrayOutputStream);

        byte[] data = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();

        return data;
    }

    void uploadAttachment2(final Bundle extras, final byte[] data) {

        final String engineName = extras.getString("com.quabelor.xmobile.Engine");
        final String formName = extras.getString("com.quabelor.xmobile.model.Form");
        final String attachmentUUID = extras.getString("com.quabelor.xmobile.AttachmentUUID");
        final String fileName = extras.getString("com.quabelor.xmobile.AttachmentFileName");
        final Uri fileLocation = (Uri) extras.getParcelable("com.quabelor.xmobile.FileLocation");

        final XmCallback callback = extras.getParcelable("com.quabelor.xmobile.AttachmentCallback");

        final HashMap<String, RequestBody> fileMap = new HashMap<>();
        // The map key folds the file name into the part name, and the compressed bytes go out with
        // a multipart/form-data media type.
        fileMap.put("file; filename=\"" + fileName + "\"", RequestBody.create(MediaType.parse("multipart/form-data"), data));

        final Account account = preferencesManager.getCurrentAccount();
        AttachmentsResource attachmentsService = retrofitFactory.createRetrofit(context, account, ResourcePath.MOBILE_API_VER_01, AttachmentsResource.class);

        Call<AttachmentToken> uploadAttachmentCall = attachmentsService.uploadAttachment(engineName, formName, attachmentUUID, fileMap);
        // A Retrofit call runs only once, so the callback is given an unexecuted clone to use as
        // its first retry.
        uploadAttachmentCall.enqueue(new UploadSuccessCallback(this, callback, uploadAttachmentCall.clone(), data, fileLocation));
    }

    /**
     * An inner, non-static class, so each instance belongs to an AttachmentsUtil and a subclass
     * must name one in its constructor. retryCount starts at 1.
     */
    abstract class UploadAttachmentCallback extends XmCallback<AttachmentToken> {
        private final XmCallback<AttachmentToken> delegate;
        private int retryCount;
        private Call<AttachmentToken> call;

        public UploadAttachmentCallback(XmCallback<AttachmentToken> delegate, Call<AttachmentToken> call) {
            this.delegate = delegate;
            this.call = call;
            this.retryCount = 1;
        }

        @Override
        public void onFailure(Throwable t) {
            // Only failures whose cause, not the throwable itself, is a SocketException or
            // EOFException are retried. Counts 1 to 3 each allow a retry, giving at most four
            // attempts. A fresh clone is taken before the held one is enqueued, so the next retry
            // also has an unexecuted call.
            if (retryCount <= 3 && (t.getCause() instanceof SocketException || t.getCause() instanceof EOFException)) {
                XLog.logDebug(AttachmentsUtil.class.getName(), "Trying PUT attachment call #" + retryCount);
                final Call<AttachmentToken> newCall = call.clone();
                call.enqueue(this);
                call = newCall;
                retryCount++;
            } else if (delegate != null) {
                delegate.onFailure(t);
            }
        }

        @Override
        public void onResponse(Response<AttachmentToken> response) {
            if (delegate != null) {
                delegate.onResponse(response);
            }
        }
    }

    /**
     * Reads the same bundle keys as an upload but sends the file name as a request argument and
     * hands the caller's callback straight to the call, with no retry.
     */
    public void deleteAttachment2(final Bundle extras, Callback<ResponseBody> callback) {
        final String engineName = extras.getString("com.quabelor.xmobile.Engine");
        final String formName = extras.getString("com.quabelor.xmobile.model.Form");
        final String attachmentUUID = extras.getString("com.quabelor.xmobile.AttachmentUUID");
        final String fileName = extras.getString("com.quabelor.xmobile.AttachmentFileName");

        final Account account = preferencesManager.getCurrentAccount();
        final AttachmentsResource service = retrofitFactory.createRetrofit(context, account, ResourcePath.MOBILE_API_VER_01, AttachmentsResource.class);

        Call<ResponseBody> call = service.deleteAttachment(engineName, formName, attachmentUUID, fileName);
        call.enqueue(callback);
    }
}
