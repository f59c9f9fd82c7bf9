/*
 * Reaches the flashlight through the "hardware" system service, whose binder is fetched from
 * android.os.ServiceManager and wrapped with IHardwareService.Stub.asInterface, all by reflection.
 * isAvailable caches the service and its setFlashlightEnabled and getFlashlightEnabled methods,
 * then verifies them with a set-and-get round trip. turnOn, turnOff and isTurnOn depend on that
 * cache, and release clears it so the next use probes again.
 */
package evtaza.flash.light.hardware;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SonyEricsson device.
 */
public class SonyEricssonLed extends BaseLed {

	private static final String TAG = "SonyEricssonLed";

	private Object iHardwareService = null;
	private Method getFlashlightEnabled = null;
	private Method setFlashlightEnabled = null;

	/**
	 * Constructor of the flashlight for Sony Ericsson devices
	 */
	public SonyEricssonLed() {
		super();
	}

	/**
	 * Is the hardware led available in the device, reached through the
	 * hardware service?
	 *
	 * @return true|false
	 *            Return true for success or false for fail.
	 */
	@Override
	public boolean isAvailable() {
		boolean blnSuccess = false;
		try {
			// A non-null service means an earlier probe succeeded, so repeat calls from turnOn and
			// turnOff skip the lookup.
			if (this.iHardwareService != null) {
				blnSuccess = true;
			} else {
				// These are hidden platform classes, reachable only by name. If either class or
				// method is absent, the exception goes to the catch and the driver reports
				// unavailable.
				Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
				Method getService = serviceManagerClass.getMethod("getService", new Class[] {
						String.class
				});
				// getService and asInterface are static, hence the null receiver.
				Object binder = getService.invoke(null, new Object[] {
						"hardware"
				});
				Class<?> hardwareServiceStub = Class.forName("android.os.IHardwareService$Stub");
				Method asInterface = hardwareServiceStub.getMethod("asInterface", new Class[] {
						IBinder.class
				});
				Object hardwareService = asInterface.invoke(null, new Object[] {
						binder
				});
				// The methods are looked up on the concrete class returned by asInterface, not on
				// the interface.
				this.setFlashlightEnabled = hardwareService.getClass().getMethod("setFlashlightEnabled", new Class[] {
						Boolean.TYPE
				});
				this.getFlashlightEnabled = hardwareService.getClass().getMethod("getFlashlightEnabled", new Class[] {});
				// The service is stored before the test because isTurnOn returns false while it is
				// null.
				this.iHardwareService = hardwareService;
				// test set and get
				boolean isTurnOn = this.isTurnOn();
				// If the light is already on, get is proven. Otherwise it is switched on, read
				// back and switched off again, so a successful probe leaves the light off.
				if (isTurnOn) {
					blnSuccess = true;
				} else {
					setFlashlightEnabled.invoke(this.iHardwareService, new Object[] {
							Boolean.TRUE
					});
					isTurnOn = this.isTurnOn();
					if (isTurnOn) {
						setFlashlightEnabled.invoke(this.iHardwareService, new Object[] {
								Boolean.FALSE
						});
						blnSuccess = true;
					} else {
						// Clearing the service marks the driver unusable, and the next isAvailable
						// call retries from scratch.
						this.iHardwareService = null;
					}
				}
			}
		} catch (Exception e) {
			// Any reflective or service failure resets the cache so no half-resolved state is
			// kept.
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
			// isAvailable runs first, so on an unprobed instance the probe may briefly light the
			// flash before it is switched off.
			if (isAvailable() && this.iHardwareService != null) {
				setFlashlightEnabled.invoke(this.iHardwareService, new Object[] {
						Boolean.FALSE
				});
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
			// When the probe fails, the call is skipped without any signal to the caller.
			if (isAvailable()) {
				setFlashlightEnabled.invoke(this.iHardwareService, new Object[] {
						Boolean.TRUE
				});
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
				// The boxed result is unboxed; if invoke throws, the method returns false.
				blnSuccess = (Boolean) getFlashlightEnabled.invoke(this.iHardwareService, new Object[] {});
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
		
		// Dropping the methods and service lets the instance be reused, because isAvailable
		// resolves them again on its next call.
		getFlashlightEnabled = null;
		setFlashlightEnabled = null;
		
		iHardwareService = null;

	}
}
