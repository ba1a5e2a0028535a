package com.meltarel.checkprice.barcodescanner

import android.util.Log
import androidx.annotation.OptIn
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executors

/**
 * The scanner's camera: a CameraX preview of the back camera, an analysis use case that hands
 * each frame to ML Kit's barcode scanner, and the torch.
 *
 * The camera is a device: where no camera provider can be had (no camera, a test runtime) the
 * preview stays empty and the failure is only logged.
 */
class BarcodeCamera {
    private var camera: Camera? = null
    // Kept so a torch switched on before the camera is bound is applied once it is.
    private var torch = false

    /**
     * Fills its parent with the live image. [onBarcode] gets, on the main thread, the first code
     * found in each analysed frame, or null for a frame without one.
     */
    @Composable
    fun CameraPreview(onBarcode: (Barcode?) -> Unit) {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        val currentOnBarcode by rememberUpdatedState(onBarcode)
        val previewView = remember { PreviewView(context) }
        AndroidView({ previewView }, Modifier.fillMaxSize())

        DisposableEffect(lifecycleOwner) {
            val executor = Executors.newSingleThreadExecutor()
            var provider: ProcessCameraProvider? = null
            var scanner: BarcodeScanner? = null
            val future = ProcessCameraProvider.getInstance(context)
            future.addListener({
                try {
                    val cameraProvider = future.get().also { provider = it }
                    val preview = Preview.Builder().build()
                    preview.setSurfaceProvider(previewView.surfaceProvider)
                    val barcodeScanner = BarcodeScanning.getClient().also { scanner = it }
                    // Only the newest frame is kept, so a slow decode never queues old frames.
                    val analysis = ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()
                    analysis.setAnalyzer(executor) { proxy -> analyze(barcodeScanner, proxy) { currentOnBarcode(it) } }
                    cameraProvider.unbindAll()
                    camera = cameraProvider.bindToLifecycle(
                        lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis
                    ).also { it.cameraControl.enableTorch(torch) }
                } catch (e: Exception) {
                    Log.w(TAG, "Camera not available", e)
                }
            }, ContextCompat.getMainExecutor(context))

            onDispose {
                provider?.unbindAll()
                scanner?.close()
                executor.shutdown()
                camera = null
            }
        }
    }

    /** Switches the torch; remembered for a camera that is not bound yet. */
    fun setFlash(on: Boolean) {
        torch = on
        camera?.cameraControl?.enableTorch(on)
    }

    /** Decodes one frame and closes it once ML Kit is done with it. */
    @OptIn(markerClass = [ExperimentalGetImage::class])
    private fun analyze(scanner: BarcodeScanner, proxy: ImageProxy, onBarcode: (Barcode?) -> Unit) {
        val image = proxy.image ?: return proxy.close()
        scanner.process(InputImage.fromMediaImage(image, proxy.imageInfo.rotationDegrees))
            .addOnSuccessListener { codes -> onBarcode(codes.firstOrNull()) }
            .addOnCompleteListener { proxy.close() }
    }

    private companion object {
        const val TAG = "BarcodeCamera"
    }
}
