/*
 * Starts a local chat server and a file root in a temp folder, then drives a ChatClient through
 * its steps in order. It connects, adds a contact, reconnects to load the list again, and sends a
 * status request on a Form. It then saves the contacts to a file, reads them back into a fresh
 * client, inflates a zlib stream made by java.util.zip.Deflater, and disconnects.
 */
package unnamed;

import java.io.*;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.Deflater;

/**
 * Does the host's part (server, file system, config), then uses the library as a caller would.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The client's server URL below is built from server.port(), the port this server reports.
        ChatServer server = new ChatServer(0).start();
        File folder = Files.createTempDirectory("chat").toFile();
        // root1 must exist in the folder before "root1/contacts.bin" is opened further down.
        new File(folder, "root1").mkdir();
        new org.microemu.cldc.file.FileSystem().registerImplementation(
                Collections.singletonMap("fsRoot", folder.getPath()));
        ChatClient client = new ChatClient();
        client.config.account = "ann@chat.test";
        client.config.server = "socket://localhost:" + server.port();

        client.connect();
        System.out.println("connect: connected " + client.isConnected() + ", " + client.contacts.size() + " contacts");
        client.addContact(client.createContact("bob@chat.test", "Bob"));
        client.disconnect();
        // The second connect loads the contact list again, so the loop below prints what that load
        // returned.
        client.connect();
        for (Object each : client.contacts)
            System.out.println("contact: " + ((Contact) each).getAddress() + " " + ((Contact) each).getName());

        Form form = new Form(new Connection(client.config.server), new String[] {"bob@chat.test"});
        form.pending = true;
        client.prepareMessage(form);
        System.out.println("status request: result " + form.connection.result);

        FileAccess file = FileAccess.create();
        file.setRoot("root1/contacts.bin");
        DataOutputStream out = new DataOutputStream(file.openOutputStream());
        client.writeContacts(out);
        out.close();
        System.out.println("saved: " + file.fileSize() + " bytes");
        // A fresh client starts with no contacts, so whatever it prints comes only from the bytes
        // in the file.
        ChatClient reader = new ChatClient();
        reader.readContacts(new DataInputStream(file.openInputStream()));
        file.close();
        System.out.println("read back: " + ((Contact) reader.contacts.elementAt(0)).getAddress());

        Deflater deflater = new Deflater();
        deflater.setInput("hello hello hello chat".getBytes("UTF-8"));
        deflater.finish();
        InflateStream zs = new InflateStream();
        zs.input = new byte[64];
        // Deflater writes a zlib stream by default, with the method and check header and the
        // Adler-32 trailer that InflateStream requires; deflate returns how many bytes it wrote,
        // and that count becomes the available input.
        zs.inputAvailable = deflater.deflate(zs.input);
        zs.output = new byte[64];
        // The output starts at index 0, so outputIndex read after inflate() is the length of the
        // text.
        zs.outputAvailable = 64;
        int result = zs.inflate();
        System.out.println("inflate: " + result + ", " + new String(zs.output, 0, zs.outputIndex, "UTF-8"));

        client.disconnect();
        System.out.println("disconnect: connected " + client.isConnected());
        server.close();
    }
}
