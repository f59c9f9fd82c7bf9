/*
 * Drives the flashlight by writing a brightness string into a fixed sysfs file and reads the same
 * file back to report state. Availability needs the file to exist and be both readable and
 * writable. I/O failures are printed and otherwise ignored, so turnOn and turnOff never throw for
 * them.
 */
package evtaza.flash.light.hardware;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * HTC flashlight driven through its sysfs brightness file.
 */
public class HTCLed extends BaseLed {

	private static final String TAG = "HTCLed";

	private static final String LED_OFF = "0";
	private static final String LED_ON = "126";

	public HTCLed() {
		super();
	}

	@Override
	public boolean isAvailable() {
		File f = new File("/sys/devices/platform/flashlight.0/leds/flashlight/brightness");
		return f.exists() && f.canRead() && f.canWrite();
	}

	@Override
	public void turnOff() {
		writeFile(LED_OFF);
	}

	@Override
	public void turnOn() {
		writeFile(LED_ON);
	}

	private void writeFile(String cmd) {
		try {
			FileWriter fstream = new FileWriter("/sys/devices/platform/flashlight.0/leds/flashlight/brightness");
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(cmd);
			// Closing the buffered writer flushes the value to the sysfs file; without it nothing
			// may reach the driver.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String readFile() {
		String cmd = "";
		try {
			FileReader fstream = new FileReader("/sys/devices/platform/flashlight.0/leds/flashlight/brightness");
			BufferedReader in = new BufferedReader(fstream);
			cmd = in.readLine();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			// An empty result makes isTurnOn report off rather than propagate the read failure.
			cmd = "";
		}
		return cmd;
	}

	@Override
	public void release() {
		turnOff();
	}

	@Override
	public boolean isTurnOn() {
		// Only the exact on value counts as lit, so "0" or any other brightness reads as off.
		return  (readFile().equalsIgnoreCase(LED_ON));
		
	}
}
