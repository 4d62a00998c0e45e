/*
 * Parses the two-byte zlib header, hands the deflate blocks to InflateBlocks, then reads and
 * checks the four-byte Adler-32 trailer. mode records which of these steps is current, so every
 * call continues where the last one returned. Input and output live in the public fields, which
 * the caller refills between calls and which this class and the blocks advance.
 */
package unnamed;

/**
 * Inflates a zlib stream. The caller sets input and output with their indexes and counts and calls
 * inflate() until it returns 1, giving more input or output room between calls.
 */
public final class InflateStream {

	public byte[] input;
	public int inputIndex;
	public int inputAvailable;
	public long totalIn;

	public byte[] output;
	public int outputIndex;
	public int outputAvailable;
	public long totalOut;

	/**
	 * What was wrong when inflate() returned -3.
	 */
	public String message;
	/**
	 * Adler-32 of the output; at the end, the stream's.
	 */
	public long checksum;

	/**
	 * 0 method byte, 1 flag byte, 2 blocks, 3 to 6 trailer bytes, 7 done, 8 error.
	 */
	private int mode;
	private int method;
	private long trailer;
	/**
	 * A one-element array, so that blocks.reset can hand back the checksum of all output.
	 */
	private final long[] expected = new long[1];
	private InflateBlocks blocks;

	/**
	 * 0 on progress, 1 at the end, -3 on bad data, -5 when no progress is possible.
	 */
	public int inflate() {
		// Stays -5 when a call can take no byte at all. It becomes 0 once anything is consumed.
		int r = -5;
		while (true) {
			switch (mode) {
			case 0:
				if (inputAvailable == 0) {
					return r;
				}
				r = 0;
				method = nextByte();
				// The low nibble must be 8 (deflate), and the high nibble plus 8 is the window's
				// log2. For example, 0x78 gives 7 + 8 = 15, a window of 32768.
				if ((method & 0x0f) != 8) {
					return fail("unknown compression method");
				}
				if ((method >> 4) + 8 > 15) {
					return fail("invalid window size");
				}
				mode = 1;
				break;
			case 1:
				if (inputAvailable == 0) {
					return r;
				}
				r = 0;
				int flags = nextByte();
				// The two header bytes, read as one big-endian number, must be a multiple of 31.
				// For example, 0x78 0x9C is 30876 = 31 × 996.
				if (((method << 8) + flags) % 31 != 0) {
					return fail("incorrect header check");
				}
				if ((flags & 0x20) != 0) {
					return fail("preset dictionary not supported");
				}
				blocks = new InflateBlocks(this, this, 1 << ((method >> 4) + 8));
				mode = 2;
				break;
			case 2:
				r = blocks.inflate(this, r);
				if (r != 1) {
					// A -3 leads to mode 8, so every later call also returns -3. Any other result
					// stays in mode 2 and the next call resumes the blocks.
					mode = r == -3 ? 8 : 2;
					return r;
				}
				r = 0;
				// The blocks hand out the checksum of all output before they reset.
				blocks.reset(this, expected);
				mode = 3;
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				if (inputAvailable == 0) {
					return r;
				}
				r = 0;
				// Modes 3 to 6 each take one trailer byte, most significant first. Reaching 7
				// means all four have been read and compared.
				trailer = (trailer << 8) | nextByte();
				if (++mode == 7) {
					if (trailer != expected[0]) {
						return fail("incorrect data check");
					}
					checksum = trailer;
				}
				break;
			case 7:
				return 1;
			default:
				return -3;
			}
		}
	}

	/**
	 * Frees the blocks. The stream is not used after this.
	 */
	public void end() {
		if (blocks != null) {
			blocks.free(this);
		}
	}

	/**
	 * Does no bounds check, so every caller tests inputAvailable first.
	 */
	private int nextByte() {
		inputAvailable--;
		totalIn++;
		return input[inputIndex++] & 0xff;
	}

	private int fail(String text) {
		mode = 8;
		message = text;
		return -3;
	}
}
