/*
 * Encrypts and decrypts bytes with a TEA block cipher on 32-bit words. Data is packed
 * little-endian into ints with its byte length appended; the key is zero-padded or cut to 16 bytes
 * and packed into four ints. The word array is then mixed in place over several rounds and
 * unpacked. Decryption runs the rounds backwards, uses the stored length to trim the padding, and
 * rejects output whose length word is out of range. Base64 helpers wrap the byte methods for
 * strings.
 */
package accountx;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * TEA加密、解密算法工具类
 */
public final class TeaCipher {

	private static final int delta = 0x9e3779b9;

	/**
	 * Mixes the neighbours y and z with the round sum and a key word chosen from p and e; the
	 * index stays in 0..3 because both are masked to two bits.
	 */
	private static int mix(int sum, int y, int z, int p, int e, int[] k) {
		return (((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z)));
	}

	/* 用于加密的方法，加密数据和key均为字符串 */
	public final static byte[] encrypt(String str, String key) {
		byte[] keyBytes;
		byte[] textBytes;
		try {
			textBytes = str.getBytes("UTF-8");
			keyBytes = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return encrypt(textBytes, keyBytes);
	}

	/*
	 * 用于加密的方法，接收int数组；
	 * 本方法使用某个key的int数组对一组文本进行加密，输出一个int数组，其中包含加密之后的内容。
	 */
	private static int[] encryptInts(int intDatas[], int key[]) {
		// Fewer than two words are returned unchanged; encrypt always adds a length word, so any
		// non-empty input has at least two.
		int n = intDatas.length - 1, p, q;
		if (n < 1) {
			return intDatas;
		}
		int z = intDatas[n], y, sum = 0, e, DELTA = delta;
		// The round count falls as the data grows: with 3 words n is 2, giving 6 + 52/3 = 23
		// rounds.
		if ((q = 6 + 52 / (n + 1)) > 0) {
			do {
				sum += DELTA;
				e = (sum >>> 2) & 3;
				for (p = 0; p < n; p++) {
					y = intDatas[p + 1];
					// Updates each word in place from its right neighbour y and the just-updated
					// left value z; the last word wraps around using word 0.
					z = intDatas[p] += mix(sum, y, z, p, e, key);
				}
				y = intDatas[0];
				z = intDatas[n] += mix(sum, y, z, p, e, key);
			} while (--q > 0);
		}
		return intDatas;
	}

	/* 用于加密的方法，接收字节数组作为输入，适用于二进制文件加密 */
	public final static byte[] encrypt(byte[] data, byte[] key) {

		// Empty input is returned as is, not encrypted.
		if (data.length == 0) {
			return data;
		}

		// Every word is output with no trimming, so 5 bytes become 2 data words plus a length
		// word, giving 12 bytes of ciphertext.
		return toBytes(encryptInts(toInts(data, true),
				toInts(padKey(key), false)), false);

	}

	private static byte[] padKey(byte[] src) {
		// Shorter keys are zero-filled and longer ones cut to 16 bytes.
		if (src.length == 16) {
			return src;
		}
		byte[] dest = new byte[16];
		System.arraycopy(src, 0, dest, 0, src.length < dest.length ? src.length
				: dest.length);
		return dest;
	}

	/* 用于解密的方法，使用key的int数组对加密后的int数组进行解密 */
	private static int[] decryptInts(int intDatas[], int key[]) {
		int n = intDatas.length - 1, p;
		if (n < 1) {
			return intDatas;
		}
		// Must compute the same round count as encryption did for this word count.
		int q = 6 + 52 / (n + 1);
		int z, y = intDatas[0], e;
		// Starts at the final encryption sum and steps back one delta per round; int overflow
		// wraps identically in both directions, so the loop ends after exactly q rounds.
		for (int sum = q * delta; sum != 0; sum -= delta) {
			e = (sum >>> 2) & 3;
			for (p = n; p > 0; p--) {
				z = intDatas[p - 1];
				y = intDatas[p] -= mix(sum, y, z, p, e, key);
			}
			z = intDatas[n];
			y = intDatas[0] -= mix(sum, y, z, p, e, key);
		}
		return intDatas;
	}

	/* 用于解密的方法，key为字符串 */
	public final static byte[] decrypt(byte[] data, String key) {
		try {
			return decrypt(data, key.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/* 用于解密的方法，接收字节数组作为输入 */
	public final static byte[] decrypt(byte[] data, byte[] key) {

		if (data.length == 0) {
			return data;
		}

		// Ciphertext is unpacked without adding a length word, since its last word is the
		// encrypted length; toBytes then reads and checks it.
		return toBytes(decryptInts(toInts(data, false),
				toInts(padKey(key), false)), true);

	}

	/* 加密字符串并返回Base64编码的结果 */
	public final static String encryptToBase64String(String str, String key) {
		byte[] bytes = encrypt(str, key);
		if (bytes == null) {
			return null;
		}
		return new String(Base64.encode(bytes, Base64.NO_WRAP));
	}

	/* 解密Base64编码的密文并返回UTF-8字符串 */
	public final static String decryptBase64String(String str, String key) {
		try {
			byte[] bytes = decrypt(Base64.decode(str, Base64.NO_WRAP), key);
			if (bytes == null) {
				return null;
			}
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/* 将字节数组按小端顺序转换为int数组，includeLength为true时在末尾追加原始长度 */
	private static int[] toInts(byte[] data, boolean includeLength) {
		int n;
		if ((data.length & 3) == 0) {
			n = data.length >>> 2;
		} else {
			n = (data.length >>> 2) + 1;
		}
		int[] result;
		if (includeLength) {
			result = new int[n + 1];
			result[n] = data.length;
		} else {
			result = new int[n];
		}
		for (int i = 0; i < data.length; i++) {
			// Byte i goes into word i/4 at bit offset 8*(i%4), so the first byte becomes the low
			// byte.
			result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
		}
		return result;
	}

	/* 将int数组按小端顺序转换为字节数组，includeLength为true时按末尾记录的长度截取，长度不合法时返回null */
	private static byte[] toBytes(int[] data, boolean includeLength) {
		int n = data.length << 2;
		int len;
		if (includeLength) {
			// The last word is the original length and must fall inside the last data word: with 3
			// words n becomes 8, so len must be 5 to 8. Anything else, such as the result of a
			// wrong key, returns null.
			len = data[data.length - 1];
			n -= 4;
			if (len < n - 3 || len > n) {
				return null;
			}
		} else {
			len = n;
		}
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}

}
