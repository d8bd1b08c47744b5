/*
 * Stand-in for the maker's backend, which cannot be had here: a small HTTP server that takes the
 * phone registrations that mOKhttpUtil.registerMobilePhoneInformation posts, keeps each one,
 * prints what arrived and answers with how many it holds.
 * Run: java stubs/BackendStub.java PORT   (the app posts to http://localhost:8080/register unless
 * the system property dsp.backend.url says otherwise)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStub {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        List<Map<String, String>> registrations = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> phone = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                phone.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            int count;
            synchronized (registrations) {
                registrations.add(phone);
                count = registrations.size();
            }
            System.out.println("registration " + count + ": " + phone);
            byte[] answer = ("{\"registrations\":" + count + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("backend stand-in listening on http://localhost:" + port + "/register");
    }
}
