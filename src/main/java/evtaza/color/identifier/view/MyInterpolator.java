/*
 * Eases out by mapping input t to 1 - (1 - t)^(2 × factor), so progress starts fast and slows near
 * the end.
 */
package evtaza.color.identifier.view;

import android.view.animation.Interpolator;

class MyInterpolator implements Interpolator {
	
	private float mFactor = 1f;
	
	public MyInterpolator(float factor) {
		super();		
		mFactor = factor;
	}
	
	
	@Override
	public float getInterpolation(float fInput) {
		return (float) (1 - Math.pow((1 - fInput), 2 * mFactor));
	}
	
}
