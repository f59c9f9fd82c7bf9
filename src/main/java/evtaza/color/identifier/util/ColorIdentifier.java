/*
 * Pairs a color's name with its integer color value in two public mutable fields.
 */
package evtaza.color.identifier.util;

public class ColorIdentifier {
	
	public String colorName;
	public int colorValue;
	
	public ColorIdentifier(String colorName, int colorValue) {
		this.colorName = colorName;
		this.colorValue = colorValue;
	}
	
}
