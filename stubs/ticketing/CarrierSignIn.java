/*
 * Stand-in for the carrier's sign-in (OAuth) pages: the middleware page grants the number a token
 * at once and redirects to the app's callback URL with a code; the callback answers a short page.
 */
package ticketing;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

class CarrierSignIn {

    static void handle(TicketingServer server, HttpExchange ex, Map<String, String> q) throws IOException {
        if (ex.getRequestURI().getPath().equals("/gl_middleware.php")) {
            String mobtel = q.get("mobtel");
            if (mobtel == null || mobtel.isEmpty()) {
                TicketingServer.send(ex, 400, TicketingServer.object("error", "mobtel is required"));
                return;
            }
            synchronized (server) {
                server.tokens.add(mobtel);
            }
            ex.getResponseHeaders().set("Location", server.baseUrl() + "globelabs_token/callback?code=" + UUID.randomUUID());
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else {
            byte[] page = "<html><body>Signed in. You can go back to the app.</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        }
    }
}
