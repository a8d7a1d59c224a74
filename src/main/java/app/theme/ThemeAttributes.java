/*
 * Holds one shared int array whose entries keep their listed order, so each id's position stays
 * fixed.
 */
package app.theme;

/**
 * Attribute resource ids of a styleable.
 */
public abstract class ThemeAttributes
{
	public static final int[] attributeIds =
	{
		16843071,
		16843072,
		2130968748,
		2130968749,
		2130968750,
		2130968752,
		2130968753,
		2130968754,
		2130968923,
		2130968924,
		2130968926,
		2130968927,
		2130968929,
	};
}
