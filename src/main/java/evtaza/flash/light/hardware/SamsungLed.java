package evtaza.flash.light.hardware;

/**
 * Always reports itself unavailable and off, and its on and off calls do nothing, so getDevice
 * always moves past it.
 */
public class SamsungLed extends BaseLed{
	private static final String TAG = "SamsungLed";


	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void turnOff() {
		
	}

	@Override
	public void turnOn() {
		
	}

	@Override
	public void release() {
		turnOff();
	}

	@Override
	public boolean isTurnOn() {
		return false;
	}
}
