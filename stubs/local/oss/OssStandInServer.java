/*
 * Stand-in for the OSS service, which can't be reached here (written for this project, not the
 * maker's server): a small local HTTP server on the JDK's com.sun.net.httpserver.
 * PUT /<bucket>/<key> stores the body as <folder>/<bucket>/<key> and answers 200 with an ETag of
 * the body's MD5; a request whose Authorization header doesn't carry the access key id that the
 * server was started with gets 403; anything else 404.
 * Alone: java -cp target/classes local.oss.OssStandInServer <port> <folder> <accessKeyId>
 */
package local.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OssStandInServer {
    private final HttpServer server;

    public OssStandInServer(int port, final File folder, final String accessKeyId) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, folder, accessKeyId));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange, File folder, String accessKeyId) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        if (authorization == null || !authorization.startsWith("OSS " + accessKeyId + ":")) {
            status = 403;
        } else if ("PUT".equals(exchange.getRequestMethod()) && path.indexOf('/', 1) > 1) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            File file = new File(folder, path.substring(1));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static String md5(byte[] body) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        new OssStandInServer(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("OSS stand-in on http://127.0.0.1:" + args[0] + ", storing under " + args[1]);
    }
}
