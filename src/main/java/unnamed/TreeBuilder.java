/*
 * Builds canonical Huffman decoding tables into a flat int array that CodesDecoder walks. A static
 * block builds the fixed literal/length and distance tables from the base and extra-bit arrays.
 * bitLengthTrees and dynamicTrees build dynamic tables into a caller's array, with the
 * literal/length table at entry 0 and the distance table right after it. build() counts code
 * lengths, checks that the set is complete, assigns bit-reversed canonical codes, adds sub-tables
 * for codes longer than the root and replicates each code across its entries.
 */
package unnamed;

/**
 * Builds Huffman tables in one int array, three ints an entry: operation, bits, value. Operation 0
 * is a literal or code length, 16 plus n a base with n extra bits, 32 the end of a block, 64 an
 * invalid code, 1 to 15 a link to a sub-table of that many bits starting at entry value. A code of
 * n bits fills every entry whose low n bits are its own.
 */
final class TreeBuilder {

	/**
	 * Operation and value of the literal/length symbols 0 to 287 and distance symbols 0 to 31.
	 */
	private static final int[] LENGTH_OPS = new int[288];
	private static final int[] LENGTH_VALUES = new int[288];
	private static final int[] DISTANCE_OPS = new int[32];
	private static final int[] DISTANCE_VALUES = new int[32];

	/**
	 * The fixed tables need no sub-tables: 3 << 9 is 512 entries of three ints for 9 root bits,
	 * and 3 << 5 is 32 entries for 5 bits.
	 */
	private static final int[] FIXED_LITERALS = new int[3 << 9];
	private static final int[] FIXED_DISTANCES = new int[3 << 5];

	static {
		// Each length or distance base follows the range of the one before it.
		int base = 3;
		int[] lengths = new int[288];
		for (int symbol = 0; symbol < 288; symbol++) {
			// Symbols 265 to 268 get one extra bit, 269 to 272 get two, and so on up to five bits
			// for 281 to 284.
			int extra = symbol < 265 ? 0 : (symbol - 261) / 4;
			LENGTH_OPS[symbol] = symbol < 256 ? 0 : symbol == 256 ? 32 : symbol < 286 ? 16 + extra : 64;
			LENGTH_VALUES[symbol] = symbol < 256 ? symbol : symbol == 285 ? 258 : base;
			// Each symbol above 256 moves the base by the 2^extra values it covers. For example,
			// 264 has base 10 and 265 has base 11 with one extra bit, so 266 starts at 13.
			base += symbol > 256 ? 1 << extra : 0;
			// The fixed code lengths: 8 bits for 0-143, 9 for 144-255, 7 for 256-279 and 8 for
			// 280-287.
			lengths[symbol] = symbol < 144 ? 8 : symbol < 256 ? 9 : symbol < 280 ? 7 : 8;
		}
		build(lengths, 0, 288, LENGTH_OPS, LENGTH_VALUES, new int[] {9}, FIXED_LITERALS, 0, null, null);
		base = 1;
		for (int symbol = 0; symbol < 32; symbol++) {
			// Distance symbols 4 and 5 get one extra bit, 6 and 7 two, and so on. For example,
			// symbol 6 has base 9 and covers 9 to 12.
			int extra = symbol < 4 ? 0 : symbol / 2 - 1;
			DISTANCE_OPS[symbol] = symbol < 30 ? 16 + extra : 64;
			DISTANCE_VALUES[symbol] = base;
			base += 1 << extra;
			// The same array is reused, with its first 32 entries overwritten as 5-bit lengths.
			lengths[symbol] = 5;
		}
		build(lengths, 0, 32, DISTANCE_OPS, DISTANCE_VALUES, new int[] {5}, FIXED_DISTANCES, 0, null, null);
	}

	/**
	 * bits[0] holds the lookup bits requested and gets those used.
	 */
	final int bitLengthTrees(int[] codeLengths, int[] bits, int[] start, int[] table, InflateStream zs) {
		start[0] = 0;
		// Without ops, each of the 19 symbols decodes to its own number, a code length from 0 to
		// 18.
		int next = build(codeLengths, 0, 19, null, null, bits, table, 0, zs, "dynamic bit lengths tree");
		return next < 0 ? next : 0;
	}

	/**
	 * Places the literal/length table at entry 0 and the distance table directly after it. td[0]
	 * receives the distance table's first entry.
	 */
	final int dynamicTrees(int nl, int nd, int[] codeLengths, int[] bl, int[] bd, int[] tl, int[] td,
			int[] table, InflateStream zs) {
		tl[0] = 0;
		int next = build(codeLengths, 0, nl, LENGTH_OPS, LENGTH_VALUES, bl, table, 0, zs, "literal/length tree");
		td[0] = next;
		if (next >= 0) {
			// The distance lengths follow the nl literal/length lengths in the same array.
			next = build(codeLengths, nl, nd, DISTANCE_OPS, DISTANCE_VALUES, bd, table, next, zs, "distance tree");
		}
		return next < 0 ? next : 0;
	}

	/**
	 * Hands out the shared static tables, which start at entry 0. Callers only read them.
	 */
	static void fixedTrees(int[] bl, int[] bd, int[][] tl, int[][] td) {
		bl[0] = 9;
		bd[0] = 5;
		tl[0] = FIXED_LITERALS;
		td[0] = FIXED_DISTANCES;
	}

	/**
	 * The table of n lengths from lengths[offset], at entry next, its lookup bits lowered to the
	 * longest code. Symbol s gets ops[s] and values[s], or 0 and s without ops (code lengths).
	 * Returns the entry after it, or -3 for an over-subscribed or incomplete set (a literal or
	 * distance set with no code over one bit may be incomplete).
	 */
	private static int build(int[] lengths, int offset, int n, int[] ops, int[] values, int[] bits,
			int[] table, int next, InflateStream zs, String name) {
		int[] count = new int[16];
		for (int symbol = 0; symbol < n; symbol++) {
			count[lengths[offset + symbol]]++;
		}
		// Length 0 marks an unused symbol, so it is not counted as a code.
		count[0] = 0;
		int max = 0;
		int left = 1;
		for (int len = 1; len <= 15; len++) {
			max = count[len] != 0 ? len : max;
			// left is the number of unused codes of this length. For example, lengths {1, 2, 2}
			// leave 1 and then 0, which is complete; lengths {1, 1, 1} give 2 - 3 = -1, which is
			// over-subscribed.
			left = (left << 1) - count[len];
			if (left < 0) {
				return fail(zs, "oversubscribed ", name);
			}
		}
		// A set with all lengths 0 passes here when it has ops, giving a one-entry table whose
		// only lookup is invalid.
		if (left > 0 && (max > 1 || ops == null)) {
			return fail(zs, "incomplete ", name);
		}
		// Written back so that the decoder indexes with the same number of bits. For example, 9
		// requested with a longest code of 7 gives 7.
		int root = bits[0] = Math.min(bits[0], max);
		int start = next;
		// Root entries that no code fills stay invalid (op 64).
		next = fillInvalid(table, start, root);

		// Canonical codes, reversed as the bits arrive: their low root bits pick the entry.
		int[] nextCode = new int[16];
		for (int len = 1; len <= 15; len++) {
			// The first code of each length. For example, counts of one 1-bit, one 2-bit and two
			// 3-bit codes give first codes 0, 2 and 6, so the codes are 0, 10, 110 and 111.
			nextCode[len] = (nextCode[len - 1] + count[len - 1]) << 1;
		}
		int[] codes = new int[n];
		int[] subBits = new int[1 << root];
		for (int symbol = 0; symbol < n; symbol++) {
			int len = lengths[offset + symbol];
			int code = nextCode[len]++;
			// Bits are reversed because the decoder reads them low bit first. For example, 3-bit
			// code 6 (110) becomes 011 = 3.
			for (int i = 0; i < len; i++) {
				codes[symbol] = (codes[symbol] << 1) | (code >> i & 1);
			}
			int low = codes[symbol] & ((1 << root) - 1);
			// Records, for each root pattern, the widest number of bits any code sharing it needs
			// beyond the root. That width sets the size of its sub-table.
			subBits[low] = Math.max(subBits[low], len - root);
		}
		for (int low = 0; low < 1 << root; low++) {
			if (subBits[low] != 0) {
				// Each entry takes three ints, so the sub-table's end entry times 3 must still fit
				// in the array.
				if ((next + (1 << subBits[low])) * 3 > table.length) {
					return fail(zs, "too large ", name);
				}
				// The link entry consumes the root bits. Its op holds the sub-table's bits and its
				// value holds the sub-table's first entry.
				put(table, start + low, subBits[low], root, next);
				next = fillInvalid(table, next, subBits[low]);
			}
		}
		for (int symbol = 0; symbol < n; symbol++) {
			int len = lengths[offset + symbol];
			int low = codes[symbol] & ((1 << root) - 1);
			// A longer code goes into the sub-table of its low root bits.
			int skip = len > root ? root : 0;
			int sub = len > root ? table[(start + low) * 3 + 2] : start;
			int size = 1 << (len > root ? subBits[low] : root);
			// A code shorter than the table's bits is copied to every entry whose low bits match
			// it, stepping by 2^(its length). For example, a 1-bit code 0 with root 3 fills
			// entries 0, 2, 4 and 6. Unused symbols of length 0 fill nothing.
			for (int i = codes[symbol] >>> skip; len != 0 && i < size; i += 1 << (len - skip)) {
				put(table, sub + i, ops == null ? 0 : ops[symbol], len - skip, ops == null ? symbol : values[symbol]);
			}
		}
		return next;
	}

	/**
	 * Invalid entries that need all the table's bits.
	 */
	private static int fillInvalid(int[] table, int start, int bits) {
		// Each invalid entry records the table's full bit count.
		for (int i = 0; i < 1 << bits; i++) {
			put(table, start + i, 64, bits, 0);
		}
		return start + (1 << bits);
	}

	private static void put(int[] table, int entry, int op, int bits, int value) {
		table[entry * 3] = op;
		table[entry * 3 + 1] = bits;
		table[entry * 3 + 2] = value;
	}

	/**
	 * The fault is joined to the table's name, for example "oversubscribed literal/length tree".
	 */
	private static int fail(InflateStream zs, String fault, String name) {
		zs.message = fault + name;
		return -3;
	}
}
