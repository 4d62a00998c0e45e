/*
 * Compresses generated text with java.util.zip.Deflater in zlib format and inflates it with
 * InflateStream, which is driven through its public buffer fields in the manner of a zlib stream.
 * The inflate helper refills input and output windows between calls, so the same code covers
 * one-shot and byte-by-byte decoding. Successful runs are checked against the original bytes, the
 * totals and an Adler-32 checksum; malformed streams must end in a data error with zlib's message.
 * As in zlib, a call returns 0 on progress, 1 at the end of the stream, -5 when the given buffers
 * allow no progress, and -3 on bad data.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.Deflater;

import org.junit.Test;

public class InflateStreamTest {

    /** Text with repeats and noise, so Deflater makes dynamic-code blocks. */
    private static byte[] text(int size) {
        StringBuilder text = new StringBuilder();
        // A fixed seed makes the text the same on every run, so failures repeat.
        Random random = new Random(7);
        while (text.length() < size)
            text.append("contact ").append(random.nextInt(500)).append(random.nextBoolean() ? " online\n" : " away ");
        return text.substring(0, size).getBytes();
    }

    private static byte[] deflate(byte[] data, int level) {
        Deflater deflater = new Deflater(level);
        deflater.setInput(data);
        deflater.finish();
        // Data length plus 64 is room enough even for level 0: 100000 bytes need two stored blocks
        // at 5 header bytes each, plus 2 header and 4 trailer bytes, 16 in all, so one deflate
        // call finishes.
        byte[] out = new byte[data.length + 64];
        return Arrays.copyOf(out, deflater.deflate(out));
    }

    /** Feeds inStep bytes at a time into an output buffer of outSize until the end or an error. */
    private static int inflate(InflateStream zs, byte[] data, int inStep, int outSize, ByteArrayOutputStream result) {
        zs.input = data;
        zs.output = new byte[outSize];
        int r;
        do {
            // inflate advances inputIndex, so the window is recomputed from it each round; with
            // inStep 1 every call sees at most one new byte.
            zs.inputAvailable = Math.min(inStep, data.length - zs.inputIndex);
            // Output restarts at 0 each round, and whatever was produced is copied to result
            // before the next call overwrites it.
            zs.outputIndex = 0;
            zs.outputAvailable = outSize;
            r = zs.inflate();
            result.write(zs.output, 0, zs.outputIndex);
        } while (r == 0 || r == -5 && zs.inputIndex < data.length);
        return r;
    }

    private static void assertInflates(byte[] original, byte[] data, int inStep, int outSize) {
        InflateStream zs = new InflateStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // zs.message is the assert message, so a failure shows inflate's own error text.
        assertEquals(zs.message, 1, inflate(zs, data, inStep, outSize, result));
        assertArrayEquals(original, result.toByteArray());
        // totalIn must equal the whole stream, including the 4-byte trailer, so the end is reached
        // only after the checksum is read.
        assertEquals(data.length, zs.totalIn);
        assertEquals(original.length, zs.totalOut);
        Adler32 adler = new Adler32();
        adler.update(original);
        assertEquals(adler.getValue(), zs.checksum);
        zs.end();
    }

    @Test
    public void storedFixedAndDynamicBlocksInflate() {
        // The index is the expected block type: level 0 gives stored (0), the short repetitive
        // string gives fixed codes (1), and longer text at level 6 gives dynamic codes (2).
        byte[][] originals = {text(5000), "hello hello chat".getBytes(), text(5000)};
        for (int kind = 0; kind < 3; kind++) {
            byte[] data = deflate(originals[kind], kind == 0 ? 0 : 6);
            // Byte 2 is the first block header after the 2-byte zlib header; bit 0 marks the last
            // block and bits 1–2 are the type, e.g. 0x05 gives (5>>1)&3 = 2, dynamic.
            assertEquals("block type", kind, (data[2] >> 1) & 3);
            assertInflates(originals[kind], data, data.length, 1 << 17);
        }
    }

    @Test
    public void piecewiseFeedResumes() {
        byte[] original = text(100000);
        // One input byte and a 7-byte output per call force inflate to stop and resume inside
        // headers, codes and copies; at level 0 the 100000 bytes span two stored blocks, since one
        // holds at most 65535.
        assertInflates(original, deflate(original, 6), 1, 7);
        assertInflates(original, deflate(original, 0), 1, 7);
    }

    private static void assertFails(String message, byte[] data) {
        InflateStream zs = new InflateStream();
        assertEquals(-3, inflate(zs, data, data.length, 1024, new ByteArrayOutputStream()));
        assertEquals(message, zs.message);
    }

    @Test
    public void badDataFails() {
        // The header check needs (CMF*256+FLG) % 31 == 0: 0x789c is 30876 = 31*996, so 0x789d
        // leaves remainder 1.
        assertFails("incorrect header check", new byte[] {0x78, (byte) 0x9d, 0, 0});
        // 0x07 has the last-block bit set and block type (7>>1)&3 = 3, which is reserved.
        assertFails("invalid block type", new byte[] {0x78, (byte) 0x9c, 0x07});
        // a stored block of length 5 whose complement is 5 too
        assertFails("invalid stored block lengths", new byte[] {0x78, 0x01, 0x01, 0x05, 0x00, 0x05, 0x00});
        // a dynamic block whose 19 code-length codes are all one bit long
        assertFails("oversubscribed dynamic bit lengths tree",
                new byte[] {0x78, (byte) 0x9c, 0x05, (byte) 0xe0, (byte) 0x93, 0x24, 0x49, (byte) 0x92, 0x24, 0x49, (byte) 0x92, 0});
        byte[] data = deflate(text(1000), 6);
        // Flipping the low bit of the last byte changes only the stored Adler-32 value, so the
        // data inflates fully and fails only at the final check.
        data[data.length - 1] ^= 1;
        assertFails("incorrect data check", data);
    }
}
