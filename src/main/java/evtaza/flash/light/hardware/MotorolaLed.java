/*
 * Reaches the flashlight through the Vibrator system service by reading its private mService field
 * and calling setFlashlightEnabled and getFlashlightEnabled on it by reflection. isAvailable
 * resolves and caches those methods and the service object on first use and checks them with a
 * set-and-get round trip. turnOn, turnOff and isTurnOn all rely on that cached state, and release
 * clears it so a later call probes again.
 */
package evtaza.flash.light.hardware;

import android.content.Context;
import android.os.Vibrator;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MotorolaLed extends BaseLed {

	private static final String TAG = "MotorolaLed";

	private Object iHardwareService = null;
	private Method getFlashlightEnabled = null;
	private Method setFlashlightEnabled = null;
	private Context mContext;

	/**
	 * Constructor of the flashlight for Motorola devices
	 * 
	 * @param ctx
	 */
	public MotorolaLed(Context ctx) {
		super();
		mContext = ctx;
	}

	/**
	 * Is the hardware led available in the device, reached through the
	 * vibrator service?
	 * 
	 * @return true|false Return true for success or false for fail.
	 */

	@Override
	public boolean isAvailable() {

		boolean blnSuccess = false;
		try {
			// A cached service means an earlier probe succeeded, so the costly lookup is skipped
			// on repeat calls from turnOn and turnOff.
			if (this.iHardwareService != null) {
				blnSuccess = true;
			} else {
				Vibrator systemVibrator = (Vibrator) this.mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				Field serviceField = Class.forName(systemVibrator.getClass().getName())
						.getDeclaredField("mService");
				serviceField.setAccessible(true);
				Object vibratorService = serviceField.get(systemVibrator);

				this.setFlashlightEnabled = vibratorService.getClass().getMethod(
						"setFlashlightEnabled", new Class[] { Boolean.TYPE });
				this.getFlashlightEnabled = vibratorService.getClass().getMethod(
						"getFlashlightEnabled", new Class[] {});
				// The service is cached before the test because isTurnOn returns false while it is
				// null.
				this.iHardwareService = vibratorService;
				// test set and get
				boolean isTurnOn = this.isTurnOn();
				// If the light already reads on, get is proven to work. Otherwise the light is
				// switched on, read back and switched off again, so a successful probe leaves it
				// off.
				if (isTurnOn) {
					blnSuccess = true;
				} else {
					setFlashlightEnabled.invoke(this.iHardwareService,
							new Object[] { Boolean.TRUE });
					isTurnOn = this.isTurnOn();
					if (isTurnOn) {
						setFlashlightEnabled.invoke(this.iHardwareService,
								new Object[] { Boolean.FALSE });
						blnSuccess = true;
					} else {
						// Clearing the reference marks the driver unusable and makes the next
						// isAvailable call repeat the whole probe.
						this.iHardwareService = null;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing field, missing method or access refusal, lands here
			// and resets the cache.
			blnSuccess = false;
			this.iHardwareService = null;
			e.printStackTrace();
		}
		return blnSuccess;
	}

	/**
	 * Turn Off the hardware
	 */
	@Override
	public void turnOff() {
		try {
			// isAvailable runs first, so on an unprobed instance this can briefly switch the light
			// on during the test.
			if (isAvailable() && this.iHardwareService != null) {
				setFlashlightEnabled.invoke(this.iHardwareService,
						new Object[] { Boolean.FALSE });
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turn On the hardware
	 */
	@Override
	public void turnOn() {
		try {
			if (isAvailable()) {
				setFlashlightEnabled.invoke(this.iHardwareService,
						new Object[] { Boolean.TRUE });
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isTurnOn() {
		boolean blnSuccess = false;
		try {
			if (this.iHardwareService == null) {
				blnSuccess = false;
			} else {
				// The reflective result is unboxed; if invoke throws, the method returns false.
				blnSuccess = (Boolean) getFlashlightEnabled.invoke(
						this.iHardwareService, new Object[] {});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return blnSuccess;
	}

	@Override
	public void release() {
		turnOff();
		// Clearing the methods and service lets the same instance be reused, since isAvailable
		// will resolve them again.
		getFlashlightEnabled = null;
		setFlashlightEnabled = null;
		iHardwareService = null;

	}
}
