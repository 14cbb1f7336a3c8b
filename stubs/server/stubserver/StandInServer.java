/*
 * Stand-in for the MyGeotab server, which can't be had here: a small JSON-RPC server on
 * 127.0.0.1 that answers the calls this app sends from a data file (stubs/server/data.json).
 * Start: StandInServer <port> <data file>; tests start it in-process on a free port.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

	private static final DateTimeFormatter DATE_TIME =
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	private final JsonObject data;
	private final HttpServer server;
	/** Session id to the user name it was issued to. */
	private final Map<String, String> sessions = new HashMap<String, String>();

	private StandInServer(int port, String dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static StandInServer start(int port, String dataFile) throws IOException {
		StandInServer standIn = new StandInServer(port, dataFile);
		standIn.server.start();
		return standIn;
	}

	public static void main(String[] args) throws IOException {
		StandInServer standIn = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Stand-in server on " + standIn.getAddress());
	}

	/** The address to hand to HttpUtil.setLOG_SERVER. */
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/apiv1";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject reply = new JsonObject();
		try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
			JsonObject request = JsonParser.parseReader(reader).getAsJsonObject();
			reply.add("result", answer(request.get("method").getAsString(), request.getAsJsonObject("params")));
		} catch (RuntimeException e) {
			JsonObject error = new JsonObject();
			error.addProperty("message", String.valueOf(e.getMessage()));
			reply.add("error", error);
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonElement answer(String method, JsonObject params) {
		if (method.equals("Authenticate")) {
			return authenticate(params);
		}
		JsonObject credentials = params.getAsJsonObject("credentials");
		String sessionId = credentials.get("sessionId").getAsString();
		if (!credentials.get("userName").getAsString().equals(sessions.get(sessionId))
				|| !credentials.get("database").getAsString().equals(data.get("database").getAsString())) {
			throw new IllegalStateException("InvalidUserException: unknown session");
		}
		switch (method) {
			case "Get":
				return get(params.get("typeName").getAsString(), params.getAsJsonObject("search"));
			case "GetAddresses":
				return addresses(params.getAsJsonArray("coordinates"));
			case "ListDatabases":
				return data.get("customers");
			// Besides Authenticate, only Get, GetAddresses and ListDatabases are answered here;
			// any other method of the MyGeotab API gets this error.
			default:
				throw new IllegalArgumentException("MissingMethodException: " + method);
		}
	}

	private JsonObject authenticate(JsonObject params) {
		String userName = params.get("userName").getAsString();
		for (JsonElement element : data.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject();
			if (user.has("password") && user.get("name").getAsString().equals(userName)
					&& user.get("password").getAsString().equals(params.get("password").getAsString())
					&& data.get("database").getAsString().equals(params.get("database").getAsString())) {
				String sessionId = UUID.randomUUID().toString();
				sessions.put(sessionId, userName);
				JsonObject credentials = new JsonObject();
				credentials.addProperty("database", data.get("database").getAsString());
				credentials.addProperty("userName", userName);
				credentials.addProperty("sessionId", sessionId);
				JsonObject result = new JsonObject();
				result.add("credentials", credentials);
				result.addProperty("path", "ThisServer");
				return result;
			}
		}
		throw new IllegalArgumentException("InvalidUserException: wrong user, password or database");
	}

	private JsonArray get(String typeName, JsonObject search) {
		JsonArray result = new JsonArray();
		switch (typeName) {
			case "Device":
				for (JsonElement element : data.getAsJsonArray("vehicles")) {
					JsonObject vehicle = element.getAsJsonObject();
					JsonObject device = new JsonObject();
					for (String key : new String[] {"id", "name", "deviceType", "serialNumber"}) {
						device.add(key, vehicle.get(key));
					}
					result.add(device);
				}
				return result;
			case "DeviceStatusInfo":
				for (JsonElement element : data.getAsJsonArray("vehicles")) {
					result.add(statusInfo(element.getAsJsonObject()));
				}
				return result;
			case "SystemSettings":
				result.add(data.get("systemSettings"));
				return result;
			case "User":
				for (JsonElement element : data.getAsJsonArray("users")) {
					JsonObject user = element.getAsJsonObject().deepCopy();
					user.remove("password");
					if (search == null || !search.has("isDriver") || search.get("isDriver").equals(user.get("isDriver"))) {
						result.add(user);
					}
				}
				return result;
			case "StatusData":
				JsonObject latest = latestStatusData(search);
				if (latest != null) {
					result.add(latest);
				}
				return result;
			default:
				throw new IllegalArgumentException("Unknown typeName: " + typeName);
		}
	}

	/** A vehicle's status, dated its age in seconds before now, so every state exists on any day. */
	private JsonObject statusInfo(JsonObject vehicle) {
		JsonObject info = new JsonObject();
		JsonObject device = new JsonObject();
		device.add("id", vehicle.get("id"));
		info.add("device", device);
		for (String key : new String[] {"latitude", "longitude", "speed", "isDriving"}) {
			info.add(key, vehicle.get(key));
		}
		Instant dateTime = Instant.now().minusSeconds(vehicle.get("ageSeconds").getAsLong());
		info.addProperty("dateTime", DATE_TIME.format(dateTime));
		if (vehicle.has("driver")) {
			JsonObject driver = new JsonObject();
			driver.add("id", vehicle.get("driver"));
			driver.addProperty("isDriver", true);
			info.add("driver", driver);
		} else {
			info.addProperty("driver", "UnknownDriverId");
		}
		return info;
	}

	/** The latest record of the device and diagnostic at or before toDate. */
	private JsonObject latestStatusData(JsonObject search) {
		String deviceId = search.getAsJsonObject("deviceSearch").get("id").getAsString();
		String diagnosticId = search.getAsJsonObject("diagnosticSearch").get("id").getAsString();
		Instant toDate = Instant.parse(search.get("toDate").getAsString());
		JsonObject latest = null;
		for (JsonElement element : data.getAsJsonArray("statusData")) {
			JsonObject record = element.getAsJsonObject();
			Instant dateTime = Instant.parse(record.get("dateTime").getAsString());
			if (record.get("device").getAsString().equals(deviceId)
					&& record.get("diagnostic").getAsString().equals(diagnosticId)
					&& !dateTime.isAfter(toDate)
					&& (latest == null || dateTime.isAfter(Instant.parse(latest.get("dateTime").getAsString())))) {
				latest = record;
			}
		}
		return latest;
	}

	/** For each coordinate {x: longitude, y: latitude}, the nearest address of the data. */
	private JsonArray addresses(JsonArray coordinates) {
		JsonArray result = new JsonArray();
		for (JsonElement element : coordinates) {
			double x = element.getAsJsonObject().get("x").getAsDouble();
			double y = element.getAsJsonObject().get("y").getAsDouble();
			JsonObject nearest = null;
			double nearestDistance = Double.MAX_VALUE;
			for (JsonElement candidate : data.getAsJsonArray("addresses")) {
				JsonObject address = candidate.getAsJsonObject();
				double distance = Math.hypot(address.get("x").getAsDouble() - x, address.get("y").getAsDouble() - y);
				if (distance < nearestDistance) {
					nearest = address;
					nearestDistance = distance;
				}
			}
			result.add(nearest);
		}
		return result;
	}
}
