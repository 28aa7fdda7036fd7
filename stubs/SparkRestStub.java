// Stand-in for a Spark standalone master's REST submission server (port 6066 on a real master),
// used by SparkSubmissionImpl's test on this machine. Not part of the product.
// Run: java stubs/SparkRestStub.java <port>   (JDK 11+ single-file launch; prints "listening <port>")
// Serves POST /v1/submissions/create, GET /v1/submissions/status/<id>, POST /v1/submissions/kill/<id>
// with the JSON fields a master answers with. A create request without action, appResource, mainClass
// or clientSparkVersion is malformed. A submission is accepted only when its appResource
// names a file that exists (file path or file: URL); its driver then runs until killed.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SparkRestStub {
	static final String VERSION = "1.6.1";
	static final Map<String, String> drivers = new ConcurrentHashMap<>();
	static final AtomicInteger seq = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6066;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v1/submissions/", SparkRestStub::handle);
		server.start();
		System.out.println("listening " + server.getAddress().getPort());
		System.out.flush();
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/v1/submissions/".length());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		int code = 200;
		if (path.equals("create") && ex.getRequestMethod().equals("POST")) {
			String action = field(body, "action"), app = field(body, "appResource"), main = field(body, "mainClass");
			if (!"CreateSubmissionRequest".equals(action) || app == null || main == null || field(body, "clientSparkVersion") == null) {
				code = 400;
				reply = "{\"action\":\"ErrorResponse\",\"message\":\"Malformed request: action, appResource, mainClass and clientSparkVersion are required\",\"serverSparkVersion\":\"" + VERSION + "\"}";
			} else if (!jarExists(app)) {
				reply = "{\"action\":\"CreateSubmissionResponse\",\"message\":\"Application resource not found: " + esc(app) + "\",\"serverSparkVersion\":\"" + VERSION + "\",\"success\":false}";
			} else {
				String id = String.format("driver-%tY%<tm%<td%<tH%<tM%<tS-%04d", new java.util.Date(), seq.incrementAndGet());
				drivers.put(id, "RUNNING");
				reply = "{\"action\":\"CreateSubmissionResponse\",\"message\":\"Driver successfully submitted as " + id + "\",\"serverSparkVersion\":\"" + VERSION + "\",\"submissionId\":\"" + id + "\",\"success\":true}";
			}
		} else if (path.startsWith("status/")) {
			String id = path.substring(7), state = drivers.get(id);
			reply = state == null
					? "{\"action\":\"SubmissionStatusResponse\",\"driverState\":\"NOT_FOUND\",\"serverSparkVersion\":\"" + VERSION + "\",\"submissionId\":\"" + esc(id) + "\",\"success\":false}"
					: "{\"action\":\"SubmissionStatusResponse\",\"driverState\":\"" + state + "\",\"serverSparkVersion\":\"" + VERSION + "\",\"submissionId\":\"" + id + "\",\"success\":true,\"workerHostPort\":\"127.0.0.1:7078\",\"workerId\":\"worker-local-127.0.0.1-7078\"}";
		} else if (path.startsWith("kill/") && ex.getRequestMethod().equals("POST")) {
			String id = path.substring(5);
			boolean ok = drivers.replace(id, "RUNNING", "KILLED");
			reply = "{\"action\":\"KillSubmissionResponse\",\"message\":\"" + (ok ? "Kill request for " + id + " submitted" : "Driver " + esc(id) + " has already finished or does not exist")
					+ "\",\"serverSparkVersion\":\"" + VERSION + "\",\"submissionId\":\"" + esc(id) + "\",\"success\":" + ok + "}";
		} else {
			code = 404;
			reply = "{\"action\":\"ErrorResponse\",\"message\":\"Unknown request: " + esc(path) + "\",\"serverSparkVersion\":\"" + VERSION + "\"}";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static boolean jarExists(String app) {
		try {
			File f = app.startsWith("file:") ? new File(URI.create(app)) : new File(app);
			return f.isFile();
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** The string value of a top-level field of the JSON request. */
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replace("\\/", "/").replace("\\\\", "\\") : null;
	}

	static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
