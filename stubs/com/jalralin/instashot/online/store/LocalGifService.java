/*
 * Answers without any key check: an api_key parameter, like every query parameter but q, limit and
 * offset, is ignored, while the GIF service's API refuses requests that lack a valid key.
 */
package com.jalralin.instashot.online.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the GIF service's web API (trending, search and the GIF files), which cannot be
 * reached. LocalStoreServer hands it the /v1/ and /gif/files/ requests; it answers from the .gif
 * files of the folder the setting "videoeditor.gif.dir" (a system property) names. A GIF's id is
 * its file name without ".gif"; a search matches ids that contain a word of the query (any case). Without
 * the folder every list is empty.
 */
final class LocalGifService {
    static final String GIF_DIR_PROPERTY = "videoeditor.gif.dir";

    private LocalGifService() {
    }

    static boolean handles(String path) {
        return path.startsWith("/v1/") || path.startsWith("/gif/files/");
    }

    static void answer(OutputStream out, String method, String path, String query, String baseUrl)
            throws IOException {
        File dir = new File(System.getProperty(GIF_DIR_PROPERTY, ""));
        if (path.startsWith("/gif/files/")) {
            File file = new File(dir, path.substring("/gif/files/".length()));
            if (!dir.isDirectory() || !file.isFile() || !dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                write(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), method);
                return;
            }
            byte[] data = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            write(out, 200, "image/gif", data, method);
            return;
        }
        String q = param(query, "q");
        int limit = parseInt(param(query, "limit"), 25);
        int offset = parseInt(param(query, "offset"), 0);
        List<String> ids = new ArrayList<>();
        File[] files = dir.isDirectory() ? dir.listFiles() : null;
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.toLowerCase(Locale.ROOT).endsWith(".gif")) {
                    String id = name.substring(0, name.length() - 4);
                    if (path.endsWith("/trending") || q == null || matches(id, q)) {
                        ids.add(id);
                    }
                }
            }
        }
        JSONArray data = new JSONArray();
        try {
            for (int i = offset; i < ids.size() && i < offset + limit; i++) {
                String url = baseUrl + "gif/files/" + ids.get(i) + ".gif";
                JSONObject rendition = new JSONObject().put("url", url);
                data.put(new JSONObject().put("id", ids.get(i))
                        .put("images", new JSONObject().put("fixed_width", rendition).put("original", rendition)));
            }
            // The body holds only data, each entry an id and two renditions carrying just a url;
            // the service's own responses also carry pagination and meta objects and renditions
            // with fields such as width and height.
            byte[] body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            write(out, 200, "application/json", body, method);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Whether the id holds a word of the query (any case); an empty query matches every id. */
    private static boolean matches(String id, String query) {
        String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (String word : words) {
            if (id.toLowerCase(Locale.ROOT).contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static String param(String query, String name) throws IOException {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value != null ? Integer.parseInt(value) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void write(OutputStream out, int code, String type, byte[] body, String method)
            throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) {
            out.write(body);
        }
        out.flush();
    }
}
