package evtaza.color.identifier.view;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Scales about a fixed pivot and fades alpha together, both linear in the interpolated time.
 */
public class ZoomAnimation extends Animation {

  private int mCenterX;
  private int mCenterY;
  private float mfScaleFrom;
  private float mfScaleTo;
  private boolean mbDirection; // Zoom in or zoom out
  private float mfTransFrom;
  private float mfTransTo;

  /**
   * Constructor.
   * @param fScaleFrom Beginning scale factor
   * @param fScaleTo Ending scale factor
   * @param fTransFrom Beginning alpha 
   * @param fTransTo Ending alpha
   * @param nCenterX X coordinate of zooming center
   * @param nCenterY Y coordinate of zooming center
   * @param bDirectionIn Zoom in or zoom out
   * @param nDuration Animation duration
   * @param bFillAfter Whether or not widget should be transformed after the animation finishes
   * @param bFillBefore Whether or not widget should be transformed before the animation starts
   */
  public ZoomAnimation(float fScaleFrom, float fScaleTo, float fTransFrom, float fTransTo,
                       int nCenterX, int nCenterY,  
                       boolean bDirectionIn, int nDuration,
                       boolean bFillAfter, boolean bFillBefore) {
  	super();
  	
  	mfScaleFrom = fScaleFrom;
    mfScaleTo = fScaleTo;
    mfTransFrom = fTransFrom;
    mfTransTo = fTransTo;
    mCenterX = nCenterX;
    mCenterY = nCenterY;
    mbDirection = bDirectionIn;
    
    setDuration(nDuration);
    setFillAfter(bFillAfter);
    setFillBefore(bFillBefore);
    
    // Fixed ease-out with factor 3, so change is fastest at the start.
    setInterpolator(new MyInterpolator(3f));
  }

	/**
	 * Compute transformation for current zoom level
	 * @param interpolatedTime What time in the current animation is being processed by this transformation
	 * @param transformation The transformation to compute
	 * @return void
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
	 // For zoom out, progress is reversed so values run from the To values back to the From
	 // values. Easing is applied before the reversal, so motion is still fastest at the start.
	 if(!mbDirection) {
	   interpolatedTime = 1 - interpolatedTime;
	 }
	 
	 // The same factor on both axes keeps the aspect ratio; going from 1 to 2 at t=0.5 gives 1.5.
	 float scaleX = mfScaleFrom + (mfScaleTo - mfScaleFrom) * interpolatedTime;
	 float scaleY = mfScaleFrom + (mfScaleTo - mfScaleFrom) * interpolatedTime;
	 
	 Matrix matrix = transformation.getMatrix();
	 // setScale overwrites the matrix, discarding any earlier transform held in this
	 // Transformation.
	 matrix.setScale(scaleX, scaleY, mCenterX, mCenterY);
	 transformation.setAlpha(mfTransFrom + (mfTransTo - mfTransFrom) * interpolatedTime);
	}
}
