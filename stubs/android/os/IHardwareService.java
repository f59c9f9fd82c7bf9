/*
 * Stand-in for the device's hidden hardware service (a device: plain stand-in), which
 * SonyEricssonLed reaches by reflection. Stub.asInterface gives a light whose on/off state is
 * kept in memory.
 */
package android.os;

public interface IHardwareService {
	void setFlashlightEnabled(boolean on);

	boolean getFlashlightEnabled();

	class Stub implements IHardwareService {
		private static boolean sFlashlightEnabled = false;

		public static IHardwareService asInterface(IBinder binder) {
			return new Stub();
		}

		public void setFlashlightEnabled(boolean on) {
			sFlashlightEnabled = on;
		}

		public boolean getFlashlightEnabled() {
			return sFlashlightEnabled;
		}
	}
}
