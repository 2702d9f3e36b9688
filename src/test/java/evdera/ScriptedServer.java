package evdera;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

/**
 * A web service on this machine that answers each request path with the status and body the test
 * sets, for the error and parsing cases the stand-in never makes.
 */
final class ScriptedServer {

    private final HttpServer http;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();

    ScriptedServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            Object[] a = new Object[] { 404, "" };
            for (Map.Entry<String, Object[]> e : answers.entrySet()) {
                if (ex.getRequestURI().getPath().startsWith(e.getKey())) {
                    a = e.getValue();
                }
            }
            byte[] body = ((String) a[1]).getBytes("UTF-8");
            ex.sendResponseHeaders((Integer) a[0], body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        http.start();
    }

    /** Answers requests whose path starts with prefix. */
    void answer(String prefix, int status, String body) {
        answers.put(prefix, new Object[] { status, body });
    }

    String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }
}
