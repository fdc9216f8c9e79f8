/*
 * Stand-in for the game's score server, which can't be had: a plain HTTP server on a port of this
 * machine, answering CanvasHost's requests with pages in its format (one MenuItem a line, written
 * as name="value" attributes), computed from the scores it holds in memory.
 * Start: java -cp target/classes server.ScoreServer PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScoreServer implements HttpHandler {
    /** MenuItem types */
    private static final int PLAIN = 0, CHECK = 1, JUMP = 2, LINK = 3, TITLE = 4, FIXED = 5;

    private static final Pattern VALUE = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|(\\S*))");

    /** the ranking, best first: nickname, phone, score */
    private final List<String[]> ranking = new ArrayList<String[]>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("score server on http://127.0.0.1:" + args[0] + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        for (int c; (c = in.read()) != -1; ) {
            bytes.write(c);
        }
        Map<String, String> values = new HashMap<String, String>();
        Matcher m = VALUE.matcher(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        while (m.find()) {
            values.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }

        StringBuilder page = new StringBuilder();
        String action = exchange.getRequestURI().getPath().substring(1);
        if (action.equals("")) {
            item(page, TITLE, "游戏快车");
            item(page, PLAIN, "", "image", "/tk.png", "align", "1");
            item(page, LINK, "网络排行榜", "hint", "score");
            item(page, LINK, "推荐给好友", "hint", "recommend");
        } else if (action.equals("score")) {
            rankingPage(page, values);
        } else if (action.equals("recommend")) {
            item(page, TITLE, "推荐给好友");
            item(page, PLAIN, "好友的手机号:");
            item(page, JUMP, "", "label", "friend", "tooltip", "好友的手机号");
            item(page, FIXED, "block", "label", "game");
            item(page, LINK, "发送", "hint", "send");
        } else if (action.equals("send")) {
            item(page, TITLE, "推荐给好友");
            item(page, PLAIN, "已推荐给 " + values.get("friend"));
            item(page, LINK, "返回首页", "hint", "");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        byte[] reply = page.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** records SC when sent, then lists the ranking, marking the new entry's place */
    private synchronized void rankingPage(StringBuilder page, Map<String, String> values) {
        int place = -1;
        if (values.containsKey("SC")) {
            int score = Integer.parseInt(values.get("SC"));
            place = 0;
            while (place < ranking.size() && Integer.parseInt(ranking.get(place)[2]) >= score) {
                place++;
            }
            ranking.add(place, new String[] {values.get("nickname"), values.get("phone"), String.valueOf(score)});
        }
        item(page, TITLE, "排行榜");
        if (place >= 0) {
            item(page, PLAIN, "您排在第" + (place + 1) + "名");
        }
        for (int i = 0; i < ranking.size(); i++) {
            String[] entry = ranking.get(i);
            item(page, i == place ? CHECK : PLAIN, (i + 1) + ". " + entry[0] + " " + entry[2], "hint", "score");
        }
        item(page, LINK, "返回首页", "hint", "");
    }

    /** one line of the page: type, text and more name/value pairs */
    private static void item(StringBuilder page, int type, String text, String... more) {
        page.append("type=\"").append(type).append("\" text=\"").append(text.replace('"', '\'')).append('"');
        for (int i = 0; i < more.length; i += 2) {
            page.append(' ').append(more[i]).append("=\"").append(more[i + 1].replace('"', '\'')).append('"');
        }
        page.append('\n');
    }
}
