package com.tnkfactory.ad;

/**
 * Text colours of the ad tags, indexed by the getTagStyle codes: 0 Free, 1 Paid, 2 Web, 3 Confirm.
 */
public class TagColors {

	private static final int[] COLORS = {
		0xff2e9e3e,	// Free
		0xffe0542a,	// Paid
		0xff2a7bd0,	// Web
		0xff7c7c7c	// Confirm
	};

	public static int getColor( int index) {
		return COLORS[index];
	}
}
