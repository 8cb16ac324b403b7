/*
 * Encodes a byte array as standard padded Base64 text using the 64-character alphabet table. Each
 * group of three input bytes becomes four characters, and a leftover tail of one or two bytes adds
 * two or one '=' padding characters.
 */
package beldatro.android.utils;

import java.io.UnsupportedEncodingException;

public class Base64Encoder {

	private static final byte[] ENCODE = {
	(byte) 'A', (byte) 'B', (byte) 'C',(byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
	(byte) 'I', (byte) 'J', (byte) 'K',(byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
	(byte) 'Q', (byte) 'R', (byte) 'S',(byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
	(byte) 'Y', (byte) 'Z', (byte) 'a',(byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
	(byte) 'g', (byte) 'h', (byte) 'i',(byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
	(byte) 'o', (byte) 'p', (byte) 'q',(byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
	(byte) 'w', (byte) 'x', (byte) 'y',(byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3',
	(byte) '4', (byte) '5', (byte) '6',(byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/' };
	 public static String toEncode(byte[] inStrByte) {


		// A null array throws here; an empty one skips the loop and both tail branches and yields
		// an empty string.
		int byteLength = inStrByte.length;
		int index = 0, encodeIndex = 0;
		// Output length is four characters per full group plus four for a partial group, so 5
		// bytes give one group (4) plus 4, for 8 characters.
		int tempLength = (byteLength / 3) * 4;
		int taillength = byteLength % 3;
		if(taillength>0){
			tempLength+=4;
		}
		
		byte[] outByte = new byte[tempLength];

		int intergerTemp;
		while (index + 3 <= byteLength) {
			// Packs three bytes, each masked to 0-255 to undo sign extension, into a 24-bit value
			// that is cut into four 6-bit indexes.
			intergerTemp = ((((int) inStrByte[index]) & 0xFF) << 16)
					| ((((int) inStrByte[index + 1]) & 0xFF) << 8)
					| ((((int) inStrByte[index + 2]) & 0xFF));
			outByte[encodeIndex] = ENCODE[(intergerTemp >> 18) & 0x3F];
			outByte[encodeIndex + 1] = ENCODE[(intergerTemp >> 12) & 0x3F];
			outByte[encodeIndex + 2] = ENCODE[(intergerTemp >> 6) & 0x3F];
			outByte[encodeIndex + 3] = ENCODE[(intergerTemp)& 0x3F];
			index += 3;
			encodeIndex += 4;
		}

		// index + 3 > arrLength일때...
		if (taillength == 1) {
			// 1 의 byte가 남아있는경우.. 두개가 없어야 한다.
			intergerTemp = ((((int) inStrByte[index]) & 0xFF) << 4);
			// One leftover byte is shifted left by 4 to fill 12 bits: 0xFF becomes 4080, giving
			// indexes 63 and 48, so the output is '/w=='.
			outByte[encodeIndex++] = ENCODE[(intergerTemp >> 6) & 0x3F];
			outByte[encodeIndex++] = ENCODE[(intergerTemp) & 0x3F];
			outByte[encodeIndex++] = '=';
			outByte[encodeIndex++] = '=';
		} else if (taillength == 2) {
			// Two leftover bytes are shifted into 18 bits, which yield three characters followed
			// by one '='.
			intergerTemp = ((((int) inStrByte[index]) & 0xFF) << 10)
					| ((((int) inStrByte[index+1]) & 0xFF) << 2);

			outByte[encodeIndex++] = ENCODE[(intergerTemp >> 12) & 0x3F];
			outByte[encodeIndex++] = ENCODE[(intergerTemp >> 6) & 0x3F];
			outByte[encodeIndex++] = ENCODE[(intergerTemp) & 0x3F];
			outByte[encodeIndex++] = '=';
		}

		
		String returnStrung = null;
			try {
				returnStrung = new String(outByte,"US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		return returnStrung;
	}
}
