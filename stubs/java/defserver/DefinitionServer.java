// Stand-in for the online definition server: a small local HTTP server over a folder of .ini files.
package defserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GET /ini/getinifile.php?signature=S with {"ini_file": "<encoded url>"} when an .ini of
 * the folder declares signature = "S", else {"error_message": ...}; serves the files under
 * /ini/files/NAME. A folder that can't be listed gives HTTP 500.
 * Run: java -cp target/classes defserver.DefinitionServer FOLDER [PORT], then set the app's
 * DEFINITION_SERVER setting to 127.0.0.1:PORT.
 */
public final class DefinitionServer {
    private static final Pattern SIGNATURE = Pattern.compile("\\s*signature\\s*=\\s*\"(.*)\".*");

    private final HttpServer server;
    private final File folder;

    public DefinitionServer(File folder, int port) throws IOException {
        this.folder = folder;
        // Binds to the loopback address only, so just programs on this machine can reach it,
        // unlike the online server, which answers over the network.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ini/getinifile.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lookup(exchange);
            }
        });
        server.createContext("/ini/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        server.start();
    }

    /** host:port, the value of the DEFINITION_SERVER setting. */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void lookup(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String signature = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("signature=")) {
                signature = URLDecoder.decode(pair.substring(10), "UTF-8");
            }
        }
        File[] files = folder.listFiles();
        if (files == null) {
            send(exchange, 500, "text/plain", "definition folder unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = "{\"error_message\": \"No definition for this signature\"}";
        for (File file : files) {
            if (file.getName().toLowerCase().endsWith(".ini") && signature.trim().equals(signatureOf(file))) {
                String url = "http://" + getAddress() + "/ini/files/" + URLEncoder.encode(file.getName(), "UTF-8");
                json = "{\"ini_file\": \"" + URLEncoder.encode(url, "UTF-8") + "\"}";
                break;
            }
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String signatureOf(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()), "Cp1252"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = SIGNATURE.matcher(line);
                if (m.matches()) {
                    return m.group(1).trim();
                }
            }
            return null;
        } finally {
            reader.close();
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, new File(path.substring("/ini/files/".length())).getName());
        if (file.isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        DefinitionServer server = new DefinitionServer(new File(args.length > 0 ? args[0] : "."),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Definition server on " + server.getAddress() + " serving " + server.folder.getAbsolutePath());
    }
}
