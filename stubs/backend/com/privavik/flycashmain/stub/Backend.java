/*
 * Replacement of the app's PHP backend (the endpoints under Params.api), which can't be had here: a
 * small HTTP server on a free port of 127.0.0.1 that keeps its state in memory and answers each endpoint
 * the app calls, with the JSON fields the app sends and reads. Tests and the start command start it and
 * point the app at it with the system property flycashmain.website.
 */
package com.privavik.flycashmain.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    public static class Account {
        public int id, points;
        public String name, email, password, status;
        LocalDate lastDailyBonus;
        boolean usedReferCode;
    }

    static class Refer {
        int id, by, of;
        String status = "new";
    }

    public final JSONObject settings = new JSONObject();
    public final List<JSONObject> outbox = new ArrayList<>();
    public final List<JSONObject> payments = new ArrayList<>();
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final List<Refer> refers = new ArrayList<>();
    private int nextAccountId = 10001, nextReferId = 1;
    private HttpServer server;

    public static Backend start() throws IOException, JSONException {
        Backend backend = new Backend();
        backend.settings.put("version", 2).put("minimum_withdraw", 1000).put("payment_per_thousand_points", 30)
                .put("cents_per_thousand_points", 10).put("daily_bonus_sleep", 30).put("ultimate_bonus_sleep", 30)
                .put("math_quiz_sleep", 10).put("rps_game_sleep", 30).put("refered_by_points", 50)
                .put("refered_for_points", 100).put("visit_us_link", "https://blog.example/")
                .put("app_ads_id", "YOUR_APP_ADS_ID").put("app_name", "Daily Earn").put("app_version", "1.0.2");
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.server.createContext("/php/", backend::handle);
        backend.server.start();
        return backend;
    }

    /** The address that Params.website takes: the endpoints are under its php/. */
    public String website() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized Account account(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email)) return account;
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String endpoint = exchange.getRequestURI().getPath().substring("/php/".length());
        int code = 200;
        String reply;
        try {
            JSONObject answer = answer(endpoint, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            if (answer == null) {
                code = 404;
                answer = new JSONObject().put("msg", "no such endpoint");
            }
            reply = answer.toString();
        } catch (JSONException | RuntimeException e) {
            code = 400;
            reply = "{\"msg\":\"bad request\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public synchronized JSONObject answer(String endpoint, JSONObject in) throws JSONException {
        calls.add(endpoint);
        JSONObject out = new JSONObject();
        Account user = accounts.get(in.optInt("id", -1));
        switch (endpoint) {
            case "has_email.php":
                return out.put("msg", account(in.getString("email")) != null ? "yes" : "no");
            case "register.php": {
                if (account(in.getString("email")) != null) return out.put("msg", "This email is already registered.");
                Account account = new Account();
                account.id = nextAccountId++;
                account.name = in.getString("name");
                account.email = in.getString("email");
                account.password = in.getString("password");
                account.status = in.getString("status");
                accounts.put(account.id, account);
                return out.put("msg", "success");
            }
            case "auth.php": {
                Account account = account(in.getString("sender_email"));
                if (account == null) return out.put("msg", "nothing found");
                if (!account.password.equals(in.getString("sender_password"))) return out.put("msg", "wrong pass");
                JSONObject data = new JSONObject().put("id", String.valueOf(account.id)).put("name", account.name)
                        .put("email", account.email).put("status", account.status).put("points", String.valueOf(account.points));
                return out.put("msg", "success").put("data", data);
            }
            case "add_points.php":
                if (user == null) return out.put("msg", "No account found.");
                user.points += Integer.parseInt(in.getString("points"));
                return out.put("msg", "success").put("points", String.valueOf(user.points));
            case "update_status.php":
                if (user == null) return out.put("msg", "No account found.");
                user.status = in.getString("status");
                return out.put("msg", "success");
            case "has_settings_update.php": {
                boolean older = Integer.parseInt(in.getString("version")) < settings.getInt("version");
                out.put("msg", older ? "yes" : "no");
                if (older) out.put("settings", settings);
                int points = user == null ? 0 : user.points;
                out.put("taka", String.format(Locale.US, "%.2f", points * settings.getInt("payment_per_thousand_points") / 1000f));
                out.put("status", user == null ? "" : user.status);
                return out.put("app_data", new JSONObject().put("name", settings.getString("app_name"))
                        .put("version", settings.getString("app_version")));
            }
            case "add_payment_request.php": {
                if (user == null) return out.put("msg", "No account found.");
                int points = Integer.parseInt(in.getString("cashOutPoints"));
                if (points > user.points) return out.put("msg", "You don't have sufficient balance.");
                payments.add(in);
                return out.put("msg", "success");
            }
            case "daily_bonus.php":
                if (user == null) return out.put("msg", "No account found.");
                if (LocalDate.now().equals(user.lastDailyBonus)) return out.put("msg", "no");
                if ("true".equals(in.optString("update"))) user.lastDailyBonus = LocalDate.now();
                return out.put("msg", "yes");
            case "add_refer_friend.php": {
                if (user == null) return out.put("msg", "No account found.");
                Account owner = accounts.get(in.optInt("refered_id", -1));
                if (owner == null) return out.put("msg", "This refer code is not valid.");
                if (owner == user) return out.put("msg", "You can not use your own refer code.");
                if (user.usedReferCode) return out.put("msg", "You have already used a refer code.");
                user.usedReferCode = true;
                Refer refer = new Refer();
                refer.id = nextReferId++;
                refer.by = user.id;
                refer.of = owner.id;
                refers.add(refer);
                return out.put("msg", "added");
            }
            case "has_refer_friend.php": {
                JSONArray list = new JSONArray();
                for (Refer refer : refers) {
                    if (user != null && refer.of == user.id) {
                        list.put(new JSONObject().put("id", refer.id).put("name", accounts.get(refer.by).name).put("status", refer.status));
                    }
                }
                return list.length() == 0 ? out.put("msg", "no") : out.put("msg", "yes").put("refer", list);
            }
            case "change_refer_status.php":
                for (Refer refer : refers) {
                    if (refer.id == in.optInt("id", -1)) {
                        if (!refer.status.equals("new")) return out.put("msg", "This bonus is already collected.");
                        refer.status = "collected";
                        return out.put("msg", "success");
                    }
                }
                return out.put("msg", "No refer found.");
            case "send_mail.php":
                outbox.add(in);
                return out.put("msg", "email sent.");
            default:
                return null;
        }
    }
}
