// Stand-in for androidx.camera:camera-mlkit-vision, which no registry here serves: an image
// analyzer that hands each camera frame to the given ML Kit detectors and passes their results,
// keyed by detector, to the consumer on the executor. Only the members the app calls.
package androidx.camera.mlkit.vision

import android.graphics.Matrix
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.core.util.Consumer
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.interfaces.Detector
import java.util.concurrent.Executor

class MlKitAnalyzer(
    private val detectors: List<Detector<*>>,
    private val targetCoordinateSystem: Int,
    private val executor: Executor,
    private val consumer: Consumer<Result>,
) : ImageAnalysis.Analyzer {
    private var sensorToTarget: Matrix? = null

    class Result(private val values: Map<Detector<*>, Any?>, private val errors: Map<Detector<*>, Throwable>) {
        @Suppress("UNCHECKED_CAST")
        fun <T> getValue(detector: Detector<T>): T? = values[detector] as T?
        fun getThrowable(detector: Detector<*>): Throwable? = errors[detector]
    }

    override fun getTargetCoordinateSystem(): Int = targetCoordinateSystem

    override fun updateTransform(matrix: Matrix?) {
        sensorToTarget = matrix
    }

    @androidx.camera.core.ExperimentalGetImage
    override fun analyze(image: ImageProxy) {
        val media = image.image
        if (media == null) {
            image.close()
            return
        }
        val rotation = image.imageInfo.rotationDegrees
        val matrix = sensorToTarget
        val tasks = detectors.map { detector ->
            if (matrix == null) detector.process(media, rotation) else detector.process(media, rotation, matrix)
        }
        // The frame stays open until every detector has read it.
        Tasks.whenAllComplete(tasks).addOnCompleteListener(executor) {
            image.close()
            val values = HashMap<Detector<*>, Any?>()
            val errors = HashMap<Detector<*>, Throwable>()
            detectors.zip(tasks).forEach { (detector, task) ->
                if (task.isSuccessful) values[detector] = task.result else task.exception?.let { errors[detector] = it }
            }
            consumer.accept(Result(values, errors))
        }
    }
}
