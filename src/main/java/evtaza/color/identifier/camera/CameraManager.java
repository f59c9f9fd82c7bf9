package evtaza.color.identifier.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the device's camera: opens it onto the preview surface, starts and stops the preview, and
 * hands single preview frames to a handler.
 */
public final class CameraManager {
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;

	/**
	 * Creates the single CameraManager with the application context; later calls keep it.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera and shows its preview on the holder's surface.
	 * @throws IOException when the camera can't be opened or shown there
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		framingRect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			framingRect = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Asks for one preview frame, which is sent to the handler as message what, with arg1 = its
	 * width, arg2 = its height and obj = its bytes (YUV 4:2:0 semi-planar).
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * The frame's area on the screen, or null while the camera is closed.
	 */
	public Rect getFramingRect() {
		return framingRect;
	}
}
