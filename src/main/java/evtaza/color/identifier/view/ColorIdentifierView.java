package evtaza.color.identifier.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import evtaza.color.identifier.R;
import evtaza.color.identifier.camera.CameraManager;

/**
 * This view is overlaid on top of the camera preview. It adds the scanning circle and
 * center crosshair to the UI.
 */
public final class ColorIdentifierView extends View {
  private Context mContext;
  private int mnAlpha;  
  private int mnCircleColor;
  private int mnMaskCircle;
  private final float mfCircleSize;
  private final Paint mPaint;
  
  private static final long ANIMATION_DELAY = 500L;
  
  /**
   * One alpha step per frame; at 500 ms a full pulse cycle takes 8 frames, which is 4 s.
   */
  private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
  private static final float START_INC = 15f;
  private float mStart, mSweep;  
  private static final float SWEEP_INC = 360;

  public ColorIdentifierView(Context context) {
    super(context);
    
    // Initialize these once for performance rather than calling them every time in onDraw().
    mContext = context;
    mPaint = new Paint();
    Resources resources = getResources();
    mnMaskCircle = resources.getColor(R.color.circle_mask);
    mnCircleColor = resources.getColor(R.color.circle);
    // This value is used as the stroke width of the circle, not its radius.
    mfCircleSize = resources.getInteger(R.integer.circle_size);
    mnAlpha = 0;
  }
  
  // This constructor is used when the class is built from an XML resource.
  public ColorIdentifierView(Context context, AttributeSet attrs) {
  	super(context, attrs);
  	
    // Initialize these once for performance rather than calling them every time in onDraw().
    mContext = context;
    mPaint = new Paint();
    Resources resources = getResources();
    mnMaskCircle = resources.getColor(R.color.circle_mask);
    mnCircleColor = resources.getColor(R.color.circle);
    mfCircleSize = resources.getInteger(R.integer.circle_size);
    mnAlpha = 0;
  }  
  
  public ColorIdentifierView(Context context, AttributeSet attrs, int defStyle) {
  	super(context, attrs, defStyle);
  	
    // Initialize these once for performance rather than calling them every time in onDraw().
    mContext = context;
    mPaint = new Paint();
    Resources resources = getResources();
    mnMaskCircle = resources.getColor(R.color.circle_mask);
    mnCircleColor = resources.getColor(R.color.circle);
    mfCircleSize = resources.getInteger(R.integer.circle_size);
    mnAlpha = 0;
  }

  @SuppressLint("DrawAllocation")
	@Override
  public void onDraw(Canvas canvas) {
  	Rect frame = CameraManager.get().getFramingRect();
  	
    // Returning here skips the redraw request at the end, so the animation stops until something
    // else invalidates the view.
    if (frame == null) {
      return;
    }
    
    // Requires the context to be an Activity. The figures are centered on the display, not on the
    // framing rect, which only decides whether to draw.
    int nScreenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
    int nScreenHeight = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
  
    // Draw the crosshair at the screen center with a pulsing alpha
    mPaint.setColor(mnCircleColor);
    mPaint.setAlpha(SCANNER_ALPHA[mnAlpha]);
    mnAlpha = (mnAlpha + 1) % SCANNER_ALPHA.length;
    
    int nMiddleX = nScreenWidth / 2;
    int nMiddleY = nScreenHeight / 2;
    // Circle radius is one eighth of the screen width and crosshair arms are one sixteenth; a 480
    // px width gives radius 60 and arms 30.
    int nCircleRadius = nScreenWidth/8;
    int nCrosshairHalfLength = nScreenWidth / 16;
    
    // These four 1 px bars leave the center pixel itself undrawn.
    canvas.drawRect(nMiddleX, nMiddleY - nCrosshairHalfLength, nMiddleX + 1, nMiddleY, mPaint);
    canvas.drawRect(nMiddleX, nMiddleY + 1, nMiddleX + 1, nMiddleY + nCrosshairHalfLength, mPaint);
    canvas.drawRect(nMiddleX - nCrosshairHalfLength, nMiddleY, nMiddleX, nMiddleY + 1, mPaint);
    canvas.drawRect(nMiddleX + 1, nMiddleY, nMiddleX + nCrosshairHalfLength, nMiddleY + 1, mPaint);
    
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setAntiAlias(true);
    mPaint.setStrokeWidth(mfCircleSize);
    RectF circleRect = new RectF(nMiddleX - nCircleRadius, nMiddleY - nCircleRadius, nMiddleX + nCircleRadius, nMiddleY + nCircleRadius);
    canvas.drawArc(circleRect, mStart, mSweep, false, mPaint);

    // setColor also replaces the pulsed alpha with the mask color's own alpha, so this second pass
    // over the same arc does not pulse.
    mPaint.setColor(mnMaskCircle); 
    canvas.drawArc(circleRect, mStart, mSweep, false, mPaint);
    
    // Restores fill so the next frame's crosshair bars draw solid.
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.setStrokeWidth(1f); // revert
        
    // mSweep goes 0, then 360 and stays at 360. The first frame draws an empty arc, and after that
    // mStart advances 15 degrees per frame and wraps below 360.
    mSweep += SWEEP_INC;
    if(mSweep > SWEEP_INC) {
    	 mSweep -= SWEEP_INC;
       mStart += START_INC;
       if (mStart >= SWEEP_INC) {
      	 mStart -= SWEEP_INC;
       }
    }
    
    // Request another update at the animation interval.
    postInvalidateDelayed(ANIMATION_DELAY);
  }

  /**
   * Change circle color.
   * @param nColor New color
   */
  public void setColor(int nColor) {
  	// Only stores the color; it shows on the next animation frame.
  	mnCircleColor = nColor;
  }
}
