package com.minevia.android.common.util2;

/**
 * Standard base64 with the "+/" alphabet and "=" padding, and no line breaks on encode. Invalid
 * input to decode gives null rather than an exception.
 */
public final class Base64Codec {
	private static final int BITS_16, BITS_PER_BLOCK, ALPHABET_LENGTH,
			GROUP_SIZE, ASCII_LIMIT;
	private static final char PAD_CHAR;
	private static final byte[] DECODE_TABLE;
	private static final char[] ENCODE_TABLE;
	private static final boolean WRAP_LINES;
	private static final int BYTE_BITS, NEGATIVE_BYTE_MASK;

	static {
		ASCII_LIMIT = 128;

		BITS_16 = 16;
		BITS_PER_BLOCK = 3 * 8;
		ALPHABET_LENGTH = 64;
		GROUP_SIZE = 4; // group has FOUR base64 characters.

		PAD_CHAR = '=';

		WRAP_LINES = false;

		BYTE_BITS = 8;
		NEGATIVE_BYTE_MASK = -128;

		int i, j;
		// Entries stay -1 for every char outside the alphabet. isBase64Char relies on that, and on
		// c < 128 to keep the index in range.
		DECODE_TABLE = new byte[ASCII_LIMIT];
		ENCODE_TABLE = new char[ALPHABET_LENGTH];

		for (i = 0; i < ASCII_LIMIT; ++i) {
			DECODE_TABLE[i] = -1;
		}
		for (i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		// ENCODE_TABLE generation
		// 0->A, ..., 25->Z
		for (i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		// 26-> a, ..., 51->z
		for (i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (char) ('a' + j);
		}
		// 52->0, ..., 61->9
		for (i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (char) ('0' + j);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	// non-data characters should be ignored as whitespaces.
	private static boolean isWhitespace(char c) {
		return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
	}

	private static boolean isPadChar(char c) {
		return c == PAD_CHAR;
	}

	/**
	 * The range check must come first, since DECODE_TABLE has only 128 entries.
	 */
	private static boolean isBase64Char(char c) {
		return (c < ASCII_LIMIT && DECODE_TABLE[c] != -1);
	}

	/**
	 * Null gives null and empty gives "". Output length is always a multiple of 4.
	 */
	public static String encode(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		int numberOfBits = bytes.length * 8;
		if (numberOfBits == 0) {
			return "";
		}

		// remainingBits can only be 0, 8 or 16, since the bit count is a multiple of 8. For
		// example, 5 bytes are 40 bits: one full block with 16 bits left, so capacity is (1 + 1) *
		// 4 = 8 chars.
		int remainingBits = numberOfBits % BITS_PER_BLOCK;
		int blockCount = numberOfBits / BITS_PER_BLOCK;

		// size of string for encoded + padding.
		int capacity = (remainingBits != 0 ? blockCount + 1 : blockCount)
				* GROUP_SIZE;

		char[] result = new char[capacity];

		int outIndex = 0;
		int idx = 0; // index for byte[] bytes;

		for (int i = 0; i < blockCount; i++) {
			byte b0, b1, b2;
			// get 3bytes to process for each iteration.
			b0 = bytes[idx++];
			b1 = bytes[idx++];
			b2 = bytes[idx++];

			// this is the bits which will get 4 bits information from b1
			byte l1;

			byte l0 = (byte) (b0 & 0x03); // last 2 bits in b0
			byte l2 = (byte) (b1 & 0x0F); // last 4 bits in b1
			// >> on a negative byte sign-extends, so the XOR clears the copied sign bits. For
			// example, with b2 = 0xC3, b2 >> 6 is -1 and ^ 0xFC leaves 0x03, its top two bits.
			byte l3 = ((b2 & 0x80) == 0) ? (byte) (b2 >> 6)
					: (byte) ((b2 >> 6) ^ 0xFC); // first 2 bits in b2

			// get first 6 bits of b0; the last 2 bits are shifted out.
			byte c0 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2)
					: (byte) ((b0 >> 2) ^ 0xC0);
			byte c2 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 4)
					: (byte) ((b1 >> 4) ^ 0xF0);

			l1 = (byte) ((c2) | ((l0 << 4) & 0x30));
			l2 = (byte) ((l3) | ((l2 << 2) & 0x3C));

			// encoded the 3byte information into 4 characters

			result[outIndex++] = ENCODE_TABLE[c0]; // first 6 bits of b0
			result[outIndex++] = ENCODE_TABLE[l1]; // first 2 bits are from
													// b0, last 4 bits are from
													// b1.
			result[outIndex++] = ENCODE_TABLE[l2];
			result[outIndex++] = ENCODE_TABLE[b2 & 0x3F]; // last 6 bits of b2
		}

		// if there is not any remainder regarding 3 bytes, no padding needed.
		if (remainingBits == BYTE_BITS) { // one byte remainder, two padding
			byte b0 = bytes[idx++];

			byte l0 = (byte) (b0 & 0x03);
			byte c0 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2)
					: (byte) ((b0 >> 2) ^ 0xC0);

			result[outIndex++] = ENCODE_TABLE[c0];
			// The 2 leftover bits of b0 become the high bits of a 6-bit index in the range 0..48.
			result[outIndex++] = ENCODE_TABLE[l0 << 4];
			result[outIndex++] = PAD_CHAR; // padding for 2 chars.
			result[outIndex++] = PAD_CHAR;
		} else if (remainingBits == 2 * BYTE_BITS) { // two bytes remainder,
														// one padding
			byte b0 = bytes[idx++];
			byte b1 = bytes[idx++];

			byte l0 = (byte) (b0 & 0x03);
			byte l1 = (byte) (b1 & 0x0F); // last 4 bits in b1
			byte l2;

			byte c0 = ((b0 & 0x80) == 0) ? (byte) (b0 >> 2)
					: (byte) ((b0 >> 2) ^ 0xC0);
			byte c1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 4)
					: (byte) ((b1 >> 4) ^ 0xF0);

			// The low 4 bits of b1 fill the top of the third char, and its lowest 2 bits stay
			// zero.
			l2 = (byte) (l1 << 2);
			l1 = (byte) ((c1) | ((l0 << 4) & 0x30));

			result[outIndex++] = ENCODE_TABLE[c0];
			result[outIndex++] = ENCODE_TABLE[l1];
			result[outIndex++] = ENCODE_TABLE[l2];
			result[outIndex++] = PAD_CHAR;
		}

		return new String(result);
	}

	/**
	 * Space, CR, LF and tab are skipped anywhere. Any other non-alphabet char, a length not
	 * divisible by 4, or padding outside the last group gives null. Empty or whitespace-only input
	 * gives an empty array.
	 */
	public static byte[] decode(String base64) {
		if (base64 == null) {
			return null;
		}

		// toCharArray returns a new array, so stripping in place leaves the caller's string
		// untouched.
		char[] data = base64.toCharArray();
		int len = stripWhitespace(data);

		if (len % GROUP_SIZE != 0) {
			return null;
		}

		int numberOfGroups = len / GROUP_SIZE;
		if (numberOfGroups == 0) {
			return new byte[0];
		}

		// this is the number of 3 bytes we can get from base64.
		byte[] decodedBytes = new byte[(numberOfGroups) * 3];

		int idx = 0, outIndex = 0;
		// This covers every group but the last. An '=' here fails isBase64Char and gives null.
		for (int i = 0; i < numberOfGroups - 1; ++i) {

			byte b0, b1, b2, b3;

			char c0 = data[idx++];
			char c1 = data[idx++];
			char c2 = data[idx++];
			char c3 = data[idx++];

			// check all characters are base64 characters.
			if (!isBase64Char(c0) || !isBase64Char(c1) || !isBase64Char(c2)
					|| !isBase64Char(c3)) {
				return null;
			}

			b0 = DECODE_TABLE[c0];
			b1 = DECODE_TABLE[c1];
			b2 = DECODE_TABLE[c2];
			b3 = DECODE_TABLE[c3];

			// here are 4 characters to retrieve 3bytes.
			decodedBytes[outIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
			decodedBytes[outIndex++] = (byte) ((b1 & 0x0F) << 4
					| ((b2 >> 2) & 0x0F));
			decodedBytes[outIndex++] = (byte) (b2 << 6 | b3);
		}

		// this round is to process last four chars.
		{
			// first two character
			char c0 = data[idx++];
			char c1 = data[idx++];

			if (isBase64Char(c0) && isBase64Char(c1)) {
				;
			} else {
				return null;
			}

			// first 12 bits in the last group.
			byte b0 = DECODE_TABLE[c0];
			byte b1 = DECODE_TABLE[c1];

			char c2 = data[idx++];
			char c3 = data[idx++];
			byte b2, b3;

			if (isBase64Char(c2) && isBase64Char(c3)) {
				b2 = DECODE_TABLE[c2];
				b3 = DECODE_TABLE[c3];
				// common block.
				decodedBytes[outIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
				decodedBytes[outIndex++] = (byte) ((b1 & 0x0F) << 4
						| ((b2 >> 2) & 0x0F));
				decodedBytes[outIndex++] = (byte) (b2 << 6 | b3);
			} else if (isPadChar(c2) && isPadChar(c3)) { // one byte in this
															// group

				if ((b1 & 0x0F) != 0) {
					return null;
				}
				// throw away pad characters.
				byte[] correctDecodedBytes = new byte[(numberOfGroups - 1) * 3
						+ 1];
				System.arraycopy(decodedBytes, 0, correctDecodedBytes, 0,
						(numberOfGroups - 1) * 3);

				// outIndex equals (numberOfGroups - 1) * 3 here, right after the copied bytes.
				correctDecodedBytes[outIndex++] = (byte) ((b0 << 2) | (b1 >> 4));

				return correctDecodedBytes;

			} else if (isBase64Char(c2) && isPadChar(c3)) { // two bytes in this
															// group

				b2 = DECODE_TABLE[c2];
				// The same check applies to the 2 unused bits of the third char.
				if ((b2 & 0x03) != 0) {
					return null;
				}
				byte[] correctDecodedBytes = new byte[(numberOfGroups - 1) * 3
						+ 2];

				System.arraycopy(decodedBytes, 0, correctDecodedBytes, 0,
						(numberOfGroups - 1) * 3);

				correctDecodedBytes[outIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
				correctDecodedBytes[outIndex++] = (byte) ((b1 & 0x0F) << 4
						| ((b2 >> 2) & 0x0F));

				return correctDecodedBytes;

			} else {
				// An "=" followed by a data char, or any other mix, is malformed.
				return null;
			}
		}
		return decodedBytes;
	}

	/**
	 * Moves the non-whitespace chars to the front and returns their count. Chars past that count
	 * keep their old values.
	 */
	private static int stripWhitespace(char[] chars) {
		int insertAt = 0;

		if (chars != null) {
			for (char c : chars) {
				if (!isWhitespace(c)) {
					chars[insertAt++] = c;
				}
			}
		}
		return insertAt;
	}
}
