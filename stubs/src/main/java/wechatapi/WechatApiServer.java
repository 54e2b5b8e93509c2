// Stand-in for the WeChat API server, which can't be had here: a small HTTP server on this
// machine that answers the six URLs the module calls (token, ticket, user/get, user/info,
// get_all_private_template, message/template/send) from a JSON data file of apps, each with its
// appid, secret, fans and templates. Tokens and tickets are made when asked for; each delivered
// template message is recorded and printed.
//   java -cp target/wechat.jar wechatapi.WechatApiServer PORT DATAFILE
package wechatapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class WechatApiServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final JsonNode data;
	private final HttpServer server;
	private final Map<String, JsonNode> tokens = new ConcurrentHashMap<String, JsonNode>();
	private final List<JsonNode> messages = Collections.synchronizedList(new ArrayList<JsonNode>());
	private final AtomicLong msgid = new AtomicLong(1000);

	public WechatApiServer(int port, File dataFile) throws IOException {
		data = MAPPER.readTree(dataFile);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cgi-bin/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		WechatApiServer api = new WechatApiServer(Integer.parseInt(args[0]), new File(args[1]));
		api.start();
		System.out.println("WeChat API stand-in on http://127.0.0.1:" + api.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * The apps, as read from the data file.
	 */
	public JsonNode getData() {
		return data;
	}

	/**
	 * The delivered template messages, as posted.
	 */
	public List<JsonNode> getMessages() {
		return messages;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		byte[] reply = MAPPER.writeValueAsString(answer(exchange.getRequestURI().getPath().substring("/cgi-bin/".length()), query, body)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private Object answer(String path, Map<String, String> query, String body) throws IOException {
		if (path.equals("token")) {
			JsonNode app = find(data.path("apps"), "appid", query.get("appid"));
			if (app == null) return error(40013, "invalid appid");
			if (!app.path("secret").asText().equals(query.get("secret"))) return error(40125, "invalid appsecret");
			String token = UUID.randomUUID().toString().replace("-", "");
			// Tokens stay valid here for as long as the server runs, and older ones are not
			// dropped when a new one is issued, even though the reply gives expires_in 7200;
			// WeChat's own access tokens lapse after about that many seconds.
			tokens.put(token, app);
			return reply("access_token", token, "expires_in", 7200);
		}
		JsonNode app = tokens.get(String.valueOf(query.get("access_token")));
		if (app == null) return error(40001, "invalid credential, access_token is invalid or not latest");
		switch (path) {
		case "ticket/getticket":
			return reply("errcode", 0, "errmsg", "ok", "ticket", UUID.randomUUID().toString().replace("-", ""), "expires_in", 7200);
		case "user/get":
			List<String> openids = new ArrayList<String>();
			for (JsonNode fan : app.path("fans")) {
				if (fan.path("subscribe").asInt() == 1) openids.add(fan.path("openid").asText());
			}
			int from = openids.indexOf(query.get("next_openid")) + 1;
			List<String> page = openids.subList(from, Math.min(openids.size(), from + data.path("pageSize").asInt(10000)));
			// a page with no followers carries no data
			return page.isEmpty() ? reply("total", openids.size(), "count", 0, "next_openid", "")
					: reply("total", openids.size(), "count", page.size(), "data", reply("openid", page), "next_openid", page.get(page.size() - 1));
		case "user/info":
			JsonNode fan = find(app.path("fans"), "openid", query.get("openid"));
			return fan == null ? error(40003, "invalid openid") : fan;
		case "template/get_all_private_template":
			return reply("template_list", app.path("templates"));
		case "message/template/send":
			JsonNode message = MAPPER.readTree(body);
			JsonNode to = find(app.path("fans"), "openid", message.path("touser").asText());
			if (to == null) return error(40003, "invalid openid");
			if (to.path("subscribe").asInt() != 1) return error(43004, "require subscribe");
			JsonNode template = find(app.path("templates"), "template_id", message.path("template_id").asText());
			if (template == null) return error(40037, "invalid template_id");
			String filled = template.path("content").asText();
			for (String var : (Iterable<String>) message.path("data")::getFieldNames) {
				filled = filled.replace("{{" + var + ".DATA}}", message.path("data").path(var).path("value").asText());
			}
			messages.add(message);
			System.out.println("template message to " + to.path("openid").asText() + " (" + to.path("nickname").asText() + "), template "
					+ template.path("template_id").asText() + ": " + filled.replace('\n', ' '));
			return reply("errcode", 0, "errmsg", "ok", "msgid", msgid.incrementAndGet());
		default:
			return error(48001, "api unauthorized");
		}
	}

	private static JsonNode find(JsonNode list, String field, String value) {
		for (JsonNode item : list) {
			if (item.path(field).asText().equals(value)) return item;
		}
		return null;
	}

	private static Map<String, Object> error(int errcode, String errmsg) {
		return reply("errcode", errcode, "errmsg", errmsg);
	}

	private static Map<String, Object> reply(Object... namesAndValues) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			reply.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return reply;
	}
}
