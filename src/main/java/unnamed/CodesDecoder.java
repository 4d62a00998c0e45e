/*
 * Runs as a state machine over mode and keeps its place between calls, so process() can return
 * whenever input or window space runs out and resume later. init() stores the literal/length and
 * distance tables. Each code is looked up in the current table, which is either a root table or a
 * sub-table it links to, and its extra bits are then read from the shared bit buffer in
 * InflateBlocks. A literal or a length/distance pair is then copied into the window.
 */
package unnamed;

/**
 * Decodes one block's literals, lengths and distances into the window of its InflateBlocks, and
 * resumes where input or output ran out. A code takes input a byte at a time, only until the entry
 * found has all its bits, so a block leaves fewer than 8 bits and takes no byte of what follows.
 */
final class CodesDecoder {

	/**
	 * 0 literal/length code, 1 length extra bits, 2 distance code, 3 distance extra bits, 4 copy.
	 */
	private int mode;

	/**
	 * The root tables are kept so that begin() can return to the literal/length root after each
	 * copy and at the end of the block.
	 */
	private int literalBits;
	private int[] literalTable;
	private int literalStart;
	private int distanceBits;
	private int[] distanceTable;
	private int distanceStart;

	/**
	 * The table of the current code, its first entry and lookup bits: a root or sub-table.
	 */
	private int[] tree;
	private int treeIndex;
	/**
	 * The number of low buffer bits that index the current table.
	 */
	private int need;

	/**
	 * The number of extra bits to read in mode 1 or 3.
	 */
	private int extra;
	private int length;
	/**
	 * A literal is copied as one byte from distance 0.
	 */
	private int distance;
	private int literal;

	final void init(int bl, int bd, int[] tl, int tlIndex, int[] td, int tdIndex) {
		literalBits = bl;
		literalTable = tl;
		literalStart = tlIndex;
		distanceBits = bd;
		distanceTable = td;
		distanceStart = tdIndex;
		begin(0, literalTable, literalStart, literalBits);
	}

	/**
	 * Returns 1 at the end of the block, -3 with a message on an invalid code, else r (0 once
	 * anything was taken or given) when input or output ran out.
	 */
	final int process(InflateBlocks blocks, InflateStream zs, int r) {
		while (true) {
			if (mode == 4) {
				// length counts down as bytes are written, so a copy cut short by a full window
				// resumes with the bytes that remain.
				for (; length != 0; length--) {
					if (free(blocks) == 0) {
						// Flush, then wrap as InflateBlocks does; still no room means the output is full.
						r = blocks.flushWindow(zs, r);
						// The write position wraps to the start only once the reader has left
						// index 0, so unread bytes are never overwritten.
						if (blocks.writePos == blocks.windowSize && blocks.readPos != 0) {
							blocks.writePos = 0;
						}
						if (free(blocks) == 0) {
							return r;
						}
					}
					// A distance that reaches back past the start of the window wraps to its end.
					// For example, writePos 2, distance 5 and a window of 32768 read from index
					// 32765.
					int from = blocks.writePos - distance;
					blocks.window[blocks.writePos++] = distance == 0 ? (byte) literal :
							blocks.window[from < 0 ? from + blocks.windowSize : from];
				}
				begin(0, literalTable, literalStart, literalBits);
			}
			boolean code = mode == 0 || mode == 2;
			// Each entry is three ints, so the entry index is multiplied by 3 and the low need
			// bits of the buffer choose the entry.
			int entry = (treeIndex + (blocks.bitBuffer & ((1 << need) - 1))) * 3;
			int bits = code ? tree[entry + 1] : extra;
			// Takes one more input byte only while the entry, or the extra bits, need more bits
			// than the buffer holds.
			if (bits > blocks.bitCount) {
				if (zs.inputAvailable == 0) {
					return r;
				}
				// Taking a byte counts as progress, so a later return of r reports 0.
				r = 0;
				zs.inputAvailable--;
				zs.totalIn++;
				blocks.bitBuffer |= (zs.input[zs.inputIndex++] & 0xff) << blocks.bitCount;
				blocks.bitCount += 8;
				continue;
			}
			// A code's value comes from its table entry. Extra bits are read raw, low bit first,
			// and added to the base.
			int value = code ? tree[entry + 2] : blocks.bitBuffer & ((1 << bits) - 1);
			blocks.bitBuffer >>>= bits;
			blocks.bitCount -= bits;
			int op = code ? tree[entry] : 0;
			if (mode == 1) {
				length += value;
				begin(2, distanceTable, distanceStart, distanceBits);
			} else if (mode == 3) {
				distance += value;
				mode = 4;
			} else if (op == 0) {
				literal = value;
				length = 1;
				distance = 0;
				mode = 4;
			} else if ((op & 16) != 0) {
				extra = op & 15;
				if (mode == 0) {
					length = value;
				} else {
					distance = value;
				}
				mode++;
			} else if (op < 16) {
				need = op;
				treeIndex = value;
			} else if (op == 32) {
				// Resets to the literal/length root so that a later call on the same tables starts
				// at a code.
				begin(0, literalTable, literalStart, literalBits);
				return 1;
			} else {
				zs.message = mode == 0 ? "invalid literal/length code" : "invalid distance code";
				return -3;
			}
		}
	}

	private void begin(int mode, int[] tree, int treeIndex, int need) {
		this.mode = mode;
		this.tree = tree;
		this.treeIndex = treeIndex;
		this.need = need;
	}

	/**
	 * Free window space, as InflateBlocks counts it.
	 */
	private static int free(InflateBlocks blocks) {
		// When the writer is behind the reader, one byte is left free so that the write position
		// never reaches the read position. Otherwise the space runs to the end of the window.
		return blocks.writePos < blocks.readPos ?
				blocks.readPos - blocks.writePos - 1 :
				blocks.windowSize - blocks.writePos;
	}
}
