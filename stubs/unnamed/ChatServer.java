/*
 * Stand-in for the chat server, which can't be had here: contact lists in memory, any password,
 * and the replies to status requests, over UTF-8 lines with fields split by a tab.
 */
package unnamed;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class ChatServer implements Runnable {

    /** Each account's list: address to "name TAB groupId TAB flags". */
    private final Map<String, Map<String, String>> lists = new HashMap<>();
    /** The account of each open, signed-in connection. */
    private final List<String> signedIn = new ArrayList<>();
    private final ServerSocket socket;

    public ChatServer(int port) throws IOException {
        socket = new ServerSocket(port);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Serves in a daemon thread until close(). */
    public ChatServer start() {
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void close() throws IOException {
        socket.close();
    }

    /** Serves on the port given until stopped. */
    public static void main(String[] args) throws IOException {
        new ChatServer(Integer.parseInt(args[0])).run();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void serve(Socket client) {
        String account = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true)) {
            List<String[]> request = new ArrayList<>();
            for (String line; (line = in.readLine()) != null && !line.equals("quit"); ) {
                String[] f = line.split("\t", -1);
                synchronized (this) {
                    if (f[0].equals("fetch")) {
                        if (account == null)
                            signedIn.add(account = f[1]);
                        for (Map.Entry<String, String> e : list(account).entrySet())
                            out.println(e.getKey() + "\t" + e.getValue() + "\t" + (signedIn.contains(e.getKey()) ? 1 : 0));
                        out.println(".");
                    } else if (f[0].equals("update") && account != null) {
                        list(account).put(f[1], f[2] + "\t" + f[3] + "\t" + f[4]);
                        out.println("ok");
                    } else if (f[0].equals("remove") && account != null) {
                        list(account).remove(f[1]);
                        out.println("ok");
                    } else if (line.isEmpty()) {
                        out.println(statusReply(request));
                        request.clear();
                    } else {
                        request.add(f);
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (this) {
                signedIn.remove(account);
            }
        }
    }

    private Map<String, String> list(String account) {
        return lists.computeIfAbsent(account, a -> new LinkedHashMap<>());
    }

    /** p without an address in field 83 of section 81; L when it is an account or on a list; else K. */
    private String statusReply(List<String[]> request) {
        String address = "";
        for (String[] field : request)
            if (field[0].equals("81") && field[1].equals("83"))
                address = field[2];
        if (address.isEmpty())
            return "p";
        for (Map.Entry<String, Map<String, String>> list : lists.entrySet())
            if (list.getKey().equals(address) || list.getValue().containsKey(address))
                return "L";
        return "K";
    }
}
