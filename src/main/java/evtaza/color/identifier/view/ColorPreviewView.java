/*
 * Paints a color preview strip. onDraw first fills a band across the full display width with the
 * mask color, then draws a rounded swatch filled with the current color on top of it. All three
 * constructors read the same size, margin and mask resources and start the swatch white. setColor
 * only stores the new value, and onDraw picks it up on its next pass.
 */
package evtaza.color.identifier.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.AttributeSet;
import android.view.View;

import evtaza.color.identifier.R;

public class ColorPreviewView extends View {
	
	private final int mnSize;
	private final int mnMargin;
	private Rect mRect;
	private int mnColor;
	private int mnMaskColor;
	private Context mContext;
	private GradientDrawable mDrawable;

	public ColorPreviewView(Context context) {
      super(context);
      mContext = context;
      
      Resources resources = getResources();
      mnSize = resources.getInteger(R.integer.color_preview_size);      
      mnMargin = resources.getInteger(R.integer.color_preview_margin);
    	// The swatch is a square of side mnSize, set in 8 margins from the left and one margin
    	// from the top. With margin 10 and size 60 it spans (80,10) to (140,70).
    	mRect = new Rect(mnMargin * 8, mnMargin, mnMargin * 8 + mnSize, mnMargin + mnSize);
      mnColor = Color.WHITE;
      mnMaskColor = resources.getColor(R.color.mask);
      
      // One drawable is built here and reused by every onDraw, which resets its bounds, color and
      // corners each time.
      mDrawable = new GradientDrawable(Orientation.TL_BR, new int[]{mnColor});
  }
	
  public ColorPreviewView(Context context, AttributeSet attrs) {
      super(context, attrs);
      mContext = context;
      Resources resources = getResources();
      mnSize = resources.getInteger(R.integer.color_preview_size);
      mnMargin = resources.getInteger(R.integer.color_preview_margin);
      mRect = new Rect(mnMargin * 8, mnMargin, mnMargin * 8 + mnSize, mnMargin + mnSize);
  		mnColor = Color.WHITE;
  		mnMaskColor = resources.getColor(R.color.mask);  
  		
  		mDrawable = new GradientDrawable(Orientation.TL_BR, new int[]{mnColor});
  }  
  
  public ColorPreviewView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    mContext = context;
      Resources resources = getResources();
      mnSize = resources.getInteger(R.integer.color_preview_size);
      mnMargin = resources.getInteger(R.integer.color_preview_margin);
      mRect = new Rect(mnMargin * 8, mnMargin, mnMargin * 8 + mnSize, mnMargin + mnSize);
  		mnColor = Color.WHITE;
  		mnMaskColor = resources.getColor(R.color.mask);  
  		
  		mDrawable = new GradientDrawable(Orientation.TL_BR, new int[]{mnColor});
	}  

  @Override
  protected void onDraw(Canvas canvas) {   
    Paint paint = new Paint();
    paint.setColor(mnMaskColor);
    // The band is two margins plus the swatch size tall, so the swatch keeps one margin above and
    // below it. The cast requires an Activity context.
    Rect rect = new Rect(0, 0, ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(), mnMargin * 2 + mnSize);
    canvas.drawRect(rect, paint);
    
    mDrawable.setBounds(mRect);
    float fRadius = 8f;
    mDrawable.setColor(mnColor);
    mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    // Eight values give the x and y radii of the four corners, rounding each corner by 8 pixels.
    mDrawable.setCornerRadii(new float[]{fRadius, fRadius, fRadius, fRadius, fRadius, fRadius, fRadius, fRadius});
    mDrawable.draw(canvas);
  }
  
  /**
   * Set color.
   * @param nColor New color
   * @return void
   */
  public void setColor(int nColor) {
  	mnColor = nColor;
  }
}
