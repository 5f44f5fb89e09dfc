// Stand-in for the vendor's file server: serves, over HTTP on this machine, the files the native stand-in holds.
package com.ixvivik.qihua.stub;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The file server (GUIDE §5): GET /name answers the file stored under that name: first one that
 * store() took (an upload), else the file of that name beside the server-data file (qihua.server),
 * so the server data can name pictures, voice clips and packages by file name. It listens on the
 * loopback address, on the port of qihua.fileport (0 or none: any free port).
 */
public class FileServer {
    private static HttpServer http;
    private static File root;
    private static final AtomicInteger serial = new AtomicInteger();

    /** The address the client puts after "http://": host:port/ */
    public static synchronized String address() {
        start();
        return "127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Keeps a copy of file f, as an upload; returns the name it is served under. */
    public static synchronized String store(File f) throws IOException {
        start();
        String name = System.currentTimeMillis() + "_" + serial.incrementAndGet() + "_" + f.getName().replaceAll("[^\\w.-]", "_");
        Files.copy(f.toPath(), new File(root, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return name;
    }

    /** The file served under name (a path whose last part is the name is the same file), or null. */
    public static synchronized File file(String name) {
        start();
        if (name == null) return null;
        String n = name.substring(name.lastIndexOf('/') + 1);
        if (n.isEmpty() || n.equals("..")) return null;
        File f = new File(root, n);
        if (f.isFile()) return f;
        File data = new File(System.getProperty("qihua.server", "")).getAbsoluteFile().getParentFile();
        f = data == null ? null : new File(data, n);
        return f != null && f.isFile() ? f : null;
    }

    private static void start() {
        if (http != null) return;
        try {
            root = Files.createTempDirectory("qihua-files").toFile();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("qihua.fileport", 0)), 16);
            http.createContext("/", ex -> {
                File f = file(URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8"));
                if (f == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.sendResponseHeaders(200, f.length());
                    try (OutputStream out = ex.getResponseBody()) { Files.copy(f.toPath(), out); }
                }
                ex.close();
            });
            http.start();
        } catch (IOException e) {
            throw new IllegalStateException("file server: " + e.getMessage(), e);
        }
    }
}
