/*
 * Serves each loopback request from a single handler that maps the URL path under root. It returns
 * the file's bytes, or for a .zip path the sibling folder zipped in memory with entries in sorted
 * name order, or otherwise a plain-text 404. Headers are sent with the exact body length before
 * the body is written, and the exchange is always closed in finally.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the effects server behind BaseRequest.BASE_URL (a static file host that cannot be had
 * here). It serves the files of a data folder (stubs/server/data) over HTTP on this machine, on a
 * free port, with Content-Length. A request for "name.zip" where the data folder holds no such file
 * but a folder "name" gets that folder zipped on the fly, its files at the archive root, so the
 * effects live in stubs/ as plain folders. Tests and the start command call start(...) and set
 * BaseRequest.BASE_URL to getUrl().
 */
public class EffectsServer implements HttpHandler {
    public static final File DEFAULT_ROOT = new File("stubs/server/data");

    private final File root;
    private final HttpServer server;

    private EffectsServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Port 0 picks a free port. */
    public static EffectsServer start(File root, int port) throws IOException {
        return new EffectsServer(root, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path);
            byte[] body = null;
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (path.endsWith(".zip")) {
                File folder = new File(file.getPath().substring(0, file.getPath().length() - 4));
                if (folder.isDirectory()) {
                    body = zip(folder);
                }
            }
            if (body == null) {
                body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(404, body.length);
            } else {
                exchange.getResponseHeaders().set("Content-Type", contentType(path));
                exchange.sendResponseHeaders(200, body.length);
            }
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".zip")) {
            return "application/zip";
        }
        return "text/html; charset=utf-8";
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addFiles(zip, folder, "");
        zip.close();
        return bytes.toByteArray();
    }

    private static void addFiles(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}
