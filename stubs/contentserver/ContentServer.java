// Stand-in for the app's content server (material store, operation pages, home posters), which cannot
// be had: serves the material files of one folder and the lists of them, on the loopback address.
package contentserver;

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
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the materials in a folder with one subfolder per kind (theme, music, fx, textstyle, sound),
 * each file named "&lt;id&gt;_&lt;Name_with_underscores&gt;.&lt;ext&gt;":
 * <ul>
 * <li>GET /materials/&lt;kind&gt;/&lt;file&gt;: the file, for the download;</li>
 * <li>POST /materialClient/getMaterialList.htm: {"ret":1,"materiallist":[...]} of the request's
 * materialType;</li>
 * <li>POST /materialOperationClient/getOperationPageMaterialData.htm: the theme, fx, subtitle and
 * music lists of the one operation page;</li>
 * <li>POST /materialClient/getHomePosterAndMaterial.htm: one home poster opening that page;</li>
 * <li>POST /cacheCodeClient/getAdvertCacheCode.htm and getCacheCodes.htm: the cache codes the home page
 * asks for before the posters (advert 1) and for the operation page (materialOperationCacheCode 1).</li>
 * </ul>
 * Other paths answer 404. The addresses in the answers are on the host the request named.
 * Run: java -cp target/classes contentserver.ContentServer [port] [materials folder]
 * (or -Dcontentserver.port, -Dcontentserver.materials); the app finds it through the system property
 * videoeditor.vszone.url = http://127.0.0.1:port/.
 */
public class ContentServer {

    /** Folder name of each kind and the material_type the app gives it. */
    private static final Map<String, Integer> KINDS = new LinkedHashMap<String, Integer>();

    static {
        KINDS.put("theme", 5);
        KINDS.put("music", 7);
        KINDS.put("textstyle", 8);
        KINDS.put("fx", 10);
        KINDS.put("sound", 4);
    }

    private final HttpServer server;
    private final File materialsDir;

    private ContentServer(int port, File materialsDir) throws IOException {
        this.materialsDir = materialsDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static ContentServer start(int port, File materialsDir) throws IOException {
        ContentServer contentServer = new ContentServer(port, materialsDir);
        contentServer.server.start();
        return contentServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to set as videoeditor.vszone.url, ending with "/". */
    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("contentserver.port", "8080"));
        File dir = new File(args.length > 1 ? args[1]
                : System.getProperty("contentserver.materials", "stubs/contentserver/materials"));
        ContentServer contentServer = start(port, dir);
        System.out.println("Content server at " + contentServer.getBaseUrl() + " serving " + dir.getAbsolutePath());
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String body = readAll(exchange.getRequestBody());
        if (path.startsWith("/materials/") && !path.contains("..")) {
            File file = new File(materialsDir, path.substring("/materials/".length()));
            if (file.isFile()) {
                send(exchange, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
        } else if (path.equals("/materialClient/getMaterialList.htm")) {
            Matcher matcher = Pattern.compile("\"materialType\"\\s*:\\s*(-?\\d+)").matcher(body);
            int type = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
            String kind = null;
            for (Map.Entry<String, Integer> entry : KINDS.entrySet()) {
                if (entry.getValue() == type) {
                    kind = entry.getKey();
                }
            }
            sendJson(exchange, "{\"ret\":1,\"materiallist\":" + materialList(base, kind) + "}");
            return;
        } else if (path.equals("/materialOperationClient/getOperationPageMaterialData.htm")) {
            sendJson(exchange, "{\"ret\":1,\"themeMaterialList\":" + materialList(base, "theme")
                    + ",\"fxMaterialList\":" + materialList(base, "fx")
                    + ",\"subtitleMaterialList\":" + materialList(base, "textstyle")
                    + ",\"musicMaterialList\":" + materialList(base, "music") + "}");
            return;
        } else if (path.equals("/cacheCodeClient/getAdvertCacheCode.htm")) {
            sendJson(exchange, "{\"ret\":1,\"advertCacheCode\":1,\"stickerCacheCode\":1}");
            return;
        } else if (path.equals("/cacheCodeClient/getCacheCodes.htm")) {
            sendJson(exchange, "{\"ret\":1,\"materialOperationCacheCode\":1}");
            return;
        } else if (path.equals("/materialClient/getHomePosterAndMaterial.htm")) {
            sendJson(exchange, "{\"ret\":1,\"materialList\":[{\"id\":1,\"name\":\"New materials\",\"type\":20,"
                    + "\"pic_url\":\"\",\"material_operation_id\":1,\"material_operation_name\":\"New materials\","
                    + "\"material_operation_url\":\"\"}]}");
            return;
        }
        exchange.sendResponseHeaders(404, -1);
    }

    /** The JSON array of the materials of one kind (none for a null kind), sorted by file name. */
    private String materialList(String base, String kind) {
        StringBuilder json = new StringBuilder("[");
        File[] files = kind == null ? null : new File(materialsDir, kind).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                int separator = name.indexOf('_');
                int dot = name.lastIndexOf('.');
                if (separator <= 0 || dot < separator) {
                    continue;
                }
                String url = base + "materials/" + kind + "/" + name;
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append("{\"id\":").append(name.substring(0, separator))
                        .append(",\"material_name\":\"").append(name.substring(separator + 1, dot).replace('_', ' '))
                        .append("\",\"material_type\":").append(KINDS.get(kind))
                        .append(",\"material_icon\":\"\",\"material_pic\":\"").append(url)
                        .append("\",\"ver_code\":1,\"is_new\":1,\"is_pro\":0,\"down_zip_url\":\"").append(url)
                        .append("\",\"down_zip_music_url\":\"\"}");
            }
        }
        return json.append(']').toString();
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, "application/json; charset=utf-8", json.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            data.write(buffer, 0, count);
        }
        return data.toString("UTF-8");
    }
}
