/*
 * Copies the MP3 sounds listed in two parallel string arrays from raw resources into a subfolder
 * of the public notifications directory. It then registers each copy in MediaStore as a
 * notification sound with a fixed artist and composer. areSoundsInstalled and uninstallSounds find
 * those rows with the same selection on composer or album, and uninstall also deletes the folder
 * tree. File work needs external storage read and write permission, which requestPermissions asks
 * the fragment for with request code 4.
 */
package com.quabelor.xmobile.settings.sound;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.quabelor.xmobile.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Concrete implementation of NotificationSoundInstaller for Android >= 26.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class NotificationSoundInstaller26 extends AbstractNotificationSoundInstaller
{
    /** The public notifications directory. */
    final File notificationsDir;

    /** The Audio URI for the notifications directory. */
    final Uri audioUri;

    /** Used to identify quabeLor sounds. */
    private static final String[] ownerFilterArgs = { "quabeLor", "quabeLor" };

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public NotificationSoundInstaller26(Context context)
    {
        super(context);
        notificationsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
        // The MediaStore audio table picked for the notifications directory path. Every query,
        // insert and delete in this class goes to it.
        audioUri = MediaStore.Audio.Media.getContentUriForPath(notificationsDir.getAbsolutePath());
    }

    /**
     * Checks whether external storage read and write permissions are granted.
     *
     * @return true if both permissions are granted.
     */
    @Override
    public boolean isPermissionsAlwaysGranted()
    {
        // Both permissions must be granted; if either is missing the result is false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean areSoundsInstalled()
    {
        // Checks run in order: permission, then the folder, then at least one matching MediaStore
        // row. A folder holding files with no matching rows reports false.
        if (!isPermissionsAlwaysGranted()) {
            return false;
        }

        if (!getSoundDir().exists()) {
            return false;
        }

        // Sounds match on COMPOSER or ALBUM equal to "quabeLor". installSounds sets COMPOSER and
        // ARTIST, not ALBUM.
        try (Cursor cursor = context.getContentResolver().query(
                audioUri,
                new String[] { MediaStore.Audio.Media._ID },
                MediaStore.Audio.Media.COMPOSER +" = ? OR "+ MediaStore.Audio.Media.ALBUM+ " = ?",
                ownerFilterArgs,
                null)) {
            // A null cursor means the query could not run, and that is reported as not installed.
            if (cursor == null) {
                Log.w(tag, "Unable to determine if sounds are installed. ContentResolver could not be queried.");
                return false;
            }
            return cursor.getCount() > 0;
        }
    }

    /**
     * Returns the directory holding the installed sounds.
     * @return a file directory.
     */
    private File getSoundDir() {
        // The same fixed subfolder is used to check, install and uninstall.
        return new File(notificationsDir, "quabeLor");
    }

    @Override
    public void uninstallSounds() throws IOException
    {
        // MediaStore rows are deleted first, even when the folder does not exist.
        context.getContentResolver().delete(audioUri,
                MediaStore.Audio.Media.COMPOSER +" = ? OR "+ MediaStore.Audio.Media.ALBUM+ " = ?",
                ownerFilterArgs);

        File dir = getSoundDir();
        if (!dir.exists()) {
            return;
        }

        // Purge the entire directory.
        Files.walkFileTree(dir.toPath(), new SimpleFileVisitor<Object>() {
            @Override
            public FileVisitResult visitFile(Object file, BasicFileAttributes attrs)
                    throws IOException {
                Files.delete((Path)file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Object dir, IOException exc) throws IOException {
                Files.delete((Path)dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    @Override
    public void requestPermissions(Fragment fragment)
    {
        // The result arrives in the fragment's onRequestPermissionsResult with request code 4.
        fragment.requestPermissions(
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                4);
    }

    /**
     * Installs the embedded notifications.
     *
     * @throws IOException on install failure.
     */
    @SuppressLint("WorldReadableFiles")
    @Override
    public void installSounds() throws IOException
    {
        String[] sound_names = context.getResources().getStringArray(R.array.custom_sound_names);
        String[] sound_values = context.getResources().getStringArray(R.array.custom_sound_values);

        // The arrays pair by index: a name becomes the title, and its value names the raw resource
        // and the file.
        Preconditions.checkArgument(sound_names.length == sound_values.length, "Custom sound names and values are not the same length.");

        File dir = getSoundDir();

        Log.i(tag, "Attempting to install sounds into directory: '" + dir.toString() + "'.");

        if (!dir.exists()) {
            // The result of mkdirs is not checked here; the test below turns any failure into an
            // IOException.
            dir.mkdirs();
        }
        if (!dir.exists() || !dir.isDirectory()) {
            throw new IOException("Unable to locate or create directory: " + dir + ".");
        }

        for (int i = 0; i < sound_names.length; ++i) {
            String xMSoundName = sound_names[i];
            String xMSoundValue = sound_values[i];

            // getIdentifier returns 0 when no raw resource has this name, and opening resource 0
            // then throws Resources.NotFoundException.
            int resId = context.getResources().getIdentifier(xMSoundValue, "raw", context.getPackageName());
            String mp3ResName = xMSoundValue + ".mp3";

            File outFile = new File(dir, mp3ResName);

            // Copy new file into place.
            long mp3len = getRawResourceLength(resId);
            // The copy is skipped when a file of the same length already exists. A 48,000-byte
            // resource with a 48,000-byte file is left alone, and any other length is overwritten.
            if (!(outFile.exists() && outFile.length() == mp3len)) {
                try (InputStream inStream = context.getResources().openRawResource(resId)) {
                    Files.copy(inStream, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // A length mismatch after copying throws, leaving earlier sounds copied and
                // registered.
                if (outFile.length() == mp3len) {
                    ;
                } else {
                    throw new IOException("Unable to copy resource file: " + xMSoundValue + ".");
                }
            }

            String title = "quabeLor " + xMSoundName;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.SIZE, outFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, xMSoundValue+".mp3");
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.ARTIST, "quabeLor");
            values.put(MediaStore.Audio.Media.COMPOSER, "quabeLor");

            // Runs for each sound on every install, whether or not the file was copied. A null
            // result from insert makes logMediaStoreItem return at once.
            Uri uri = context.getContentResolver().insert(audioUri, values);
            logMediaStoreItem(uri);
        }
    }
}
