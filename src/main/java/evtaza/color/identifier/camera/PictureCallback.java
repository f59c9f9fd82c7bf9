package evtaza.color.identifier.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Invoked when a picture is taken.
 */
final class PictureCallback implements Camera.PictureCallback{
    private static final String TAG = "PictureCallback";
    private Handler pictureHandler;
    private int pictureMessageId;

    PictureCallback() {
    }

    /**
     * The handler gets exactly one message; call this again before each picture.
     */
    void setHandler(Handler handler, int messageId) {
    	pictureHandler = handler;
    	pictureMessageId = messageId;
    }

    /**
	 * Picture taken
	 */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    	// Deliver the picture data once, then drop the handler.
    	if (pictureHandler != null) {
    		Message message = pictureHandler.obtainMessage(pictureMessageId, data);
    		pictureHandler.sendMessage(message);
    		// Later callbacks are ignored until setHandler supplies a handler again.
    		pictureHandler = null;
    	}
    }
}
