/*
 * Implements FileAccess over a JSR-75 FileConnection held between calls. setRoot opens the path
 * and the stream and size methods work on that file until close(). The static list() enumerates
 * the file system roots or a folder. I/O errors are caught and turned into null, -1 or an empty or
 * partial result.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Files through JSR-75: "root1/a.txt" names file:///root1/a.txt. I/O failures give null or -1.
 */
final class FileConnectionAccess extends FileAccess {

    private FileConnection file;

    /**
     * Closing first releases any earlier file. After a failed open, file stays null.
     */
    public final void setRoot(String root) {
        close();
        try {
            file = (FileConnection) Connector.open("file:///" + root);
        } catch (IOException e) {
            // no file
        }
    }

    /**
     * Creates the file, or empties it.
     */
    public final OutputStream openOutputStream() {
        try {
            // An existing file is truncated, so bytes past the new end cannot remain from an
            // earlier write.
            if (file.exists())
                file.truncate(0);
            else
                file.create();
            return file.openOutputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public final InputStream openInputStream() {
        try {
            return file.openInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * file is cleared even when closing fails, so a second close does nothing.
     */
    public final void close() {
        try {
            if (file != null)
                file.close();
        } catch (IOException e) {
            // closed anyway
        }
        file = null;
    }

    public final long fileSize() {
        try {
            return file.fileSize();
        } catch (IOException e) {
            return -1;
        }
    }

    public final long availableSize() {
        return file.availableSize();
    }

    public final String getName() {
        return file.getName();
    }

    /**
     * The roots for "", else the entries of that folder; folders, ending in '/', left out when
     * filesOnly.
     */
    static Vector list(String path, boolean filesOnly) {
        Vector result = new Vector();
        try {
            // An empty path opens nothing and lists the registered roots instead.
            FileConnection folder = path.length() == 0 ? null : (FileConnection) Connector.open("file:///" + path);
            Enumeration entries = folder == null ? FileSystemRegistry.listRoots() : folder.list();
            while (entries.hasMoreElements()) {
                String name = (String) entries.nextElement();
                if (!filesOnly || !name.endsWith("/"))
                    result.addElement(name);
            }
            // The folder is closed only after a complete listing. After an error, whatever was
            // collected is returned without closing it.
            if (folder != null)
                folder.close();
        } catch (IOException e) {
            // what was listed so far
        }
        return result;
    }
}
