package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's backend (a server that can't be had), on loopback. It checks accounts
 * (an empty token is refused; a channel user keeps one user id), makes orders (a new order number
 * each; a price that isn't positive is refused) and answers custom data such as fcm with what it
 * was sent.
 */
public class SdkServer implements HttpHandler {

	private final Map<String, Integer> userIds = new HashMap<String, Integer>();
	private int orders;
	private HttpServer server;

	/** Starts the backend on this machine's loopback at port. */
	public static SdkServer start(int port) throws IOException {
		SdkServer backend = new SdkServer();
		backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		backend.server.createContext("/", backend);
		backend.server.start();
		return backend;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			JSONObject body = new JSONObject(read(exchange.getRequestBody()));
			answer = answer(exchange.getRequestURI().getPath(), body);
		} catch (JSONException e) {
			answer = refuse("bad request: " + e.getMessage());
		}
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	synchronized JSONObject answer(String path, JSONObject body) throws JSONException {
		JSONObject answer = new JSONObject();
		if (path.equals("/user/verify")) {
			String sdkUserID = body.optString("sdkUserID");
			JSONObject channelToken = new JSONObject(body.optString("token", "{}"));
			if (sdkUserID.isEmpty() || channelToken.optString("token").isEmpty()) {
				return refuse("empty account or token");
			}
			Integer userID = userIds.get(sdkUserID);
			if (userID == null) {
				userID = 10001 + userIds.size();
				userIds.put(sdkUserID, userID);
			}
			answer.put("userID", userID);
			answer.put("sdkUserID", sdkUserID);
			answer.put("token", UUID.randomUUID().toString());
		} else if (path.equals("/pay/order")) {
			if (body.optInt("price") <= 0) {
				return refuse("price must be positive");
			}
			orders++;
			answer.put("orderNum", String.format("SY%08d", orders));
			answer.put("price", body.optInt("price"));
		} else if (path.equals("/custom")) {
			String func = body.optString("func");
			if (func.isEmpty()) {
				return refuse("no func");
			}
			answer.put("func", func);
			answer.put("userID", body.optInt("userID"));
			answer.put("data", body.optJSONObject("data"));
		} else {
			return refuse("unknown path " + path);
		}
		answer.put("suc", true);
		return answer;
	}

	private static JSONObject refuse(String msg) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("suc", false);
			answer.put("msg", msg);
		} catch (JSONException ignored) {
		}
		return answer;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
