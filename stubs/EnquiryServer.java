import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the enquiry server, which can't be had: an HTTPS server on 127.0.0.1 that takes
 * the form the app posts to /enquiry.php, records each enquiry by printing it, and answers
 * {"success":1}, or {"success":0,"error_msg":...} naming the field that is missing or wrong. Its
 * key is in stubs/enquiry-server.p12, whose certificate the app pins as res/raw/checkthisone.
 * Run from the project folder: java stubs/EnquiryServer.java PORT
 */
public class EnquiryServer {

    static final String[] FIELDS = {"tag", "email", "query", "fname", "lname", "phoneno"};

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/enquiry-server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/enquiry.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        System.out.println("Enquiry server on https://enquiry-server.example:" + args[0] + "/enquiry.php");
    }

    static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String error = "POST".equals(exchange.getRequestMethod()) ? null : "Use POST";
        for (String field : FIELDS) {
            if (error == null && (form.get(field) == null || form.get(field).isEmpty()))
                error = "Missing " + field;
        }
        if (error == null && !"enquiry".equals(form.get("tag")))
            error = "Unknown tag " + form.get("tag");
        String reply;
        if (error == null) {
            System.out.println("Enquiry: " + form);
            reply = "{\"success\":1}";
        } else {
            reply = "{\"success\":0,\"error_msg\":\"" + error + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
