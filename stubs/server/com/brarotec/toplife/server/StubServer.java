// Local stand-in for the app's backend (tests and the start example): the HTTP side on 127.0.0.1:80.
package com.brarotec.toplife.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers {@code http://app.service.example/index.php/<Controller/action>} (form field {@code data}) from the state
 * seeded by stubs/server/seed.json, and serves picture URLs as one small placeholder PNG. The running server is
 * registered as a platform MBean, so it is one per JVM even when several class loaders (Robolectric sandboxes) load
 * this class; a StubServer is a handle to it.
 */
public class StubServer {
	private static final byte[] PNG = png(48, 0xC8C8C8);

	/** The operations of the running server, reached through the platform MBean server. */
	public interface Control {
		void reset();

		void stop();
	}

	public static StubServer start() {
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		synchronized (mbs) {
			if (!mbs.isRegistered(name())) {
				try {
					mbs.registerMBean(new StandardMBean(new Running(), Control.class), name());
				} catch (IOException | JMException e) {
					throw new IllegalStateException("backend stand-in cannot listen on port 80", e);
				}
			}
		}
		return new StubServer();
	}

	public void stop() {
		invoke("stop");
	}

	/** Re-seeds the state from seed.json (and forgets uploads). */
	public void reset() {
		invoke("reset");
	}

	private static void invoke(String op) {
		try {
			ManagementFactory.getPlatformMBeanServer().invoke(name(), op, null, null);
		} catch (JMException e) {
			throw new IllegalStateException("backend stand-in is not running", e);
		}
	}

	private static ObjectName name() {
		try {
			return new ObjectName("com.brarotec.toplife:type=StubServer");
		} catch (MalformedObjectNameException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class Running implements Control {
		private final HttpServer server;
		private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		private final Backend backend = new Backend(Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json"));

		Running() throws IOException {
			backend.load();
			server = HttpServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), 80), 0);
			server.createContext("/", ex -> handle(ex, backend));
			server.setExecutor(pool);
			server.start();
		}

		@Override
		public void reset() {
			backend.load();
		}

		@Override
		public void stop() {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			synchronized (mbs) {
				server.stop(0);
				pool.shutdownNow();
				try {
					mbs.unregisterMBean(name());
				} catch (JMException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private static void handle(HttpExchange ex, Backend backend) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (path.startsWith("/index.php/")) {
			JsonObject reply;
			try {
				JsonObject d = new JsonObject();
				String data = field(ex.getRequestURI().getRawQuery(), "data");
				String posted = field(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "data");
				data = posted != null ? posted : data;
				if (data != null && !data.trim().isEmpty()) {
					JsonElement inner = Backend.json(JsonParser.parseString(data).getAsJsonObject().get("data"));
					if (inner != null && inner.isJsonObject()) {
						d = inner.getAsJsonObject();
					}
				}
				reply = backend.call(path.substring("/index.php/".length()), d);
			} catch (RuntimeException e) {
				reply = Backend.fail("服务器处理出错: " + e);
			}
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
		} else {
			body = backend.file(path);
			String p = path.toLowerCase();
			if (body != null) {
				type = p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg"
						: p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
			} else if (p.startsWith("/img/") || p.startsWith("/upload/") || p.endsWith(".png") || p.endsWith(".jpg")) {
				body = PNG;
				type = "image/png";
			} else {
				body = Backend.fail("找不到 " + path).toString().getBytes(StandardCharsets.UTF_8);
				status = 404;
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The value of one field of an application/x-www-form-urlencoded text, or null. */
	private static String field(String form, String name) {
		if (form == null) {
			return null;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** A square PNG of one colour. */
	private static byte[] png(int size, int rgb) {
		byte[] raw = new byte[size * (1 + 3 * size)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		int n = deflater.deflate(buf);
		deflater.end();
		byte[] idat = new byte[n];
		System.arraycopy(buf, 0, idat, 0, n);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
