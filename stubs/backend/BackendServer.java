// Stand-in for the app's backend (/rest/v2, /rest/media, /rest/instagram), the AdWalk backend (/rest/pb) and, as a plain route, the reverse geocode; state in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Executors;

/**
 * Listens on 127.0.0.1 at the port of the feecha.server setting (the same setting points the app
 * here). The neighbourhoods come from src/main/assets/sghoods.txt, read at start. Requests are
 * handled one at a time.
 */
public class BackendServer implements HttpHandler {

    public static final String DEFAULT_URL = "http://127.0.0.1:8642";

    private static HttpServer running;

    final Accounts accounts;
    final Posts posts;
    final Feeds feeds;
    final Media media;
    final Extras extras;

    BackendServer(String baseUrl, File neighbourhoods) throws IOException {
        accounts = new Accounts(this);
        posts = new Posts(this);
        feeds = new Feeds(this, neighbourhoods);
        media = new Media(this, baseUrl);
        extras = new Extras();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend: listening at " + System.getProperty("feecha.server", DEFAULT_URL));
    }

    /**
     * Starts the server unless it runs already: a port in use counts as the server started before
     * (by another class loader of the same tests, or another process).
     */
    public static synchronized void start() throws IOException {
        if (running != null) {
            return;
        }
        String url = System.getProperty("feecha.server", DEFAULT_URL).replaceAll("/+$", "");
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), URI.create(url).getPort()), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", new BackendServer(url, new File("src/main/assets/sghoods.txt")));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        running = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            try {
                synchronized (this) {
                    if (!(accounts.handle(call) || posts.handle(call) || feeds.handle(call) || media.handle(call)
                            || extras.handle(call))) {
                        call.send(404, "text/plain", ("No endpoint " + exchange.getRequestMethod() + " "
                                + exchange.getRequestURI().getPath()).getBytes("UTF-8"));
                    }
                }
            } catch (Failure failure) {
                call.sendStatus(failure.code, failure.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                call.sendStatus(StatusCode.SERVICE_ERROR_RETRY, "Something went wrong, please try again");
            }
        } finally {
            exchange.close();
        }
    }
}
