package evtaza.flash.light.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.IHardwareService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseLedTest {

	@Test
	public void probeFindsTheSonyEricssonLedAfterTheOthersAndLeavesItOff() {
		// here no HTC, Samsung or Motorola LED answers, and the hardware service stand-in does
		IHardwareService.Stub.asInterface(null).setFlashlightEnabled(false);
		assertEquals(BaseLed.SonyEricsson, BaseLed.getDevice(RuntimeEnvironment.getApplication()));
		// A new Stub reads the same static flag, so this sees whatever state the probe left.
		assertFalse(IHardwareService.Stub.asInterface(null).getFlashlightEnabled());
	}
}
