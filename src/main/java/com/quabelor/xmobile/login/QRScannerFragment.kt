/*
 * Scans QR codes with the back camera through the Play services vision API and passes the first
 * decoded value to QRScannerViewModel. onViewCreated checks Play services and builds the detector
 * and camera source on a one-thread executor, waiting up to six seconds. onStart then registers
 * the fragment as surface callback and detection processor, or reports the detector unavailable.
 * surfaceCreated starts the preview. After each hit, detection stays off until the model calls
 * enableInteraction, and the activity is held in portrait from onCreate until onDestroy.
 */
package com.quabelor.xmobile.login

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quabelor.xmobile.R
import com.quabelor.xmobile.XFragment
import com.quabelor.xmobile.XLog
import com.quabelor.xmobile.QuabeLorApplication
import com.quabelor.xmobile.databinding.QrCodeScannerBinding
import com.quabelor.xmobile.utils.SpinnerUtil

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class QRScannerFragment :    XFragment<QrCodeScannerBinding, QRScannerViewModel>(),
                             SurfaceHolder.Callback,
                             Detector.Processor<Barcode>,
                             QRScannerViewModel.View {

    /**
     * Set by initCamera and by the executor's failure path in onViewCreated, and read by onStart.
     */
    private enum class CameraInitializationState {
        NotInitialized,
        Initializing,
        Initialized,
        InitializationFailed
    }

    private lateinit var surfaceView: SurfaceView
    /**
     * Stopped when the surface goes away, released on login success or in onDestroy.
     */
    private var cameraSource: CameraSource? = null
    private var barcodeDetector: BarcodeDetector? = null
    /**
     * The orientation the activity requested before onCreate forced portrait.
     */
    private var originalOrientation: Int = 0
    /**
     * Lets only one scan reach the model at a time: cleared on the first detection, set again by
     * enableInteraction.
     */
    private var detectionEnabled = true
    private var cameraState = CameraInitializationState.NotInitialized


    /**
     * Injects the application's retrofit factory, deep link decipherer and message presenter, then
     * makes this fragment the model's view.
     */
    override fun onViewModelCreated(model: QRScannerViewModel) {
        val viewModel = model as QRScannerViewModel

        val application = requireActivity().application as QuabeLorApplication
        viewModel.setRetrofitFactory(application.retrofitFactory)
        viewModel.setDeepLinkDecipherer(application.deepLinkDecipherer)
        viewModel.setMessagePresenter(application.messagePresenter)

        viewModel.setView(this)
    }

    /**
     * Stopping and releasing ends camera frames and detections; nulling the field makes the
     * release in onDestroy a no-op.
     */
    override fun onLoginSuccess() {
        cameraSource?.let {
            it.stop()
            it.release()
        }
        cameraSource = null
    }

    /**
     * Runs on the executor thread started in onViewCreated. If either builder throws, the state
     * stays Initializing here and onViewCreated's catch marks it InitializationFailed. A 640 by
     * 480 preview is requested.
     */
    fun initCamera(context: AppCompatActivity) {
        cameraState = CameraInitializationState.Initializing

        // Create the BarcodeDetector, limiting it to detect only QR codes
        barcodeDetector = BarcodeDetector.Builder(requireActivity())
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()

        // Create the CameraSource
        cameraSource = CameraSource.Builder(context, barcodeDetector!!)
            .setAutoFocusEnabled(true)
            .setRequestedPreviewSize(640, 480)
            .setFacing(CameraSource.CAMERA_FACING_BACK)
            .build()

        cameraState = CameraInitializationState.Initialized
    }

    companion object {
        private val TAG = QRScannerFragment::class.java.simpleName

        /**
         * Returns a fragment with an empty arguments bundle.
         */
        fun newInstance(): QRScannerFragment {
            val bundle = Bundle()
            val fragment = QRScannerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun showProgress() {
        SpinnerUtil.showSpinner(requireActivity())
    }

    override fun hideProgress() {
        SpinnerUtil.hideSpinner(requireActivity())
    }

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        setupViewModel(R.layout.qr_code_scanner, QRScannerViewModel::class.java)


        super.onCreate(savedInstanceState)

        // Saves the current orientation before forcing portrait, so onDestroy can put it back.
        originalOrientation = requireActivity().requestedOrientation
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraSource?.release()
        cameraSource = null
        requireActivity().requestedOrientation = originalOrientation
    }

    override fun onResume() {
        super.onResume()
        requireActivity().setTitle(R.string.scan_qr_title)
    }

    override fun onStart() {
        super.onStart()
        // The detector exists only when initCamera got that far; if Play services reports it as
        // not operational, the model is told the detector is unavailable and no callbacks are
        // added.
        barcodeDetector?.let {
            if (it.isOperational) {
                surfaceView.holder.addCallback(this)
                barcodeDetector?.setProcessor(this)
            }
            else
                (this.viewModel as QRScannerViewModel).onBarcodeDetectorUnavailable()
        }

        // A null detector means initCamera never built one, for example when Play services was
        // missing. The loop polls every 100 ms while setup is still marked Initializing, and an
        // interrupt counts as failure.
        if (barcodeDetector == null) {
            // Wait for the camera initialization started in onViewCreated
            while (cameraState == CameraInitializationState.Initializing) {
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    cameraState = CameraInitializationState.InitializationFailed
                    break
                }
            }

            if (cameraState == CameraInitializationState.InitializationFailed) {
                // Both OK, which cancels, and any other cancel reach the listener, so each way of
                // closing reports the detector unavailable.
                MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(R.string.barcode_scanner_unavailable_title)
                    .setMessage(R.string.barcode_scanner_unavailable_retry_message)
                    .setPositiveButton(R.string.ok) { dialogInterface, i ->
                        dialogInterface.cancel()
                    }
                    .setOnCancelListener {
                        (viewModel as QRScannerViewModel).onBarcodeDetectorUnavailable()
                    }
                    .create()
                    .show()
            }
        }
    }

    // endregion

    // region View
    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var proceed = true

        // When Play services is missing, a user-resolvable error shows the platform's error dialog
        // with request code 1000; other errors are shown as a message through the model. Both
        // paths cancel the scan.
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(requireActivity())
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode))
                apiAvailability.getErrorDialog(requireActivity(), resultCode, 1000)!!.show()
            else {
                (this.viewModel as QRScannerViewModel).showMessage(apiAvailability.getErrorString(resultCode))
            }
            proceed = false
        }
        if (!proceed) {
            (viewModel as QRScannerViewModel).onCancel()
        }
        else {
            requireActivity().setTitle(R.string.scan_qr_title)

            val context = requireActivity() as AppCompatActivity

            // Looked up in the activity's layout, not through the fragment's view.
            surfaceView = context.findViewById<SurfaceView>(R.id.camera_view)!!

            val initCameraRunnable = Runnable { initCamera(context) }

            // One worker thread with a queue of one. get waits at most 6 seconds, and a timeout or
            // an exception from initCamera is logged and marks setup failed. shutdown accepts no
            // more tasks and does not stop a task still running.
            val executor: ExecutorService =
                ThreadPoolExecutor(1, 1, 6, TimeUnit.SECONDS,ArrayBlockingQueue<Runnable>(1))
            val instructionJob = executor.submit(initCameraRunnable)
            try {
                instructionJob.get(6, TimeUnit.SECONDS)
            } catch (exception: Exception) {
                XLog.logErrorThrowable(TAG, "initCamera: ", exception)
                cameraState = CameraInitializationState.InitializationFailed
            } finally {
                executor.shutdown()
            }
        }

        val context = requireActivity() as AppCompatActivity
        // The action bar is shown whether or not the scan went ahead.
        context.supportActionBar!!.show()
    }

    override fun enableInteraction() {
        // Detection resumes 2000 ms after the model asks, posted through the surface view.
        surfaceView.postDelayed({ detectionEnabled = true }, 2000)
    }

    override fun pop() {
        fragmentManager?.popBackStack()
    }

    override fun release() {
        // no-op
    }

    // endregion


    // region Barcode Processor
    override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
        // Only the first barcode of a frame is used. The flag is cleared before posting to the UI
        // thread, so frames that arrive before the model handles the value are ignored.
        detections?.let {
            val barcodes = it.detectedItems
            if (barcodes.size() != 0 && detectionEnabled) {
                detectionEnabled = false
                requireActivity().runOnUiThread {
                    val value = barcodes.valueAt(0).displayValue
                    (viewModel as QRScannerViewModel).onQrCodeScanned(value)
                }
            }
        }
    }
    // endregion

    // region SurfaceHolder
    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // Without CAMERA permission nothing starts and the preview stays empty. Any exception,
            // including a null camera source, is logged and reported to the model as an unexpected
            // error.
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraSource!!.start(surfaceView.holder)
            }
        } catch (e: Exception) {
            XLog.logErrorThrowable(QRScannerFragment::class.java.simpleName, e.message, e)
            (this.viewModel as QRScannerViewModel).onUnexpectedError()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Stop only; the source is kept so surfaceCreated can start it again, and it is released
        // in onLoginSuccess or onDestroy.
        cameraSource?.stop()
    }
    // endregion

}
