/*
 * Manages bundled notification sounds as MediaStore audio rows on the primary external volume.
 * Installing reads two parallel string arrays of sound names and raw resource names. For each pair
 * it inserts a row under Notifications/<sub-dir> and then streams the resource bytes into the
 * content Uri that MediaStore returns. Installed rows are found with one shared selection that
 * matches the composer or either of two albums: areSoundsInstalled counts them, uninstallSounds
 * deletes them, and migrateLegacySounds rewrites those not yet in the sub-directory. Permission
 * requests are not supported, so callers should check isPermissionsAlwaysGranted before calling
 * requestPermissions.
 */
package com.quabelor.xmobile.settings.sound

import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.MediaStore.Audio.Media
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.common.io.ByteStreams
import com.quabelor.xmobile.R
import java.io.File
import java.io.IOException

class NotificationSoundInstaller29(context: Context) : AbstractNotificationSoundInstaller(context) {

    /**
     * Every query and insert, and every id-based item Uri, is built from this collection Uri.
     */
    private val collectionUri : Uri = Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

    private val permissionsAlwaysGranted = true



    /**
     * Copies a raw resource into an existing MediaStore item's output stream; use closes the
     * output first, then the input, and copy errors surface as IOException.
     */
    @Throws(IOException::class)
    private fun writeResourceToUri(resource: Int, uri: Uri) {
        context.resources.openRawResource(resource).use {iStream ->
            context.contentResolver.openOutputStream(uri)!!.use { oStream ->
                ByteStreams.copy(iStream, oStream)
                oStream.flush()
            }
        }
    }

    override fun areSoundsInstalled(): Boolean {
        // The placeholders bind to selectionArgs in order: composer first, then the two albums. A
        // single matching row is enough to report the sounds as installed.
        context.contentResolver.query(
                collectionUri,
                arrayOf(Media._ID),
                "${Media.COMPOSER} = ? OR ${Media.ALBUM} IN (?, ?)",
                selectionArgs,
                null
        ).use {
            return if(it != null) {
                val recordCount = it.count
                recordCount > 0
            } else {
                // A null cursor is treated as not installed rather than as an error.
                Log.w(tag, "Unable to determine if sounds are installed. ContentResolver could not be queried.")
                false
            }
        }
    }

    override val isPermissionsAlwaysGranted: Boolean
        get() = permissionsAlwaysGranted

    @Throws(IOException::class)
    override fun uninstallSounds() {

        try {
            // Each matched row is deleted through its own id Uri; a null cursor leaves nothing
            // deleted.
            context.contentResolver.query(
                    collectionUri,
                    arrayOf(Media._ID),
                    "${Media.COMPOSER} = ? OR ${Media.ALBUM} IN (?, ?)",
                    selectionArgs,
                    null
            )?.use {cur ->
                while (cur.moveToNext()) {
                    val uri = ContentUris.withAppendedId(collectionUri, cur.getLong(0))
                    context.contentResolver.delete(uri, null, null)
                }
            }
        }
        catch(ex: RecoverableSecurityException) {
            // The exception ends the loop early; rows already deleted stay deleted, and the error
            // is logged, not rethrown.
            Log.e(tag, "Uninstalling sounds failed. Abandoning.", ex)
        }
    }

    /**
     * Throws unconditionally, so callers must check isPermissionsAlwaysGranted (true here) before
     * calling.
     */
    override fun requestPermissions(fragment: Fragment) {
        // On Android 10, apps no longer need to specifically request permissions to
        // add media. Instead the app needs to request permissions if it wants to
        // modify or remove a file.

        throw IllegalStateException("Permissions are always granted for Android Q.")
    }

    @Throws(IOException::class)
    override fun installSounds() {

        val customSoundNames = context.resources.getStringArray(R.array.custom_sound_names)
        val customSoundValues = context.resources.getStringArray(R.array.custom_sound_values)

        // Names and values are paired by index, so a length mismatch throws IllegalStateException
        // before anything is inserted.
        check(customSoundNames.size == customSoundValues.size) {
            "Custom sound names and values are not the same length."
        }

        for (idx in customSoundNames.indices) {
            val customName = customSoundNames[idx]
            val customValue = customSoundValues[idx]
            // getIdentifier returns 0 when no raw resource has this name.
            val resource = context.resources.getIdentifier(customValue, "raw", context.packageName)
            val length = getRawResourceLength(resource)
            // For the name "Chime" this gives "<prefix> Chime.mp3", and the file path becomes
            // Notifications/<sub-dir>/<prefix> Chime.mp3.
            val displayName = "$AUDIO_FILE_PREFIX $customName$AUDIO_FILE_EXTENSION"
            val file = File(File(File(Environment.DIRECTORY_NOTIFICATIONS), NOTIFICATION_SUB_DIR), displayName)
            val quabeLorTitle = "$AUDIO_FILE_PREFIX $customName"

            val values = ContentValues().apply {
                // file.parent gives "Notifications/<sub-dir>", the relative path MediaStore stores
                // the item under.
                put(Media.RELATIVE_PATH, file.parent)
                put(Media.SIZE, length)
                put(Media.MIME_TYPE, "audio/mp3")
                put(Media.DISPLAY_NAME, file.name)
                put(Media.TITLE, quabeLorTitle)
                put(Media.IS_NOTIFICATION, true)
                put(Media.ARTIST, "Acme")
                put(Media.COMPOSER, "Acme")
            }

            // Insert creates the row before any bytes exist; a null Uri skips this sound without
            // writing.
            val insertedUri = context.contentResolver.insert(collectionUri, values)
            if (insertedUri == null) {
                Log.w(tag, "Unable to insert '$displayName' into MediaStore. Returned Uri was null. Will continue with next sound.")
                continue
            }

            // An IOException here propagates and stops the loop, so sounds later in the arrays are
            // not installed.
            writeResourceToUri(resource, insertedUri)
            logMediaStoreItem(insertedUri)
        }
    }

    /**
     * Moves sounds installed by the API 26 installer to the API 29 location.
     */
    @Throws(IOException::class)
    fun migrateLegacySounds() {

        Log.i(tag, "Attempting to migrate sounds from API 26 to API 29.")

        val customSoundNames = context.resources.getStringArray(R.array.custom_sound_names)
        val customSoundValues = context.resources.getStringArray(R.array.custom_sound_values)

        // This is the same index-pairing invariant as installSounds, checked without a message.
        check(customSoundNames.size == customSoundValues.size)

        // 1. Look for each sound in the system, just like we do in areSoundsInstalled(). Except, this time
        //    grab the column for relative_path.
        // 2. Check to see if this field contains the notification sub-directory. If it does, then the
        //    sound is already in the new location.
        // 3. Otherwise, migrate the file to the new location.
        context.contentResolver.query(
                collectionUri,
                arrayOf(Media._ID, Media.RELATIVE_PATH, Media.DISPLAY_NAME),
                "${Media.COMPOSER} = ? OR ${Media.ALBUM} IN (?, ?)",
                selectionArgs,
                null
        )?.use { cur ->

            val recordCount = cur.count
            while(cur.moveToNext()) {
                val relativePath = cur.getString(1)
                val displayName = cur.getString(2)
                // A null relative path counts as not migrated, so the row is processed.
                if (relativePath?.contains(NOTIFICATION_SUB_DIR) == true) {
                    // This looks like it was migrated in someway as the new directory contains
                    // the notification sound file. There's nothing to do here.
                    continue
                }

                val id = cur.getLong(0)
                val uri = ContentUris.withAppendedId(collectionUri, id)
                // The regex strips a trailing extension, so "chime.mp3" becomes "chime", which is
                // then looked up among the resource values.
                val resourceName = displayName.replaceFirst("$AUDIO_FILE_EXTENSION$".toRegex(), "")
                val soundIndex = customSoundValues.indexOf(resourceName)
                // -1 means the display name matches no resource value, so the row is left
                // unchanged.
                if (soundIndex == -1) {
                    Log.e(tag, "Unable to migrate URI: '$uri' because could not find index of resource '$resourceName'. Continuing with next record.")
                    continue
                }

                val soundName = customSoundNames[soundIndex]
                val resource = context.resources.getIdentifier(resourceName, "raw", context.packageName)
                val length = getRawResourceLength(resource)
                val file: File
                val title: String
                file = File(File(File(Environment.DIRECTORY_NOTIFICATIONS), NOTIFICATION_SUB_DIR), "$AUDIO_FILE_PREFIX $soundName$AUDIO_FILE_EXTENSION")
                title = "$AUDIO_FILE_PREFIX $soundName"
                val values = ContentValues().apply {
                    put(Media.RELATIVE_PATH, file.parent)
                    put(Media.SIZE, length)
                    put(Media.MIME_TYPE, "audio/mp3")
                    put(Media.DISPLAY_NAME, file.name)
                    put(Media.TITLE, title)
                    put(Media.IS_NOTIFICATION, true)
                    put(Media.ARTIST, "Acme")
                    put(Media.COMPOSER, "Acme")
                }

                // The update moves the existing row to the new path, name and title while keeping
                // its id.
                context.contentResolver.update(uri, values, null, null)

                // The content is then rewritten into the same Uri from the raw resource.
                writeResourceToUri(resource, uri)

                logMediaStoreItem(uri)
            }
        }
    }

    companion object {
        /**
         * Display names are built as prefix + space + sound name + extension; the title is the
         * same without the extension.
         */
        private const val AUDIO_FILE_PREFIX = "Acme"
        private const val AUDIO_FILE_EXTENSION = ".mp3"
        private const val NOTIFICATION_SUB_DIR = "Acme Ringtones"

        // Composer, then the two albums that installed sounds may carry.
        private val selectionArgs = arrayOf("Acme", "Acme", "Acme Ringtones")
    }
}
