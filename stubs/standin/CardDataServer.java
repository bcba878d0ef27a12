/*
 * Stand-in for the servers the app reaches over plain http, which can't be had here: the TCGplayer
 * and CardShark price queries, the card images on www.wizards.com and Gatherer's set symbols. The
 * app uses it as its http proxy (the JVM's http.proxyHost and http.proxyPort), so every request
 * arrives with its real URL. Prices come from prices.csv beside this file, card images from
 * images/<set>/<card>.png and set symbols from symbols/<set>_<rarity>.png; anything else gets 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CardDataServer {

    private final File mDir;
    private final List<String[]> mPrices = new ArrayList<>();
    private final HttpServer mServer;
    private int mRequests;

    /** Serves the data of the given folder on a free port of this machine. */
    public CardDataServer(File dir) throws IOException {
        mDir = dir;
        for (String line : Files.readAllLines(new File(dir, "prices.csv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                mPrices.add(line.split(","));
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", this::answer);
        mServer.start();
    }

    /** Runs the server on its own; the folder of prices.csv is the argument (default stubs/standin). */
    public static void main(String[] args) throws IOException {
        CardDataServer server = new CardDataServer(new File(args.length > 0 ? args[0] : "stubs/standin"));
        System.out.println("Serving on localhost:" + server.mServer.getAddress().getPort()
                + "; point http.proxyHost and http.proxyPort at it");
    }

    /** Points this JVM's plain-http connections at the server. */
    public CardDataServer useAsProxy() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    /** Number of requests answered so far, found or not. */
    public synchronized int requests() {
        return mRequests;
    }

    private void answer(HttpExchange exchange) throws IOException {
        synchronized (this) {
            mRequests++;
        }
        URI uri = exchange.getRequestURI();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String host = String.valueOf(uri.getHost());
        String path = uri.getPath();
        byte[] body = null;
        String type = "text/xml";
        if (host.equals("partner.tcgplayer.com") && path.equals("/x3/phl.asmx/p")) {
            String[] row = findPrice(query.get("p"), query.get("s"));
            if (row != null) {
                body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><products><product><id>" + row[0] + "</id><hiprice>"
                        + row[5] + "</hiprice><lowprice>" + row[3] + "</lowprice><avgprice>" + row[4]
                        + "</avgprice><foilavgprice>" + row[6] + "</foilavgprice></product></products>").getBytes(StandardCharsets.UTF_8);
            }
        } else if (host.equals("www.cardshark.com") && path.equals("/API/MTGTracker/Get-Price.aspx")) {
            String[] row = findPrice(query.get("CardName"), query.get("CardSet"));
            if (row != null) {
                body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><price>" + row[4] + "</price><foilprice>"
                        + row[6] + "</foilprice></response>").getBytes(StandardCharsets.UTF_8);
            }
        } else if (host.equals("www.wizards.com") && path.startsWith("/global/images/magic/") && path.endsWith(".jpg")) {
            // The app asks for .jpg; the placeholders are PNG files, which its image decoding reads too.
            body = readFile("images/" + path.substring("/global/images/magic/".length(), path.length() - 4) + ".png");
            type = "image/png";
        } else if (host.equals("gatherer.wizards.com") && path.equals("/Handlers/Image.ashx") && "symbol".equals(query.get("type"))) {
            body = readFile("symbols/" + query.get("set") + "_" + query.get("rarity") + ".png");
            type = "image/png";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The row of the card in the set, or its first row when no set is asked for. */
    private String[] findPrice(String card, String set) {
        if (card == null) {
            return null;
        }
        for (String[] row : mPrices) {
            if (row[1].equalsIgnoreCase(card.trim()) && (set == null || set.isEmpty() || row[2].equalsIgnoreCase(set))) {
                return row;
            }
        }
        return null;
    }

    private byte[] readFile(String name) throws IOException {
        File file = new File(mDir, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
