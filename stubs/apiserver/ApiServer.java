/*
 * Stand-in for the app's API server (none is reachable from here): a small HTTP server on this
 * machine serving the server list and one server's details from a JSON data file, and the
 * speed-test download.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ApiServer {
	public static final int SPEED_TEST_BYTES = 1 << 20;

	/** Serves /servers, /servers/{id} and /speedtest on localhost at the port. */
	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/servers", exchange -> answer(exchange, data));
		server.createContext("/speedtest", exchange -> send(exchange, 200, new byte[SPEED_TEST_BYTES]));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path data) throws IOException {
		String id = exchange.getRequestURI().getPath().replaceFirst("^/servers/?", "");
		JsonObject body = new JsonObject();
		int status = 200;
		try {
			JsonArray servers = new JsonParser().parse(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonArray();
			if (id.isEmpty()) {
				// The list leaves out what only a connect needs.
				JsonArray list = new JsonArray();
				for (JsonElement server : servers) {
					JsonObject entry = server.getAsJsonObject().deepCopy();
					entry.remove("config");
					entry.remove("username");
					entry.remove("password");
					list.add(entry);
				}
				body.add("servers", list);
			} else {
				for (JsonElement server : servers) {
					if (server.getAsJsonObject().get("id").getAsString().equals(id)) {
						body.add("server", server);
					}
				}
				status = body.has("server") ? 200 : 404;
			}
		} catch (IOException | RuntimeException e) {
			status = 500;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("success", status == 200);
		answer.add("data", body);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
