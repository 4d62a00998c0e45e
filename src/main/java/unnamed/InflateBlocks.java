/*
 * Decodes DEFLATE blocks incrementally into a circular window and copies the decoded bytes into
 * the caller's output buffer. inflate is a resumable state machine: it reads a block header, then
 * handles stored data, builds fixed or dynamic Huffman tables, and hands compressed data to
 * CodesDecoder. The decoder shares the bit buffer and window fields with this class. Every exit
 * writes the cached locals back and goes through flushWindow, so a call that runs out of input or
 * output can be resumed by calling inflate again with more buffer.
 */
package unnamed;

final class InflateBlocks {

	/**
	 * BIT_MASKS[n] has the low n bits set. For example, BIT_MASKS[3] is 0x7, used to peek at n
	 * bits of the bit buffer.
	 */
	private static final int[] BIT_MASKS = {
		0x0000,
		0x0001,
		0x0003,
		0x0007,
		0x000f,
		0x001f,
		0x003f,
		0x007f,
		0x00ff,
		0x01ff,
		0x03ff,
		0x07ff,
		0x0fff,
		0x1fff,
		0x3fff,
		0x7fff,
		0xffff,
	};

	/**
	 * The order in which a dynamic block header lists the lengths of the code-length alphabet.
	 */
	private static int[] CODE_LENGTH_ORDER = {
		16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
	};

	/**
	 * Block states: 0 header, 1 stored lengths, 2 stored copy, 3 table header, 4 code-length
	 * lengths, 5 literal and distance lengths, 6 compressed data, 7 final drain, 8 done, 9 error.
	 */
	private int state;
	private int storedLength;
	/**
	 * Raw 14 header bits: HLIT in bits 0-4, HDIST in bits 5-9 and HCLEN in bits 10-13.
	 */
	private int tableHeader;
	private int codeIndex;
	private int[] codeLengths;
	/**
	 * One-element arrays used as in/out arguments to TreeBuilder: table lookup bits on entry and
	 * the table's start index in huftTable on return.
	 */
	private int[] bitLengthBits = new int[1];
	private int[] bitLengthStart = new int[1];
	private CodesDecoder codesDecoder = new CodesDecoder();
	/**
	 * The final-block bit from the last header read; when it is set, finishing the block leads to
	 * the drain state instead of a new header.
	 */
	private int lastBlock;

	/**
	 * Pending input bits, least significant bit first. These fields are also read and updated by
	 * CodesDecoder.
	 */
	int bitCount;
	int bitBuffer;

	private int[] huftTable;

	/**
	 * Circular buffer. Bytes from readPos up to writePos are decoded but not yet copied to output.
	 */
	byte[] window;
	int windowSize;
	int readPos;
	int writePos;

	private Object checksumEnabled;
	private long checksum;

	private TreeBuilder treeBuilder = new TreeBuilder();

	InflateBlocks(
			InflateStream zs,
			Object checksumEnabled,
			int windowSize) {

		// Shared Huffman storage; each entry is three ints, which is why indexes are multiplied by
		// 3.
		huftTable = new int[4320];

		window = new byte[windowSize];
		this.windowSize = windowSize;
		this.checksumEnabled = checksumEnabled;
		state = 0;
		reset(zs, null);
	}

	final void reset(
			InflateStream zs,
			long[] checksumSlot) {

		// Hands the running checksum to the caller before it is reset.
		if (checksumSlot != null) {
			checksumSlot[0] = checksum;
		}
		state = 0;
		bitCount = 0;
		bitBuffer = 0;
		writePos = 0;
		readPos = 0;
		if (checksumEnabled != null) {
			// Restarts the checksum from the value Checksum.update gives for no data, and mirrors
			// it into the stream.
			zs.checksum =
					checksum =
					Checksum.update(0L, null, 0, 0);
		}
	}

	/**
	 * c is the status returned if no progress is made; it becomes 0 as soon as any input byte is
	 * consumed.
	 */
	final int inflate(
			InflateStream zs,
			int c) {

		int winPos;
		int winFree;

		int inPos;
		int inLeft;
		int bitBufTemp;
		int bitCnt;

		int t;
		int s;

		// Stream and field state are cached in locals for speed. Each return path writes them back
		// so the next call resumes exactly here.
		inPos = zs.inputIndex;
		inLeft = zs.inputAvailable;
		bitBufTemp = bitBuffer;
		bitCnt = bitCount;
		winPos = writePos;
		// With the writer behind the reader, one slot stays unused so that read == write means
		// empty. For example, read 100 and write 40 give 59 free bytes; otherwise the free space
		// runs to the window end.
		winFree = winPos < readPos ?
				readPos - winPos - 1 :
				windowSize - winPos;

		while (true) {
			switch (state) {
			case 0:
				while (bitCnt < 3) {
					if (inLeft != 0) {
						c = 0;
						inLeft--;
						// Each new byte goes above the bits already buffered.
						bitBufTemp |=
								(zs.input[inPos++] & 0xff) <<
								bitCnt;
						bitCnt += 8;
					} else {
						bitBuffer = bitBufTemp;
						bitCount = bitCnt;
						zs.inputAvailable = inLeft;
						zs.totalIn +=
								inPos - zs.inputIndex;
						zs.inputIndex = inPos;
						writePos = winPos;
						return flushWindow(zs, c);
					}
				}
				int btype =
						bitBufTemp & 7;
				// Bit 0 is the final-block flag and bits 1-2 the block type, tested below as btype
				// >>> 1.
				lastBlock = btype & 1;

				switch (btype >>> 1) {
				case 0:
					bitBufTemp >>>= 3;
					bitCnt -= 3;
					// skip to the next byte boundary
					t = bitCnt & 7;
					bitBufTemp >>>= t;
					bitCnt -= t;
					state = 1;
					break;
				case 1:
					int[] bl = new int[1];
					int[] bd = new int[1];
					int[][] tl = new int[1][];
					int[][] td = new int[1][];
					// Fixed blocks use predefined tables, so states 3 to 5 are skipped.
					TreeBuilder.fixedTrees(
							bl,
							bd,
							tl,
							td);
					codesDecoder.init(
							bl[0],
							bd[0],
							tl[0],
							0,
							td[0],
							0);

					bitBufTemp >>>= 3;
					bitCnt -= 3;
					state = 6;
					break;
				case 2:
					bitBufTemp >>>= 3;
					bitCnt -= 3;
					state = 3;
					break;
				case 3:
					bitBufTemp >>>= 3;
					bitCnt -= 3;
					state = 9;
					zs.message = "invalid block type";
					c = -3;
					bitBuffer = bitBufTemp;
					bitCount = bitCnt;
					zs.inputAvailable = inLeft;
					zs.totalIn += inPos - zs.inputIndex;
					zs.inputIndex = inPos;
					writePos = winPos;
					return flushWindow(zs, c);
				}
				break;
			case 1:
				while (bitCnt < 32) {
					if (inLeft != 0) {
						c = 0;
						inLeft--;
						bitBufTemp |=
								(zs.input[inPos++] & 0xff) <<
								bitCnt;
						bitCnt += 8;
					} else {
						bitBuffer = bitBufTemp;
						bitCount = bitCnt;
						zs.inputAvailable = inLeft;
						zs.totalIn +=
								inPos - zs.inputIndex;
						zs.inputIndex = inPos;
						writePos = winPos;
						return flushWindow(zs, c);
					}
				}
				// LEN sits in the low 16 bits and must equal the ones' complement of the high 16
				// bits. For example, LEN 0x0005 needs 0xFFFA there.
				if (
						((~bitBufTemp >>> 16) & 0xffff) !=
						(bitBufTemp & 0xffff)) {
					state = 9;
					zs.message = "invalid stored block lengths";
					c = -3;

					bitBuffer = bitBufTemp;
					bitCount = bitCnt;
					zs.inputAvailable = inLeft;
					zs.totalIn +=
							inPos - zs.inputIndex;
					zs.inputIndex = inPos;
					writePos = winPos;
					return flushWindow(zs, c);
				}
				storedLength = bitBufTemp & 0xffff;
				// All 32 buffered bits were the two lengths, so the buffer is emptied.
				bitBufTemp =
						(bitCnt = 0);
				// An empty stored block skips the copy state.
				state = (
						storedLength != 0 ?
						2 :
						(lastBlock != 0 ? 7 : 0));
				break;
			case 2:
				if (inLeft == 0) {
					bitBuffer = bitBufTemp;
					bitCount = bitCnt;
					zs.inputAvailable = inLeft;
					zs.totalIn +=
							inPos - zs.inputIndex;
					zs.inputIndex = inPos;
					writePos = winPos;
					return flushWindow(zs, c);
				}
				if (winFree == 0) {
					// When the writer has reached the window end, it wraps to 0, but only if the
					// reader has moved off 0; otherwise the wrap would make full look empty.
					if (
							(winPos == windowSize) &&
							(readPos != 0)) {
						winPos = 0;
						winFree = (
								winPos < readPos ?
								readPos - winPos - 1 :
								windowSize - winPos);
					}
					if (winFree == 0) {
						writePos = winPos;
						// Draining output may free window space; free space is recomputed, and the
						// wrap is retried on the new positions.
						c = flushWindow(zs, c);
						winPos = writePos;
						winFree = (
								winPos < readPos ?
								readPos - winPos - 1 :
								windowSize - winPos);

						if (
								(winPos == windowSize) &&
								(readPos != 0)) {
							winPos = 0;
							winFree = (
									winPos < readPos ?
									readPos - winPos - 1 :
									windowSize - winPos);
						}
						// Still full means the output buffer is full. The state stays 2, so a
						// later call resumes the copy.
						if (winFree == 0) {
							bitBuffer = bitBufTemp;
							bitCount = bitCnt;
							zs.inputAvailable = inLeft;
							zs.totalIn +=
									inPos - zs.inputIndex;
							zs.inputIndex = inPos;
							writePos = winPos;
							return flushWindow(zs, c);
						}
					}
				}
				c = 0;

				// Copies the most that the remaining length, the available input and the window
				// space allow together.
				t = storedLength;
				if (t > inLeft) {
					t = inLeft;
				}
				if (t > winFree) {
					t = winFree;
				}

				System.arraycopy(zs.input, inPos, window, winPos, t);
				inPos += t;
				inLeft -= t;
				winPos += t;
				winFree -= t;
				// A partly copied block stays in state 2 and loops for more.
				if ((storedLength -= t) != 0) {
					break;
				}
				state = (lastBlock != 0 ? 7 : 0);
				break;
			case 3:
				while (bitCnt < 14) {
					if (inLeft != 0) {
						c = 0;
						inLeft--;
						bitBufTemp |=
								(zs.input[inPos++] & 0xff) <<
								bitCnt;
						bitCnt += 8;
					} else {
						bitBuffer = bitBufTemp;
						bitCount = bitCnt;
						zs.inputAvailable = inLeft;
						zs.totalIn +=
								inPos - zs.inputIndex;
						zs.inputIndex = inPos;
						writePos = winPos;
						return flushWindow(zs, c);
					}
				}
				tableHeader = t = bitBufTemp & 0x3fff;
				if (
						((t & 0x1f) > 29) ||
						(((t >> 5) & 0x1f) > 29)) {
					state = 9;
					zs.message = "too many length or distance symbols";
					c = -3;
					bitBuffer = bitBufTemp;
					bitCount = bitCnt;
					zs.inputAvailable = inLeft;
					zs.totalIn +=
							inPos - zs.inputIndex;
					zs.inputIndex = inPos;
					writePos = winPos;
					return flushWindow(zs, c);
				}
				// The total number of lengths to read: (257 + HLIT) + (1 + HDIST).
				t = 258 + (t & 0x1f) + ((t >> 5) & 0x1f);
				// The array is reused across blocks when large enough, so it is zeroed.
				if (codeLengths == null || codeLengths.length < t) {
					codeLengths = new int[t];
				} else {
					for (int index = 0; index < t; index++) {
						codeLengths[index] = 0;
					}
				}
				bitBufTemp >>>= 14;
				bitCnt -= 14;
				codeIndex = 0;
				// No break: falls straight into state 4.
				state = 4;
			case 4:
				// 4 + HCLEN three-bit lengths are read, placed in the permuted order; the rest of
				// the 19 are zero.
				while (codeIndex < 4 + (tableHeader >>> 10)) {
					while (bitCnt < 3) {
						if (inLeft != 0) {
							c = 0;
							inLeft--;
							bitBufTemp |=
									(zs.input[inPos++] & 0xff) <<
									bitCnt;
							bitCnt += 8;
						} else {
							bitBuffer = bitBufTemp;
							bitCount = bitCnt;
							zs.inputAvailable = inLeft;
							zs.totalIn +=
									inPos - zs.inputIndex;
							zs.inputIndex = inPos;
							writePos = winPos;
							return flushWindow(zs, c);
						}
					}
					codeLengths[CODE_LENGTH_ORDER[codeIndex++]] = bitBufTemp & 7;

					bitBufTemp >>>= 3;
					bitCnt -= 3;
				}
				while (codeIndex < 19) {
					codeLengths[CODE_LENGTH_ORDER[codeIndex++]] = 0;
				}
				// The bit-length table is looked up with 7 bits.
				bitLengthBits[0] = 7;
				if ((t = treeBuilder.bitLengthTrees(codeLengths, bitLengthBits, bitLengthStart, huftTable, zs)) != 0) {
					c = t;
					// Only -3 makes the block an error; other nonzero results return without
					// changing state.
					if (c == -3) {
						codeLengths = null;
						state = 9;
					}
					bitBuffer = bitBufTemp;
					bitCount = bitCnt;
					zs.inputAvailable = inLeft;
					zs.totalIn +=
							inPos - zs.inputIndex;
					zs.inputIndex = inPos;
					writePos = winPos;
					return flushWindow(zs, c);
				}
				codeIndex = 0;
				state = 5;
			case 5:
				while (true) {
					t = tableHeader;
					if (!(codeIndex < 258 + (t & 0x1f) + ((t >> 5) & 0x1f))) {
						break;
					}
					t = bitLengthBits[0];
					while (bitCnt < t) {
						if (inLeft != 0) {
							c = 0;
							inLeft--;
							bitBufTemp |=
									(zs.input[inPos++] & 0xff) <<
									bitCnt;
							bitCnt += 8;
						} else {
							bitBuffer = bitBufTemp;
							bitCount = bitCnt;
							zs.inputAvailable = inLeft;
							zs.totalIn +=
									inPos - zs.inputIndex;
							zs.inputIndex = inPos;
							writePos = winPos;
							return flushWindow(zs, c);
						}
					}
					// Entry word 1 is the code's bit length and word 2 its symbol.
					t = huftTable[((bitLengthStart[0] + (bitBufTemp & BIT_MASKS[t])) * 3) + 1];
					s = huftTable[((bitLengthStart[0] + (bitBufTemp & BIT_MASKS[t])) * 3) + 2];
					// Symbols 0-15 are literal lengths; 16 repeats the previous length, and 17 and
					// 18 write runs of zeros.
					if (s < 16) {
						bitBufTemp >>>= t;
						bitCnt -= t;
						codeLengths[codeIndex++] = s;
					} else {
						int extraBits;
						int repeatCount;
						// Symbol 16 takes 2 extra bits and a base of 3, 17 takes 3 bits and base
						// 3, and 18 takes 7 bits and base 11. For example, 18 with extra value 20
						// writes 31 zeros.
						extraBits =
								(s == 18 ? 7 : s - 14);
						repeatCount =
								(s == 18 ? 11 : 3);
						while (bitCnt < (t + extraBits)) {
							if (inLeft != 0) {
								c = 0;
								inLeft--;
								bitBufTemp |=
										(zs.input[inPos++] & 0xff) <<
										bitCnt;
								bitCnt += 8;
							} else {
								bitBuffer = bitBufTemp;
								bitCount = bitCnt;
								zs.inputAvailable = inLeft;
								zs.totalIn +=
										inPos - zs.inputIndex;
								zs.inputIndex = inPos;
								writePos = winPos;
								return flushWindow(zs, c);
							}
						}
						bitBufTemp >>>= t;
						bitCnt -= t;
						repeatCount += bitBufTemp & BIT_MASKS[extraBits];

						bitBufTemp >>>= extraBits;
						bitCnt -= extraBits;
						t = codeIndex;
						// A run may not pass the declared total, and 16 needs a previous length to
						// copy.
						if (t + repeatCount > 258 + (tableHeader & 0x1f) + ((tableHeader >> 5) & 0x1f) ||
								(s == 16 && t < 1)) {
							codeLengths = null;
							state = 9;
							zs.message = "invalid bit length repeat";
							c = -3;
							bitBuffer = bitBufTemp;
							bitCount = bitCnt;
							zs.inputAvailable = inLeft;
							zs.totalIn +=
									inPos - zs.inputIndex;
							zs.inputIndex = inPos;
							writePos = winPos;
							return flushWindow(zs, c);
						}
						int fill = (s == 16 ? codeLengths[t - 1] : 0);
						do
							codeLengths[t++] = fill;
						while (--repeatCount != 0);
						codeIndex = t;
					}
				}
				bitLengthStart[0] = -1;
				int[] bl = new int[1];
				int[] bd = new int[1];
				int[] tl = new int[1];
				int[] td = new int[1];
				// Literal and distance tables are built with 9 and 6 lookup bits, and both tables
				// are placed in huftTable at the returned offsets.
				bl[0] = 9;
				bd[0] = 6;
				t = tableHeader;
				int treeResult;
				if ((treeResult = treeBuilder.dynamicTrees(
						257 + (t & 0x1f),
						1 + ((t >> 5) & 0x1f),
						codeLengths,
						bl,
						bd,
						tl,
						td,
						huftTable,
						zs)
								) != 0) {
					if (treeResult == -3) {
						codeLengths = null;
						state = 9;
					}
					bitBuffer = bitBufTemp;
					bitCount = bitCnt;
					zs.inputAvailable = inLeft;
					zs.totalIn +=
							inPos - zs.inputIndex;
					zs.inputIndex = inPos;
					writePos = winPos;
					return flushWindow(zs, treeResult);
				}
				codesDecoder.init(
						bl[0], bd[0], huftTable, tl[0], huftTable, td[0]);
				state = 6;
			case 6:
				// Fields are written back first because CodesDecoder works on the fields and the
				// stream directly; they are reloaded after it returns 1, which means the block
				// ended.
				bitBuffer = bitBufTemp;
				bitCount = bitCnt;
				zs.inputAvailable = inLeft;
				zs.totalIn +=
						inPos - zs.inputIndex;
				zs.inputIndex = inPos;
				writePos = winPos;
				if ((c = codesDecoder.process(this, zs, c)) != 1) {
					return flushWindow(zs, c);
				}
				c = 0;

				inPos = zs.inputIndex;
				inLeft = zs.inputAvailable;
				bitBufTemp = bitBuffer;
				bitCnt = bitCount;
				winPos = writePos;
				winFree = (winPos < readPos ?
						readPos - winPos - 1 :
						windowSize - winPos);

				if (lastBlock == 0) {
					state = 0;
					break;
				}
				state = 7;
			case 7:
				writePos = winPos;
				c = flushWindow(zs, c);
				winPos = writePos;

				// Bytes are still held in the window because the output is full; the state stays 7
				// until a later call drains it.
				if (readPos != writePos) {
					bitBuffer = bitBufTemp;
					bitCount = bitCnt;
					zs.inputAvailable = inLeft;
					zs.totalIn +=
							inPos - zs.inputIndex;
					zs.inputIndex = inPos;
					writePos = winPos;
					return flushWindow(zs, c);
				}
				state = 8;
			case 8:
				bitBuffer = bitBufTemp;
				bitCount = bitCnt;
				zs.inputAvailable = inLeft;
				zs.totalIn += inPos - zs.inputIndex;
				zs.inputIndex = inPos;
				writePos = winPos;
				// Returns 1 once the final block is decoded and fully drained.
				return flushWindow(zs, 1);
			case 9:
				bitBuffer = bitBufTemp;
				bitCount = bitCnt;
				zs.inputAvailable = inLeft;
				zs.totalIn +=
						inPos - zs.inputIndex;
				zs.inputIndex = inPos;
				writePos = winPos;
				return flushWindow(zs, -3);
			default:
				bitBuffer = bitBufTemp;
				bitCount = bitCnt;
				zs.inputAvailable = inLeft;
				zs.totalIn +=
						inPos - zs.inputIndex;
				zs.inputIndex = inPos;
				writePos = winPos;
				return flushWindow(zs, -2);
			}
		}
	}

	/**
	 * Drops the window and tables; inflate must not be called afterwards.
	 */
	final void free(InflateStream zs) {
		reset(zs, null);
		window = null;
		huftTable = null;
	}

	/**
	 * Copies decoded bytes from the window to the output, at most outputAvailable bytes. A -5
	 * status becomes 0 when any byte moves.
	 */
	final int flushWindow(InflateStream zs, int r) {
		int n;
		int p;
		int q;

		p = zs.outputIndex;
		q = readPos;
		// Up to the writer, or to the window end if the writer has wrapped behind the reader.
		n = (
				q <= writePos ?
				writePos :
				windowSize) - q;
		if (n > zs.outputAvailable) {
			n = zs.outputAvailable;
		}
		if (n != 0 && r == -5) {
			r = 0;
		}
		zs.outputAvailable -= n;
		zs.totalOut += n;

		if (checksumEnabled != null) {
			zs.checksum =
					checksum =
					Checksum.update(
					checksum, window, q, n);
		}

		System.arraycopy(window, q, zs.output, p, n);
		p += n;
		q += n;
		// wrap around to the start of the window
		if (q == windowSize) {
			q = 0;
			if (writePos == windowSize) {
				writePos = 0;
			}
			if (writePos > zs.outputAvailable) {
				n = zs.outputAvailable;
			} else {
				n = writePos;
			}
			if (n != 0 && r == -5) {
				r = 0;
			}
			zs.outputAvailable -= n;
			zs.totalOut += n;

			if (checksumEnabled != null) {
				zs.checksum =
						checksum =
						Checksum.update(
						checksum, window, 0, n);
			}

			System.arraycopy(window, 0, zs.output, p, n);
			p += n;
			q += n;
		}
		zs.outputIndex = p;
		readPos = q;
		return r;
	}
}
