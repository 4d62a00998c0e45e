/*
 * Keeps one stream connection to the chat server, opened in the constructor and ended by close().
 * call() writes one UTF-8 line and reads one reply line, and next() reads a further reply without
 * writing. Every failure turns into null or connected false. The static helpers split
 * tab-separated fields and read and write lines; Connection uses readLine too.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * One connection to the chat server: UTF-8 lines, fields split by a tab.
 */
class ServerList {

    boolean connected;

    private StreamConnection connection;
    private InputStream in;
    private OutputStream out;

    /**
     * connected stays false when the server cannot be reached.
     */
    ServerList(String url) {
        try {
            connection = (StreamConnection) Connector.open(url);
            in = connection.openInputStream();
            out = connection.openOutputStream();
            connected = true;
        } catch (IOException e) {
            close();
        }
    }

    /**
     * Sends a line and returns the first reply line; null when not connected or the exchange fails.
     */
    final String call(String line) {
        // A null line writes nothing and only reads, which is how next() gets the lines after the
        // first.
        try {
            if (connected) {
                writeLine(out, line);
                return readLine(in);
            }
        } catch (IOException e) {
            // no reply
        }
        return null;
    }

    final String next() {
        return call(null);
    }

    /**
     * Sends quit and closes the connection.
     */
    final void close() {
        // quit is sent only while connected. connected is false afterwards even if sending or
        // closing fails.
        try {
            if (connected)
                writeLine(out, "quit");
            if (connection != null)
                connection.close();
        } catch (IOException e) {
            // closing anyway
        }
        connected = false;
    }

    /**
     * For example, "a\tb\t" gives ["a", "b", ""], and a line with no tab gives a single field.
     */
    static String[] split(String line) {
        Vector fields = new Vector();
        int start = 0;
        for (int tab; (tab = line.indexOf('\t', start)) >= 0; start = tab + 1)
            fields.addElement(line.substring(start, tab));
        fields.addElement(line.substring(start));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    /**
     * Writes the line unless it is null.
     */
    static void writeLine(OutputStream out, String line) throws IOException {
        if (line != null) {
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        }
    }

    /**
     * Bytes are collected until '\n' and decoded together, so multi-byte UTF-8 characters stay
     * whole. A '\r' is kept, and end of stream before the newline throws EOFException.
     */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; line.write(b))
            if (b < 0)
                throw new EOFException();
        return new String(line.toByteArray(), "UTF-8");
    }
}
