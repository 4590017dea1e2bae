/*
 * Lets the user attach photos to a form, from the camera or a gallery pick, shows them as
 * thumbnails in a grid, and uploads each one to a server folder keyed by a per-fragment UUID. A
 * picked image is copied into the app cache, decoded at reduced size and turned upright from its
 * EXIF orientation. It is then converted to bytes in a background task and checked against a
 * running size total before a token is added to both the attachments list and the adapter. Uploads
 * go through a queue of request bundles that processQueue sends one at a time; each upload
 * callback clears the isProcessing flag and sends the next bundle. Every token state change runs
 * through updateTokenState, which tells the parent fragment whether any upload is still pending or
 * running, and a destroy without a state save deletes the remote files and local thumbnails.
 */
package com.quabelor.xmobile.feature.send.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.common.io.ByteStreams
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XActivity
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.feature.send.view.adapter.DocumentArrayAdapter
import com.quabelor.xmobile.login.LoggedOutDialog
import com.quabelor.xmobile.model.AttachmentToken
import com.quabelor.xmobile.model.AttachmentTokenState
import com.quabelor.xmobile.service.retrofit.AttachmentsUtil
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager
import com.quabelor.xmobile.utils.MiscUtil
import com.quabelor.xmobile.utils.SpinnerUtil
import com.quabelor.xmobile.utils.retrofit.XmCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Must be added as a child of a fragment that implements OnDocumentUploadListener; the adapter
 * calls back into it through DocumentArrayAdapterCallback for clicks, retries and the attachment
 * count.
 */
class DocumentUploadFragment : Fragment(), DocumentArrayAdapter.DocumentArrayAdapterCallback {

    /**
     * Set while state is being saved, so onDestroy keeps remote uploads and thumbnails; cleared
     * again in onResume, onActivityResult or through setSavingState.
     */
    private var isSavingState = false

    /**
     * Raised when an image passes the size check and lowered on removal or a failed upload. Tokens
     * passed in through the arguments do not raise it, so it can differ from attachments.size.
     */
    private var attachmentCount: Int = 0
    private lateinit var workflowName: String
    private lateinit var formName: String
    /**
     * Sent with every upload and delete, and written into each new token's filePath until the
     * server answers with its own path.
     */
    private var folderUuid: UUID? = null
    private var preferencesManager: XSharedPreferencesManager? = null
    /**
     * Holds the real attachments only; the adapter holds the same tokens plus the trailing
     * add-photo button token.
     */
    lateinit var attachments: ArrayList<AttachmentToken>
    /**
     * Pixel edge of the square thumbnails, read from resources in onViewCreated.
     */
    private var thumbnailSize: Int = 0
    private var attachmentsUtil: AttachmentsUtil? = null
    /**
     * Byte limit for the sum of all accepted images, read per account in onViewCreated.
     */
    private var uploadSizeLimit: Int = 0
    /**
     * Sum of the byte-array sizes of the accepted images, compared with uploadSizeLimit before
     * each new image is accepted.
     */
    private var totalUploadSize: Int = 0

    private var adapter: DocumentArrayAdapter? = null

    // Message queuing
    private var messageQueue: ArrayList<Bundle>? = null
    /**
     * True from the moment processQueue sends a bundle until that upload's callback answers; while
     * it is set, new bundles only wait in messageQueue.
     */
    private var isProcessing = false

    /**
     * The parent fragment, set in onAttach; updateTokenState dereferences it on every call.
     */
    private var listener: OnDocumentUploadListener? = null

    interface OnDocumentUploadListener {
        /**
         * Receives UPLOADING while any token is pending or uploading, and UPLOADED otherwise.
         */
        fun onUploadStateChanged(status: AttachmentTokenState)
    }

    /**
     * Asks for confirmation, then removes the token from both lists, lowers the count and size,
     * and asks the server to delete the file; choosing no leaves everything unchanged.
     */
    override fun onAttachmentClick(position: Int) {
        val token = adapter!!.getItem(position)
        MaterialAlertDialogBuilder(requireContext())
                .setTitle(resources.getText(R.string.remove_image))
                .setCancelable(false)
                .setMessage(resources.getText(R.string.do_you_want_to_remove_this_image))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    attachmentCount--
                    attachments.remove(token)
                    adapter!!.remove(token)
                    totalUploadSize -= token!!.fileSize
                    deleteAttachmentRemote(token)
                }
                .create()
                .show()
    }

    /**
     * Offers the camera on row 0 and the gallery on row 1. The chosen intent is started through
     * the activity with request code 2, the only code onActivityResult accepts.
     */
    override fun onRetryUpload() {
        val takePhoto = resources.getStringArray(R.array.attach_image_options)
        val cameraGalleryAdapter: ArrayAdapter<String> = object : ArrayAdapter<String>(
                activity!!, R.layout.custom_image_selector_dialog_row, R.id.textViewDialog,
                ArrayList(listOf(*takePhoto))) {
            @SuppressLint("InflateParams")
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The row view from the parent adapter already carries the text; only the icon is
                // chosen by position.
                val v = super.getView(position, convertView, parent)
                val iv = v.findViewById<ImageView>(R.id.imageViewDialog)!!
                if (position == 0) {
                    iv.setImageResource(R.drawable.camera_icon)
                } else {
                    iv.setImageResource(R.drawable.attach_existing_image)
                }
                return v
            }
        }

        MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.attach_image)
                .setAdapter(cameraGalleryAdapter) { _, which ->
                    var attachImageIntent: Intent? = null
                    try {
                        if (which == 0) {
                            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // When the permission is missing, it is requested first. The
                                // result then either shows the denied dialog or starts the camera.
                                requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
                            } else {
                                attachImageIntent = createCameraIntent()
                            }
                        } else if (which == 1) {
                            attachImageIntent = createGalleryIntent()
                        }
                    } catch (e: IOException) {
                        XLog.logError(TAG, "Could not handle selected dialog option. Will do nothing.", e)
                    }
                    // The intent stays null when the permission request was sent instead or
                    // creating the camera file threw, so nothing is started in those cases.
                    if (attachImageIntent != null) {
                        requireActivity().setResult(Activity.RESULT_OK, attachImageIntent)
                        requireActivity().startActivityForResult(attachImageIntent, 2)
                    }
                }
                .create()
                .show()
    }

    /**
     * Read by the adapter through its callback interface.
     */
    override fun getAttachmentCount(): Int {
        return attachmentCount
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is built only once per fragment instance, so a recreated view gets the same
        // adapter and keeps its tokens and states.
        if (adapter == null) {
            adapter = DocumentArrayAdapter(view.context, this)

            // The button token stays the last adapter item, and new tokens are inserted before it.
            // Its BUTTON state keeps it out of the pending check in updateTokenState.
            val addPhotoToken = AttachmentToken()
            addPhotoToken.state = AttachmentTokenState.BUTTON
            val r = activity!!.resources
            // An android.resource URI naming the capture_image drawable by package, type and
            // entry, so the adapter can load the button icon like any thumbnail URI.
            addPhotoToken.imageThumbnail = Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(r.getResourcePackageName(R.drawable.capture_image))
                    .appendPath(r.getResourceTypeName(R.drawable.capture_image))
                    .appendPath(r.getResourceEntryName(R.drawable.capture_image))
                    .build()
            adapter!!.addAll(attachments)
            adapter!!.add(addPhotoToken)
        }

        val gridView = view.findViewById<GridView>(R.id.gridview)!!
        gridView.adapter = adapter
        thumbnailSize = resources.getDimensionPixelSize(R.dimen.thumbnail_size)
        // preferencesManager is set in onCreate, which runs before this; the limit falls back to
        // 10 MiB (10485760 bytes) when the current account has no stored value.
        uploadSizeLimit = preferencesManager!!.getCurrentAccountInt(
                "com.quabelor.xmobile.model.Home.uploadSizeLimit",
                DEFAULT_UPLOAD_SIZE_LIMIT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments give empty names and a null folder UUID.
        formName = arguments?.getString(EXTRA_FORM_NAME) ?: ""
        workflowName = arguments?.getString(EXTRA_ENGINENAME) ?: ""
        folderUuid = arguments?.getSerializable(EXTRA_FOLDER_NAME_UUID) as UUID?
        messageQueue = arguments?.getParcelableArrayList(EXTRA_MSG_QUEUE)
        isProcessing = arguments?.getBoolean(EXTRA_IS_PROCESSING) ?: false
        // After recreation the saved list and counters win over the arguments, so tokens added
        // since creation are kept. On first creation only the list comes from the arguments, and
        // both counters start at zero.
        if (savedInstanceState != null) {
            attachments = savedInstanceState.getParcelableArrayList(RESTORE_KEY_ATTACHMENTS)!!
            attachmentCount = savedInstanceState.getInt(RESTORE_KEY_TOTAL_ATTACHMENT_COUNT)
            totalUploadSize = savedInstanceState.getInt(RESTORE_KEY_TOTAL_UPLOAD_SIZE)
        } else {
            attachments = arguments?.getParcelableArrayList(EXTRA_DOCUMENT_UPLOAD_ATTACHMENTS)!!
        }

        // Requires the hosting activity's application to be a QuabeLorApplication, or the cast
        // throws.
        val app = requireActivity().application as QuabeLorApplication
        preferencesManager = app.getSharedPreferencesManager()
        attachmentsUtil = AttachmentsUtil(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.document_upload_section, null)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // A parent fragment of another type makes the cast throw, and having no parent leaves
        // listener null.
        listener = parentFragment as OnDocumentUploadListener?
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After a state save the fragment is expected to come back, so server files and thumbnails
        // are kept. Otherwise each token's remote file is deleted.
        if(!isSavingState) {
            for (token in attachments) {
                token?.let {
                    deleteAttachmentRemote(it)
                }
            }

            // Clean up any unused extracted thumbnail files
            createThumbnailFile(0).parentFile?.listFiles()?.forEach { file ->
                // Every file in the thumbnail directory is removed, whatever its number.
                file.delete()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears a flag left over from an earlier save once the fragment is visible again, so a
        // later real destroy does clean up.
        isSavingState = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Set first so that a destroy following this save does not delete the uploads.
        isSavingState = true
        outState.putParcelableArrayList(RESTORE_KEY_ATTACHMENTS, attachments)
        outState.putInt(RESTORE_KEY_TOTAL_ATTACHMENT_COUNT, attachmentCount)
        outState.putInt(RESTORE_KEY_TOTAL_UPLOAD_SIZE, totalUploadSize)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        isSavingState = false
        // Only request code 2 with RESULT_OK is handled; cancelled pickers and other codes change
        // nothing.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The display name is IMG, then an underscore-separated date and time to the second,
            // then .jpg. It is also the key that updateTokenState and handleUploadError use to
            // find the token.
            val appendTimeStamp = SimpleDateFormat("_yyyyMMdd_HHmmss").format(Date())
            val newImageFileName = "IMG$appendTimeStamp.jpg"

            // The camera returns no data URI when EXTRA_OUTPUT was given, so a null data or the
            // capture action means the image is in the fixed camera file.
            val isCameraIntent: Boolean = imageReturnedIntent?.data == null
                    || MediaStore.ACTION_IMAGE_CAPTURE == imageReturnedIntent.action
            try {
                if (isCameraIntent) {
                    // createImageFile(CAPTURE_IMAGE) gives the same path that createCameraIntent
                    // handed to the camera app. It is copied to a unique cache file, since the
                    // next capture overwrites it before a queued upload reads it.
                    processPickedImage(newImageFileName,
                            createImageFile(CAPTURE_IMAGE).copyTo(createImageFile(null), true))
                } else {
                    // A gallery pick is a content URI; it is copied into a fresh cache file so
                    // decoding and upload can read a plain path.
                    processPickedImage(newImageFileName, copyUriToCacheFile(imageReturnedIntent!!.data!!))
                }
            } catch (ex: Exception) {
                // A failing copy or a failing decode setup ends with this toast, and no token is
                // added.
                Toast.makeText(activity, resources.getText(R.string.application_not_supported), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Lets outside code set or clear the flag that onDestroy checks.
     */
    fun setSavingState(savingState: Boolean) {
        this.isSavingState = savingState
    }

    /**
     * Overwrites the counter without touching totalUploadSize or the lists.
     */
    fun setAttachmentCount(count: Int) {
        this.attachmentCount = count
    }

    private fun processPickedImage(newImageFileName: String, file: File) {
        val imageUri = Uri.parse(file.absolutePath)

        // Decodes twice: first only the bounds, then the pixels with a sample size. A 4000x3000
        // photo gives 4000/1024 = 3, which the decoder rounds down to the power of two 2, giving
        // 2000x1500. A longer side under 2048 gives 0 or 1 and decodes at full size.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageUri.path, options)
        val outWidth = options.outWidth
        val outHeight = options.outHeight
        // Downsample so that the longer side ends up at about 1024 pixels
        options.inSampleSize = (if (outWidth <= outHeight) outHeight else outWidth) / 1024
        options.inJustDecodeBounds = false
        // Null for data BitmapFactory cannot decode, which leads to the invalid-file toast below.
        var bitmap: Bitmap? = BitmapFactory.decodeFile(imageUri.path, options)
        val path = imageUri.path
        if (bitmap != null) {
            try {
                val exif = ExifInterface(path!!)
                // Only the three pure rotations change the matrix; other values, such as mirrored
                // orientations, leave it as the identity. ORIENTATION_ROTATE_90 turns a 2000x1500
                // bitmap into 1500x2000.
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)
                val matrix = Matrix()
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180.0f)
                    ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90.0f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270.0f)
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            } catch (e: IOException) {
                XLog.logError("ImageUtil", "Error creating oriented image from bitmap", e)
            }
        }
        if (bitmap == null) {
            Toast.makeText(activity, resources.getText(R.string.invalid_file_type), Toast.LENGTH_LONG).show()
            return
        }
        // A non-null reference for the background task's callbacks.
        val orientedBitmap: Bitmap = bitmap

        // Convert the image into a byte array in the background for uploading
        object : AttachmentsUtil.ImageToByteArrayTask() {

            /**
             * The spinner is shown before the background conversion starts and is hidden first
             * thing in onPostExecute.
             */
            override fun onPreExecute() {
                SpinnerUtil.showSpinner(activity!!)
            }

            override fun onPostExecute(bytes: ByteArray) {
                SpinnerUtil.hideSpinner(activity)
                val bytesLength = bytes.size
                // With the default limit of 10485760, 9000000 bytes already accepted and a new
                // 2000000-byte image give 11000000, so the image is rejected and no counter
                // changes. Reaching the limit exactly is allowed.
                if (totalUploadSize + bytesLength > uploadSizeLimit) {
                    Toast.makeText(activity, resources.getText(R.string.file_exceeds_limit),
                            Toast.LENGTH_LONG).show()
                    return
                }
                attachmentCount++
                totalUploadSize += bytesLength

                // fileNames holds the display name used to match this token later. filePath starts
                // as the folder UUID text and is replaced by the server path after a successful
                // upload.
                val token = AttachmentToken()
                token.fileNames += newImageFileName
                token.fileSize = bytesLength
                token.filePath = folderUuid.toString()
                // A centre-cropped square of the oriented bitmap.
                val tn = ThumbnailUtils.extractThumbnail(orientedBitmap, thumbnailSize, thumbnailSize)
                try {
                    // The name starts from the list size before this token is added and skips
                    // numbers whose file already exists. With 3 attachments, the thumbnail is
                    // "3.jpg" unless that file is taken.
                    var thumbnailIndex = attachments.size
                    while (createThumbnailFile(thumbnailIndex).exists()) {
                        thumbnailIndex++
                    }
                    val outFile = createThumbnailFile(thumbnailIndex)
                    val outStream = FileOutputStream(outFile)
                    tn.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                    // The URI is a plain file path. If writing fails, the token has no thumbnail
                    // but is still added and uploaded.
                    token.imageThumbnail = Uri.parse(outFile.toString())
                    outStream.close()
                } catch (e: IOException) {
                    XLog.logDebug(
                            TAG,
                            "Unable to extract thumbnail")
                }
                // PENDING until processQueue takes its bundle and marks it UPLOADING.
                token.state = AttachmentTokenState.PENDING
                attachments.add(token)
                // Inserted at count - 1 so the add-photo button stays last; with two images plus
                // the button (count 3), the new token goes to index 2.
                adapter!!.insert(token, adapter!!.count - 1)
                // The bundle carries the cache file URI, not the bytes computed here.
                enqueueUploadImageCall(newImageFileName, imageUri, token)
            }
        }.execute(imageUri)
    }

    @Throws(IOException::class)
    private fun copyUriToCacheFile(uri: Uri): File {
        val outputFile = createImageFile(null)
        val cr = context!!.contentResolver
        cr.openInputStream(uri).use { inputStream ->
            FileOutputStream(outputFile).use { outputStream ->
                ByteStreams.copy(inputStream, outputStream)
            }
        }
        return outputFile
    }

    /**
     * With a name part the file is always the same, IMGCAMERA.jpg for CAPTURE_IMAGE. With null it
     * is IMG plus a random UUID, so each call gives a new file. Both live in cache/image_cache,
     * which is created on demand.
     */
    private fun createImageFile(nullType: String?): File {
        val cacheDir = context!!.cacheDir
        val storageDir = File(cacheDir, "image_cache")
        storageDir.mkdirs()

        val fileName = "IMG" + (nullType ?: UUID.randomUUID().toString()) + ".jpg"

        return File(storageDir, fileName)
    }

    /**
     * Files are named by number only; 3 gives image_cache/thumbnails/3.jpg. onDestroy uses the
     * parent of file 0 to find this directory.
     */
    private fun createThumbnailFile(counter: Int): File {
        val cacheDir = context!!.cacheDir
        val storageDir = File(cacheDir, "image_cache")
        val thumbnailDir = File(storageDir, "thumbnails")
        thumbnailDir.mkdirs()

        val fileName = "$counter.jpg"

        return File(thumbnailDir, fileName)
    }

    /**
     * Accepts any image MIME type; the pick comes back as a data URI.
     */
    private fun createGalleryIntent(): Intent {
        val attachImageIntent = Intent(Intent.ACTION_GET_CONTENT)
        attachImageIntent.type = "image/*"
        return attachImageIntent
    }

    /**
     * The camera writes to the fixed IMGCAMERA.jpg through a FileProvider URI, and the write grant
     * lets the camera app write into this app's cache.
     */
    private fun createCameraIntent(): Intent {
        val cameraFile = createImageFile(CAPTURE_IMAGE)
        val cameraUri = FileProvider.getUriForFile(
                activity!!,
                activity!!.getString(R.string.file_provider_authority),
                cameraFile)
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        return cameraIntent
    }

    /**
     * Builds the upload bundle, appends it to the queue and tries to send it at once. If another
     * upload is running, it waits until that upload's callback calls processQueue.
     */
    private fun enqueueUploadImageCall(filename: String, uriLocation: Uri, token: AttachmentToken) {
        val parent = this
        val activity = activity as XActivity<*, *>?
        val b = Bundle()
        b.putString(JSONKEY_ENGINE, workflowName)
        b.putString(JSONKEY_FORM, formName)
        b.putString(JSONKEY_ATTACH_FILENAME, filename)
        b.putString(JSONKEY_ATTACH_UUID, folderUuid.toString())
        b.putParcelable(JSONKEY_LOCATION, uriLocation)
        // The callback travels inside the bundle, so it must be Parcelable; it captures this
        // fragment, the token and the file name for its result handling.
        b.putParcelable(JSONKEY_ATTACH_CALLBACK, object : AttachmentCallback() {

            override fun onResponse(response: Response<AttachmentToken>?) {
                // When the fragment is no longer attached, the result is dropped before the token
                // state, the flag or the queue are touched.
                if (!parent.isAdded()) {
                    return
                }
                // A null response changes no token, but the flag is still cleared and the next
                // bundle is sent.
                if (response != null) {
                    if (response.isSuccessful()) {
                        val responseToken = response.body()
                        // Take the uploaded file path from the response
                        responseToken?.let {
                            token.filePath = it.filePath
                        }
                        updateTokenState(AttachmentTokenState.UPLOADED, filename)
                        Toast.makeText(activity,
                                parent.resources.getText(R.string.image_uploaded), Toast.LENGTH_LONG).show()
                    } else {
                        // Removes the token and adjusts the counters by file name, then shows a
                        // message for the HTTP code.
                        handleUploadError(response.code(), filename)
                    }
                }
                // Clearing the flag before processQueue lets the next waiting bundle go out.
                isProcessing = false
                processQueue()
            }

            override fun onResponseUnauthorized(response: Response<AttachmentToken>?) {}

            override fun onFailure(t: Throwable) {
                if (!parent.isAdded()) {
                    return
                }
                // The user may have removed the token while it waited or uploaded, and
                // onAttachmentClick already lowered the counters then, so they are lowered here
                // only for a token still in the list.
                if (attachments.contains(token)) {
                    --attachmentCount
                    totalUploadSize -= token.fileSize
                }
                updateTokenState(AttachmentTokenState.REMOVE, filename)
                Toast.makeText(parent.activity, R.string.unexpected_error, Toast.LENGTH_SHORT).show()
                isProcessing = false
                processQueue()
            }
        })
        messageQueue!!.add(b)
        processQueue()
    }

    @SuppressLint("InlinedApi")
    private fun requestCameraPermission(cameraIntent: Intent) {
        // Runs after the permission answer. A denial shows a dialog that can open this app's
        // system settings page; a grant starts the camera with request code 2.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            val builder = MaterialAlertDialogBuilder(requireContext())
            builder.setTitle(R.string.permission_denied_camera)
            builder.setNegativeButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                    .setPositiveButton(R.string.settings) { dialog, _ ->
                        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", activity!!.packageName, null)
                        intent.data = uri
                        startActivity(intent)
                        dialog.dismiss()
                    }
            builder.setMessage(R.string.permission_denied_message_camera)
            val dialog = builder.create()
            dialog.show()
        } else {
            requireActivity().setResult(Activity.RESULT_OK,cameraIntent)
            requireActivity().startActivityForResult(cameraIntent, 2)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 0 is the camera request from onRetryUpload; requestCameraPermission reads the
        // current permission rather than grantResults.
        if (requestCode == 0) {
            requestCameraPermission(createCameraIntent())
        }
    }

    private fun handleUploadError(code: Int, filename: String?) {
        // Matches by display file name and takes the first match only. The counters drop only when
        // a token is found, so a token already removed by the user is not subtracted twice.
        val failed = attachments.firstOrNull { it.fileNames.any { name -> name == filename } }
        if (failed != null) {
            --attachmentCount
            totalUploadSize -= failed.fileSize
        }
        updateTokenState(AttachmentTokenState.REMOVE, filename)
        // HTTP 408 gives the timeout message, 404 and 500 give the connection message, and any
        // other code gives the generic one.
        when (code) {
            HttpURLConnection.HTTP_CLIENT_TIMEOUT -> Toast.makeText(activity, R.string.timeout_error, Toast.LENGTH_SHORT).show()
            HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_INTERNAL_ERROR -> Toast.makeText(activity, R.string.connection_error, Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(activity, R.string.unexpected_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Marks every adapter item whose file names include filename, and on REMOVE takes the matched
     * item out of both lists. The flag stays true only when no item is PENDING or UPLOADING after
     * the update, so UPLOADED, PENDING and BUTTON items report UPLOADING.
     */
    private fun updateTokenState(tokenState: AttachmentTokenState, filename: String?) {
        var isUploadingOrPendingCheck = true
        var token: AttachmentToken? = null
        val usz = adapter!!.count
        for (i in 0 until usz) {
            val att = adapter!!.getItem(i)!!
            for (name in att.fileNames) {
                if (name == filename) {
                    if (tokenState == AttachmentTokenState.REMOVE) {
                        token = att
                    }
                    att.state = tokenState
                }
            }
            if (att.state == AttachmentTokenState.PENDING ||
                    att.state == AttachmentTokenState.UPLOADING) {
                isUploadingOrPendingCheck = false
            }
        }
        if (!isUploadingOrPendingCheck) {
            listener!!.onUploadStateChanged(AttachmentTokenState.UPLOADING)
        } else {
            listener!!.onUploadStateChanged(AttachmentTokenState.UPLOADED)
        }
        // Removal waits until the loop ends, so the index loop never runs over an adapter that
        // shrank under it. If several items match on REMOVE, only the last one is removed.
        if (token != null) {
            adapter!!.remove(token)
            attachments.remove(token)
        }
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Sends at most one bundle at a time. It returns while an upload runs or when the queue is
     * empty; otherwise it takes the oldest bundle, marks its token UPLOADING and hands it to
     * AttachmentsUtil.
     */
    private fun processQueue() {
        if (isProcessing || messageQueue!!.isEmpty()) {
            return
        }
        isProcessing = true
        val b = messageQueue!!.removeAt(0)
        updateTokenState(AttachmentTokenState.UPLOADING, b.getString(JSONKEY_ATTACH_FILENAME))
        attachmentsUtil!!.startUpload(b)
    }

    private fun deleteAttachmentRemote(token: AttachmentToken) {
        // Nothing is deleted unless MiscUtil reports the endpoint as supported. Results are only
        // logged, except an unauthorized answer, which can show the logged-out dialog.
        if (MiscUtil.isEndpointSupported(activity!!.applicationContext, "attachments/engine/form")) {
            val b = Bundle()
            b.putString(JSONKEY_ENGINE, workflowName)
            b.putString(JSONKEY_FORM, formName)
            // Only the first file name of the token is sent.
            b.putString(JSONKEY_ATTACH_FILENAME, token.fileNames[0])
            b.putString(JSONKEY_ATTACH_UUID, folderUuid.toString())
            attachmentsUtil!!.deleteAttachment2(b, object : XmCallback<ResponseBody?>() {
                override fun onFailure(t: Throwable) {
                    XLog.logDebug(TAG, "Delete attachment failed."
                            + " Status: " + t.message)
                }

                override fun onResponse(response: Response<ResponseBody?>?) {
                    XLog.logDebug(TAG, "Delete attachment response. Status: " + response?.code())
                }

                override fun onResponseUnauthorized(response: Response<ResponseBody?>?) {
                    // Bail if the fragment is no longer resumed
                    if (!isResumed()) {
                        return
                    }
                    val loggedOutDialog = LoggedOutDialog()
                    loggedOutDialog.show(preferencesManager!!.getCurrentAccount()!!, activity!!)
                }
            })
        }
    }

    companion object {

        /**
         * Tag passed to XLog.
         */
        val TAG = "DocumentUploadFragment"

        const val EXTRA_FORM_NAME = "EXTRA_FORM_NAME"
        const val EXTRA_ENGINENAME = "EXTRA_ENGINENAME"
        const val EXTRA_FOLDER_NAME_UUID = "EXTRA_FOLDER_NAME_UUID"
        const val EXTRA_DOCUMENT_UPLOAD_ATTACHMENTS = "EXTRA_DOCUMENT_UPLOAD_ATTACHMENTS"
        const val EXTRA_MSG_QUEUE = "EXTRA_MSG_QUEUE"
        const val EXTRA_IS_PROCESSING = "EXTRA_IS_PROCESSING"

        /**
         * Fixed name part of the camera output file, giving IMGCAMERA.jpg.
         */
        const val CAPTURE_IMAGE = "CAMERA"

        /**
         * Keys of the upload and delete bundles built in this class.
         */
        const val JSONKEY_ENGINE = "com.quabelor.xmobile.Engine"
        const val JSONKEY_FORM = "com.quabelor.xmobile.model.Form"
        const val JSONKEY_ATTACH_FILENAME = "com.quabelor.xmobile.AttachmentFileName"
        const val JSONKEY_ATTACH_UUID = "com.quabelor.xmobile.AttachmentUUID"
        const val JSONKEY_LOCATION = "com.quabelor.xmobile.FileLocation"
        const val JSONKEY_ATTACH_CALLBACK = "com.quabelor.xmobile.AttachmentCallback"

        /**
         * Keys of the saved instance state; only the attachments key is public.
         */
        const val RESTORE_KEY_ATTACHMENTS = "RESTORE_KEY_ATTACHMENTS"
        private const  val RESTORE_KEY_TOTAL_ATTACHMENT_COUNT =
                "RESTORE_KEY_TOTAL_ATTACHMENT_COUNT"
        private const val RESTORE_KEY_TOTAL_UPLOAD_SIZE =
                "RESTORE_KEY_TOTAL_UPLOAD_SIZE"
        /**
         * 10 MiB, which is 10485760 bytes.
         */
        private const val DEFAULT_UPLOAD_SIZE_LIMIT = 10 * 1024 * 1024

        /**
         * Instantiates a DocumentUploadFragment for the given attachments of a form. Each instance
         * uploads into its own new folder and starts with an empty upload queue.
         */
        fun newInstance(attachments: ArrayList<AttachmentToken>, engineName: String, formName: String): DocumentUploadFragment {
            val fragment = DocumentUploadFragment()

            val bundle = Bundle()
            bundle.putParcelableArrayList(EXTRA_DOCUMENT_UPLOAD_ATTACHMENTS, attachments)
            bundle.putString(EXTRA_ENGINENAME, engineName)
            bundle.putString(EXTRA_FORM_NAME, formName)
            // The random UUID becomes folderUuid, the remote folder for all of this instance's
            // uploads.
            bundle.putSerializable(EXTRA_FOLDER_NAME_UUID, UUID.randomUUID())
            // The queue list starts empty, and isProcessing starts false, so the first enqueued
            // bundle is sent at once.
            bundle.putParcelableArrayList(EXTRA_MSG_QUEUE, ArrayList<Bundle>())
            bundle.putBoolean(EXTRA_IS_PROCESSING, false)

            fragment.apply { arguments = bundle }

            return fragment
        }
    }

    /**
     * Parcelable only so that Bundle.putParcelable accepts the callback; it writes no data to the
     * parcel and declares no special contents.
     */
    abstract class AttachmentCallback : XmCallback<AttachmentToken>(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }
}
