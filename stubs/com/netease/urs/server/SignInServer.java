// Stand-in for the URS sign-in server (not rebuilt): a plain HTTP server on loopback that answers
// the SDK init, SMS code and SMS verify paths as the client parses them. SDK init decrypts pinfo
// with the server's RSA private key and sends the issued key back AES-encrypted with the client's
// key; an SMS code is made and kept (nothing is sent); a right code gets a token; a one-pass
// ticket the carrier stand-in issued (OnePassSdk.issuedTickets) gets a token once.
package com.netease.urs.server;

import com.netease.loginapi.ApiPaths;
import com.netease.urs.android.sfl.OnePassSdk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SignInServer {
    private final String serverPrivateKey;
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private HttpServer server;

    /** serverPrivateKey: Base64 PKCS#8, the pair of the public key the client is given. */
    public SignInServer(String serverPrivateKey) {
        this.serverPrivateKey = serverPrivateKey;
    }

    /** Starts on a free loopback port and gives the base URL to point the client at. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                try {
                    answer = answer(exchange.getRequestURI().getPath(), form(exchange.getRequestBody()));
                } catch (Exception e) {
                    answer = error(400, e.toString());
                }
                byte[] body = answer.toString().getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last made for the mobile, as its owner would read it from the SMS. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The token issued to the mobile, if any. */
    public synchronized String token(String mobile) {
        return tokens.get(mobile);
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
        if (ApiPaths.INIT_SDK_PATH.equals(path)) {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(serverPrivateKey))));
            String clientKey = new String(rsa.doFinal(Base64.getDecoder().decode(form.get("pinfo"))), "UTF-8").substring(4);
            aes(Cipher.DECRYPT_MODE, form.get("params"), clientKey);
            String id = UUID.randomUUID().toString().replace("-", "");
            String key = UUID.randomUUID().toString().replace("-", "");
            keys.put(id, key);
            return ok().put("id", id).put("key", aes(Cipher.ENCRYPT_MODE, key, clientKey));
        }
        if (!keys.containsKey(form.get("id"))) {
            return error(401, "unknown SDK id");
        }
        String mobile = form.get("mobile");
        if (ApiPaths.AQUIRE_SMS_CODE_PATH.equals(path)) {
            smsCodes.put(mobile, String.format("%06d", new SecureRandom().nextInt(1000000)));
            return ok();
        }
        if (ApiPaths.VERTIFY_SMS_CODE_PATH.equals(path)) {
            String code = smsCodes.get(mobile);
            if (code == null || !code.equals(form.get("smscode"))) {
                return error(412, "验证码错误");
            }
            smsCodes.remove(mobile);
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(mobile, token);
            return ok().put("token", token);
        }
        if (ApiPaths.OP_LOGIN_PATH.equals(path)) {
            String params = aes(Cipher.DECRYPT_MODE, form.get("params"), keys.get(form.get("id")));
            String ticket = URLDecoder.decode(form(new ByteArrayInputStream(params.getBytes("UTF-8"))).get("ticket"), "UTF-8");
            if (!OnePassSdk.issuedTickets.remove(ticket)) {
                return error(413, "ticket invalid");
            }
            return ok().put("token", UUID.randomUUID().toString().replace("-", ""));
        }
        return error(404, "no such path " + path);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("retCode", 200).put("retDesc", "ok");
    }

    private static JSONObject error(int code, String desc) {
        try {
            return new JSONObject().put("retCode", code).put("retDesc", desc);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/ECB/PKCS5 with the MD5 of the key string, Base64 text, as the client does it. */
    private static String aes(int mode, String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
