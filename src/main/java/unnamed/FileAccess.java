/*
 * Abstract file access with open, size and close operations. A one-time class check records
 * whether the FileConnection API is present. create and listRoots always go to the
 * FileConnectionAccess implementation, whatever that check found.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public abstract class FileAccess {

    /**
     * Computed once when the class is initialised. It does not change for the life of the program.
     */
    private static final boolean fileConnectionAvailable = checkFileConnection();

    private static boolean checkFileConnection() {
        try {
            // Only loads the class by name; no connection is opened here.
            Class.forName("javax.microedition.io.file.FileConnection");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isFileConnectionAvailable() {
        return fileConnectionAvailable;
    }

    public static FileAccess create() {
        return new FileConnectionAccess();
    }

    public static Vector listRoots(String path, boolean filesOnly) {
        return FileConnectionAccess.list(path, filesOnly);
    }

    public abstract void setRoot(String root);

    public abstract OutputStream openOutputStream();
    public abstract InputStream  openInputStream();

    public abstract void close();

    public abstract long fileSize();

    public abstract long availableSize();

    public abstract String getName();
}
