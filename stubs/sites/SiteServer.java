/*
 * Stand-in for the sites the app talks to: the song search (first page and load-more), the search
 * hints, the album-art search and its images, the lyrics search and pages, the song files and the
 * app-moved notice. Every answer is computed from the request and from catalogue.tsv (id, artist,
 * title, duration, lyrics with "|" between lines) in the data folder; a notice is the file
 * <package>.json in the notice folder. Start it with
 *   java -cp target/classes sites.SiteServer PORT [DATA_DIR]
 * and point the app at it with -Dsite.base=http://127.0.0.1:PORT.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SiteServer implements HttpHandler {

    public static final int PAGE_SIZE = 2;

    private final List<String[]> songs = new ArrayList<String[]>();
    private final File dataDir;
    private final File noticeDir;
    private final HttpServer server;

    public SiteServer(int port, File dataDir, File noticeDir) throws IOException {
        this.dataDir = dataDir;
        this.noticeDir = noticeDir;
        List<String> lines = Files.readAllLines(new File(dataDir, "catalogue.tsv").toPath(), StandardCharsets.UTF_8);
        // The catalogue's first line is skipped as a header, and the file is read only once here,
        // so edits to it take effect only after a restart.
        for (String line : lines.subList(1, lines.size())) {
            songs.add(line.split("\t", -1));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 1 ? args[1] : "stubs/sites");
        SiteServer site = new SiteServer(Integer.parseInt(args[0]), dir, dir);
        System.out.println("Sites served at " + site.getBaseUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        String query = exchange.getRequestURI().getRawQuery();
        // Links are built from the request's Host header, so every URL it hands out, from download
        // links to artwork, leads back to this server.
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] parts = path.split("/");
        String type = "text/html; charset=utf-8";
        byte[] body = null;
        if (path.startsWith("/mp3/")) {
            body = text(searchPage(base, parts[2]));
        } else if (path.startsWith("/more/")) {
            int page = Integer.parseInt(param(read(exchange.getRequestBody()), "page"));
            body = text(loadMore(base, parts[2], page));
            type = "application/json";
        } else if (path.equals("/music/hint")) {
            StringBuilder html = new StringBuilder();
            for (String[] song : find(param(query, "query"))) {
                html.append("<a href=\"#\">").append(escape(song[2])).append("</a>\n");
            }
            body = text(html.toString());
        } else if (path.equals("/search")) {
            List<String[]> found = find(param(query, "term"));
            // A search gives at most one result, the first catalogue match, and that result holds
            // only artworkUrl100.
            body = text(found.isEmpty() ? "{\"results\":[]}" : "{\"results\":[{\"artworkUrl100\":\""
                    + base + "/art/" + found.get(0)[0] + "/100x100bb.png\"}]}");
            type = "application/json";
        } else if (path.startsWith("/art/") && path.endsWith("/600x600bb.png")) {
            body = Files.readAllBytes(new File(dataDir, "art.png").toPath());
            type = "image/png";
        } else if (path.equals("/search.php")) {
            body = text(lyricsSearch(param(query, "search")));
        } else if (path.startsWith("/lyrics/")) {
            String[] song = byId(parts[2].replace(".html", ""));
            body = song == null ? null : text("<html><body><p id=\"lyrics_text\">"
                    + escape(song[4]).replace("|", "<br />") + "</p></body></html>");
        } else if (path.startsWith("/song/")) {
            // A .mp3 song link gets half a second of silent WAV, not the song, and only for an id
            // in the catalogue.
            body = byId(parts[2].replace(".mp3", "")) == null ? null : silence();
            type = "audio/wav";
        } else if (parts.length == 2 && path.endsWith(".json")) {
            File notice = new File(noticeDir, parts[1]);
            body = notice.isFile() ? Files.readAllBytes(notice.toPath()) : null;
            type = "application/json";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    /** The first page of results, with a link to the next page when more remain. */
    private String searchPage(String base, String keyword) {
        List<String[]> found = find(keyword);
        StringBuilder html = new StringBuilder("<html><body><div id=\"content-box\">\n");
        for (String[] song : found.subList(0, Math.min(PAGE_SIZE, found.size()))) {
            html.append("<div class=\"x-track\"><div><span class=\"title\"><strong>").append(escape(song[1]))
                    .append("</strong> \u2013 ").append(escape(song[2])).append("</span> <em>(").append(song[3])
                    .append(")</em></div><a class=\"download\" href=\"").append(songUrl(base, song))
                    .append("\">Descargar</a></div>\n");
        }
        if (found.size() > PAGE_SIZE) {
            html.append("<a id=\"moretrend\" href=\"").append(base).append("/more/").append(keyword)
                    .append("\" page=\"2\">M\u00e1s</a>\n");
        }
        return html.append("</div></body></html>").toString();
    }

    /** Page number page of results as JSON; "next" is 1 while further pages remain. */
    private String loadMore(String base, String keyword, int page) {
        List<String[]> found = find(keyword);
        int from = Math.min((page - 1) * PAGE_SIZE, found.size());
        int to = Math.min(page * PAGE_SIZE, found.size());
        StringBuilder html = new StringBuilder();
        for (String[] song : found.subList(from, to)) {
            html.append("<div class=\"mp3Play\"><div class=\"mp3Title\">").append(escape(song[1] + " - " + song[2]))
                    .append(".mp3</div><div class=\"fileinfo\">(").append(song[3])
                    .append(")<br />128 kbps</div><div class=\"links\"><a class=\"play green file\" href=\"")
                    .append(songUrl(base, song)).append("\">Play</a></div></div>");
        }
        String json = "{\"html\":\"" + html.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        return json + (to < found.size() ? ",\"next\":\"1\"}" : "}");
    }

    /** A table whose second link leads to the first match's lyrics page; no table without a match. */
    private String lyricsSearch(String keyword) {
        StringBuilder html = new StringBuilder("<html><body>");
        List<String[]> found = find(keyword);
        if (!found.isEmpty()) {
            html.append("<table class=\"songs_list\">");
            for (String[] song : found) {
                html.append("<tr><td><a href=\"/artist/").append(song[0]).append("\">").append(escape(song[1]))
                        .append("</a></td><td><a href=\"/lyrics/").append(song[0]).append(".html\">")
                        .append(escape(song[2])).append("</a></td></tr>");
            }
            html.append("</table>");
        }
        return html.append("</body></html>").toString();
    }

    /** The songs whose artist and title hold every word of the keyword ("-", "+" or spaces between words). */
    private List<String[]> find(String keyword) {
        List<String[]> found = new ArrayList<String[]>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String[] words = keyword.toLowerCase(Locale.ROOT).split("[-+ ]+");
        for (String[] song : songs) {
            String text = (song[1] + " " + song[2]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(song);
            }
        }
        return found;
    }

    private String[] byId(String id) {
        for (String[] song : songs) {
            if (song[0].equals(id)) {
                return song;
            }
        }
        return null;
    }

    private static String songUrl(String base, String[] song) {
        return base + "/song/" + song[0] + ".mp3";
    }

    /** Half a second of 8 kHz, 8-bit mono silence as a WAV file. */
    private static byte[] silence() {
        int samples = 4000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, 8000, 4);
        writeInt(out, 8000, 4);
        writeInt(out, 1, 2);
        writeInt(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write(128);
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) {
                    return URLDecoder.decode(kv[1], "UTF-8");
                }
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
