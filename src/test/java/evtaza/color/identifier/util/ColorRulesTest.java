/*
 * Checks the colour helpers: each palette maps its own entries back to themselves, nearby colours
 * get the nearest name, the hex format, YUV frame decoding with its argument checks, and the
 * bounds of Utils.getRandomNumber.
 */
package evtaza.color.identifier.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.HashSet;
import java.util.Set;
import java.util.function.IntUnaryOperator;

import org.junit.Test;

public class ColorRulesTest {

	@Test
	public void eachPaletteNamesItsOwnColoursByTheirFirstEntry() {
		checkOwnColours(ColorUtil.SIMPLE_COLOR_LIST, ColorUtil::getClosestSimpleColor);
		checkOwnColours(ColorUtil.EXOTIC_COLOR_LIST, ColorUtil::getClosestExoticColor);
		checkOwnColours(ColorUtil.RAL_COLOR_LIST, ColorUtil::getClosestRalColor);
		// "Traffic Yellow" and "Ochre Yellow" share a value
		assertEquals("Traffic Yellow", ColorUtil.RAL_COLOR_LIST[ColorUtil.getClosestRalColor(-339455)].colorName);
	}

	/**
	 * For each entry, finds the first index holding the same colour value and expects the
	 * closest-colour lookup to return that index, so duplicate values must resolve to their
	 * earliest entry. The inner loop always stops, at the latest when expected reaches i. The
	 * entry's name serves as the failure message.
	 */
	private static void checkOwnColours(ColorIdentifier[] palette, IntUnaryOperator closest) {
		for (int i = 0; i < palette.length; i++) {
			int expected = 0;
			while (palette[expected].colorValue != palette[i].colorValue) {
				expected++;
			}
			assertEquals(palette[i].colorName, expected, closest.applyAsInt(palette[i].colorValue));
		}
	}

	@Test
	public void aColourBetweenEntriesIsNamedByTheNearest() {
		assertEquals("White", ColorUtil.SIMPLE_COLOR_LIST[ColorUtil.getClosestSimpleColor(Color.rgb(250, 250, 250))].colorName);
		assertEquals("Black", ColorUtil.SIMPLE_COLOR_LIST[ColorUtil.getClosestSimpleColor(Color.rgb(5, 5, 5))].colorName);
		assertEquals("Navy Blue", ColorUtil.EXOTIC_COLOR_LIST[ColorUtil.getClosestExoticColor(Color.rgb(2, 1, 130))].colorName);
		int signalYellow = ColorUtil.RAL_COLOR_LIST[3].colorValue;
		// XOR with 0x010101 flips the lowest bit of red, green and blue, moving each channel by
		// exactly one. The result is a close neighbour of entry 3 but not equal to it.
		assertEquals("Signal Yellow", ColorUtil.RAL_COLOR_LIST[ColorUtil.getClosestRalColor(signalYellow ^ 0x010101)].colorName);
	}

	@Test
	public void hexValueIsSixLowerCaseDigitsWithoutAlpha() {
		// rgb(10, 255, 0) is 0xff0aff00; the alpha byte is dropped and the digits are lower case,
		// giving #0aff00. The second value's alpha of 0x80 is dropped the same way.
		assertEquals("#0aff00", ColorUtil.getHexadecimalValueFromColor(Color.rgb(10, 255, 0)));
		assertEquals("#0a0b0c", ColorUtil.getHexadecimalValueFromColor(0x800a0b0c));
	}

	@Test
	public void decodeYuvConvertsASmallFrame() {
		// 2x2 luma, then one chroma pair shared by all four pixels
		byte[] frame = { 100, 100, (byte) 0xff, 0, (byte) 192, (byte) 128 };
		// A 2 by 2 frame needs 4 output pixels and 4 luma plus 2 chroma bytes, 6 in all.
		int[] out = new int[4];
		ColorUtil.decodeYUV(out, frame, 2, 2);
		assertArrayEquals(new int[] { 0xffd55a64, 0xffd55a64, 0xfffff5ff, 0xff710000 }, out);
	}

	@Test
	public void decodeYuvRejectsMissingOrShortBuffers() {
		byte[] frame = new byte[6];
		assertThrows(NullPointerException.class, () -> ColorUtil.decodeYUV(null, frame, 2, 2));
		// An output array shorter than width times height, 3 against 4, is refused, as is a frame
		// shorter than the 6 bytes that 2 by 2 needs.
		assertThrows(IllegalArgumentException.class, () -> ColorUtil.decodeYUV(new int[3], frame, 2, 2));
		assertThrows(NullPointerException.class, () -> ColorUtil.decodeYUV(new int[4], null, 2, 2));
		assertThrows(IllegalArgumentException.class, () -> ColorUtil.decodeYUV(new int[4], new byte[3], 2, 2));
	}

	@Test
	public void randomNumberStaysInItsRangeAndRejectsBadRanges() {
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 300; i++) {
			int n = Utils.getRandomNumber(5, 8);
			assertTrue(n >= 5 && n < 8);
			seen.add(n);
		}
		// Three distinct values means 5, 6 and 7 each came up in 300 draws: the lower bound is
		// inclusive and the upper exclusive.
		assertEquals(3, seen.size());
		// Equal bounds return that bound, but (0, 0) gives -1, as do reversed bounds and a
		// negative minimum.
		assertEquals(4, Utils.getRandomNumber(4, 4));
		assertEquals(-1, Utils.getRandomNumber(3, 1));
		assertEquals(-1, Utils.getRandomNumber(0, 0));
		assertEquals(-1, Utils.getRandomNumber(-1, 3));
	}
}
