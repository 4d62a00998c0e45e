/*
 * Checks FileAccess against microemu's FileConnection implementation, which a class-wide setup
 * registers on a temporary folder so that its sub-folder root1 is the only root. The setup has to
 * run before any test because FileAccess reaches files only through that registered file system.
 * All tests share one folder, so a file one test creates stays visible to the others. The tests
 * cover availability, writing, reading, the size and name of one file, the listing of roots and
 * folder contents, and the defaults of NullResult.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Collections;
import java.util.Vector;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class FilesTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /** The host's part: microemu's file system on a folder whose sub-folders are the roots. */
    @BeforeClass
    public static void registerFileSystem() throws Exception {
        // Creating sub/inner gives root1 a folder that holds a folder; listsRootsAndFolders later
        // adds a file beside inner.
        new File(folder.getRoot(), "root1/sub/inner").mkdirs();
        new org.microemu.cldc.file.FileSystem().registerImplementation(
                Collections.singletonMap("fsRoot", folder.getRoot().getAbsolutePath()));
    }

    @Test
    public void fileConnectionIsAvailable() {
        assertTrue(FileAccess.isFileConnectionAvailable());
    }

    @Test
    public void fileRoundTrip() throws Exception {
        FileAccess file = FileAccess.create();
        file.setRoot("root1/a.txt");
        // The 19-byte text is written first and the 4-byte "chat" second, so the asserts below
        // hold only if opening the output stream again replaces the old content rather than
        // writing over its start.
        for (String text : new String[] {"a longer first text", "chat"}) {
            OutputStream out = file.openOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = file.openInputStream();
        byte[] read = new byte[16];
        // A 16-byte buffer would take 16 bytes of the old text if it were still there; one read is
        // expected to return exactly 4.
        assertEquals("chat", new String(read, 0, in.read(read), "UTF-8"));
        in.close();
        assertEquals(4, file.fileSize());
        assertTrue(file.availableSize() > 0);
        assertEquals("a.txt", file.getName());

        // The same FileAccess is pointed at a file that does not exist, and opening it is expected
        // to give null rather than throw.
        file.setRoot("root1/missing.txt");
        assertNull(file.openInputStream());
        file.close();
    }

    @Test
    public void listsRootsAndFolders() throws Exception {
        new File(folder.getRoot(), "root1/sub/b.txt").createNewFile();
        // An empty path lists the roots, and a folder's name carries a trailing slash.
        assertEquals(Collections.singletonList("root1/"), FileAccess.listRoots("", false));
        Vector all = FileAccess.listRoots("root1/sub/", false);
        assertTrue(all.size() == 2 && all.contains("inner/") && all.contains("b.txt"));
        // With the flag true, folders are left out, so "inner/" drops and only the file remains.
        assertEquals(Collections.singletonList("b.txt"), FileAccess.listRoots("root1/sub/", true));
    }

    @Test
    public void nullResultIsEnabledAndEmpty() {
        NullResult result = new NullResult();
        assertTrue(result.enabled);
        assertNull(result.getNullString());
        assertEquals(0, result.getZero());
    }
}
