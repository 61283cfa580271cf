package id.co.raltatec.android.common;

import java.util.Arrays;

/**
 * C-style helpers.
 */
public class stdc {

	private stdc() {
	}

	/**
	 * Fills the first aLength bytes of aBuf with the byte value of aValue.
	 */
	public static void memset(byte[] aBuf, int aValue, int aLength) {
		Arrays.fill(aBuf, 0, aLength, (byte) aValue);
	}
}
