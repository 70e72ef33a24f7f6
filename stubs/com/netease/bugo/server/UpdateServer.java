// Stand-in for the bundle update server (not rebuilt): a plain HTTP server on loopback, started by
// the example or a test, that serves one bundle version. GET /manifest.json gives
// {"version", "files": [{"path", "url"}]}; each file is served at its url (HEAD answers its length).
// A file put with no content is listed but answers 404.
package com.netease.bugo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateServer {
    private final String version;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private HttpServer server;

    public UpdateServer(String version) {
        this.version = version;
    }

    /** A file of the bundle, at its path in the bundle (lua/main.lua, res/snd/x.mp3). */
    public UpdateServer put(String path, byte[] content) {
        files.put(path, content);
        return this;
    }

    /** Starts on a free loopback port and gives the manifest's URL, the update source to set. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body;
                if ("/manifest.json".equals(path)) {
                    body = manifest().getBytes("UTF-8");
                } else {
                    body = path.startsWith("/files/") ? files.get(path.substring("/files/".length())) : null;
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/manifest.json";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String manifest() {
        try {
            JSONArray list = new JSONArray();
            for (String path : files.keySet()) {
                list.put(new JSONObject().put("path", path).put("url", "files/" + path));
            }
            return new JSONObject().put("version", version).put("files", list).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
