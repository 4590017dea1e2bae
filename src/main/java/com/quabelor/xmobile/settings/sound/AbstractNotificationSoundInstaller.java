package com.quabelor.xmobile.settings.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Abstract implementation of a notification sound installer.
 */
public abstract class AbstractNotificationSoundInstaller implements NotificationSoundInstaller
{
    /** Used to identify this object in log messages. */
    protected final String tag = this.getClass().getCanonicalName();

    /** The current Android context. */
    protected final Context context;

    /**
     * The context is held for the object's lifetime and is used for resources and the content
     * resolver.
     */
    public AbstractNotificationSoundInstaller(Context context)
    {
        this.context = context;
    }

    /**
     * Convenience method for obtaining the uncompressed file length of a raw file resource.
     *
     * @param resId id of the resource.
     * @return the file length.
     * @throws IOException if the file could not be read.
     */
    protected long getRawResourceLength(int resId) throws IOException
    {
        // openRawResourceFd requires the raw resource to be stored uncompressed.
        // try-with-resources closes the descriptor even when getLength is the last use.
        try (AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId)) {
            return afd.getLength();
        }
    }

    /**
     * Helper method for querying MediaStore for an audio URI and collecting a description of the result.
     *
     * @param uri the uri of the item to locate.
     */
    protected void logMediaStoreItem(Uri uri)
    {
        // A null uri, for example from a failed insert, is ignored.
        if (uri == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        ArrayList<String> list = Lists.newArrayList(new String[] {
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.COMPOSER
        });

        // RELATIVE_PATH is requested only on Android 10 and later, where the column exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            list.add(MediaStore.MediaColumns.RELATIVE_PATH);
        }

        String[] projection = list.toArray(new String[list.size()]);

        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null) {
                sb.append("Could not query");
            } else if (!cursor.moveToNext()) {
                sb.append("Not found");
            } else {
                // found item.
                for (int i = 0; i < cursor.getColumnCount(); ++i) {
                    sb.append(cursor.getColumnName(i));
                    sb.append("=");
                    sb.append(cursor.getString(i));
                    sb.append(" ");
                }
            }
        }
    }

}
