/*
 * Defines the flashlight contract shared by the vendor drivers: report availability and state,
 * switch on and off, and release. getDevice probes the HTC, Samsung, Motorola and Sony Ericsson
 * drivers in that fixed order and returns the code of the first that answers.
 */
package evtaza.flash.light.hardware;

import android.content.Context;

public abstract class BaseLed {

	public static final int HTC = 1;
	public static final int Samsung = 2;
	public static final int Motorola = 3;
	public static final int SonyEricsson = 4;

	public abstract boolean isTurnOn();

	public abstract boolean isAvailable();

	public abstract void turnOff();

	public abstract void turnOn();
	
	public abstract void release();
	
		static BaseLed baseLed;
	static BaseLed checkLed;

	/**
	 * Probes the known LED drivers and returns the code of the first one
	 * available, or 0 when none is.
	 */
	public static final int getDevice(Context ctx) {
		int type = Motorola;

		// Probing stops at the first success, so a device matching two drivers reports the earlier
		// one. checkLed keeps the instance that answered and is set to null when none did.
		checkLed = new HTCLed();
		if (checkLed.isAvailable()) {
			type = HTC;
		} else {
			checkLed = new SamsungLed();
			if (checkLed.isAvailable()) {
				type = Samsung;
			} else {
				checkLed = new MotorolaLed(ctx);
				if (checkLed.isAvailable()) {
					type = Motorola;

				} else {
					checkLed = new SonyEricssonLed();
					if (checkLed.isAvailable()) {
						type = SonyEricsson;
					} else {
						checkLed = null;
						type = 0;
					}
				}
			}
		}
		
		return type;
	}

}
