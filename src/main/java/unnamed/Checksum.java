/*
 * Computes Adler-32 as two running sums modulo 65521, packed into one long.
 */
package unnamed;

/**
 * Adler-32, as the zlib trailer carries it.
 */
final class Checksum {

	private static final int BASE = 65521;

	/**
	 * Adds len bytes of buf from index to adler. A null buffer gives the starting value 1.
	 */
	static long update(long adler, byte[] buf, int index, int len) {
		if (buf == null) {
			return 1L;
		}
		// For example, starting from 1 and adding 'a' (97) gives s1 98 and s2 98, which returns
		// 0x00620062.
		long s1 = adler & 0xffff;
		long s2 = (adler >>> 16) & 0xffff;
		while (len-- > 0) {
			s1 = (s1 + (buf[index++] & 0xff)) % BASE;
			s2 = (s2 + s1) % BASE;
		}
		return (s2 << 16) | s1;
	}
}
