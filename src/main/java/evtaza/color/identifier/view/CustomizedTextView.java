package evtaza.color.identifier.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * onDraw never calls super, so only mStrText is drawn. setText(String) here is an overload and
 * does not change the TextView's own text.
 */
public class CustomizedTextView extends TextView {

	private Context mContext;
  private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Typeface mFace;
  private String mStrText;
  private int mnColor;
  private float mfSize;
  private int mnYOffset;
  private boolean mbMove;
  private int mnWidth;

  public CustomizedTextView(Context context) {
  	super(context);
  	mContext = context;
  	mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/arial_rounded_bold.ttf");  	
  	mStrText = "#ff000000";
  	mfSize = 30.0f;
  	mnColor = Color.WHITE;
  	mPaint.setTextSize(mfSize);
  	
  	// The width is read once here, so centering keeps using the width at construction time.
  	// Requires an Activity context.
  	mnWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
  }
  
  public CustomizedTextView(Context context, AttributeSet attrs) {
  	super(context, attrs);
  	
  	mContext = context;
  	mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/arial_rounded_bold.ttf");  	  	
  	mStrText = "#ff000000";
  	mfSize = 30.0f;
  	mnColor = Color.WHITE;
  	mPaint.setTextSize(mfSize);
  	
  	mnWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
  }    
  
  public CustomizedTextView(Context context, AttributeSet attrs, int defStyle) {
  	super(context, attrs, defStyle);
  	
  	mContext = context;
  	mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/arial_rounded_bold.ttf");  	  	
  	mStrText = "#ff000000";
  	mfSize = 30.0f;
  	mnColor = Color.WHITE;
  	mPaint.setTextSize(mfSize);
  	
  	mnWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
  }  
  
  @Override
  protected void onDraw(Canvas canvas) {

  	mPaint.setTypeface(mFace);  	
    mPaint.setColor(Color.BLACK);
    // Size is reapplied on every draw because setSize only stores it.
    mPaint.setTextSize(mfSize);
    mPaint.setTextAlign(Paint.Align.LEFT);
    
    Rect r = new Rect();
    mPaint.getTextBounds(mStrText, 0, mStrText.length(), r);    
    
    Log.d("Trace", mnWidth + "-");
    Log.d("Trace", r.exactCenterX() + "-");
    Log.d("Trace", (mnWidth - mStrText.length())+ "");
    
    int nX = 0;
    if (mbMove) {
    	// Centers by measured bounds; a width of 480 and text 200 px wide give x = 140. Otherwise
    	// the text starts at the left edge.
    	nX = (mnWidth - r.width()) / 2;
  	}

    // Draw a dark shadow first, then the colored text slightly below it
    canvas.drawText(mStrText, nX, mnYOffset, mPaint);
    
    mPaint.setColor(mnColor);
    canvas.drawText(mStrText, nX, mnYOffset + 2, mPaint);
  }
  
  /**
   * Set text size.
   * @param fSize Text size 
   * @return void
   */
  public void setSize(float fSize) {
  	// Takes effect on the next draw.
  	mfSize = fSize; 
  }
  
  /**
   * Set text.
   * @param szText Text to set
   * @return void
   */
	public void setText(String szText) {
		mStrText = szText;
	}
	
	/**
	 * Set text color.
	 * @param nColor Text color
	 * @return void
	 */
	public void setColor(int nColor) {
		mnColor = nColor;
	}
	
	/**
	 * Set whether or not the text move to the center of the screen.
	 * @param bMove Alignment. True to move text to the center
	 * @return void
	 */
	public void setMove(boolean bMove) {
		mbMove = bMove;
	}

	/**
	 * Set y offset.
	 * @param nY y offset
	 * @return void
	 */
	public void setYOffset(int nY) {
		mnYOffset = nY;
	}
}
