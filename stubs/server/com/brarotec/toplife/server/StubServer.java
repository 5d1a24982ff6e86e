// Local stand-in for the app's backend (tests and the start example): the HTTP side on port 80.
package com.brarotec.toplife.server;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers {@code http://app.service.example/index.php/<Controller/action>} (form field {@code data}) from the state
 * seeded by stubs/server/seed.json, serves the uploaded files, and any other picture under /img/ as one small grey
 * PNG. The running server is registered as a platform MBean, so it is one per JVM even when several class loaders
 * (Robolectric sandboxes) load this class; a StubServer is a handle to it.
 */
public class StubServer {
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAANklEQVR42u3O"
			+ "QREAAAwCIPsnM5YtdntAAtJnIiQkJCQkJCQkJCQkJCQkJCQkJCQkJCQkJCR0ZylRGTzSLXCKAAAAAElFTkSuQmCC");
	private static final String NAME = "com.brarotec.toplife:type=StubServer";

	/** The running server's operation, reached through the platform MBean server. */
	public interface RunningMBean {
		void reset();
	}

	public static StubServer start() {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		synchronized (mbs) {
			try {
				if (!mbs.isRegistered(new ObjectName(NAME))) {
					mbs.registerMBean(new Running(), new ObjectName(NAME));
				}
			} catch (IOException | JMException e) {
				throw new IllegalStateException("backend stand-in cannot listen on port 80", e);
			}
		}
		return new StubServer();
	}

	/** Re-seeds the state from seed.json (and forgets uploads). */
	public void reset() {
		try {
			ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(NAME), "reset", null, null);
		} catch (JMException e) {
			throw new IllegalStateException("backend stand-in is not running", e);
		}
	}

	private static class Running implements RunningMBean {
		private final Backend backend = new Backend(Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json"));

		Running() throws IOException {
			backend.load();
			HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), 80), 0);
			server.createContext("/", ex -> handle(ex, backend));
			server.setExecutor(Executors.newFixedThreadPool(3, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}

		@Override
		public void reset() {
			backend.load();
		}
	}

	private static void handle(HttpExchange ex, Backend backend) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = backend.file(path);
		String type = URLConnection.guessContentTypeFromName(path);
		if (path.startsWith("/index.php/")) {
			JsonObject reply;
			try {
				String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JsonObject d = JsonParser.parseString(URLDecoder.decode(form.substring(form.indexOf('=') + 1),
						StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
				reply = backend.call(path.substring("/index.php/".length()), d == null ? new JsonObject() : d);
			} catch (RuntimeException e) {
				reply = Backend.fail("服务器处理出错: " + e);
			}
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else if (body == null && path.startsWith("/img/")) {
			body = PNG;
		} else if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
