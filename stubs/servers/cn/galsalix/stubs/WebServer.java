/*
 * Stand-in for the three web hosts the app talks to, which no machine here reaches:
 * www.learning-site.example (registration, cancel, advice, help page), www.wordsync.example
 * (new-word sync) and www.ftpconfig.example (the FTP resource server's address). One small HTTP
 * server on 127.0.0.1, reached through the JVM's proxy settings, so the app's URLs stay as they are.
 * Registration and cancel always refuse (it stands in for a licence server); advice is kept and
 * answered "Success"; word sync keeps each user's new words and answers them back.
 */
package cn.galsalix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebServer {
	/** Each advice message as it arrived. */
	public final List<String> advice = Collections.synchronizedList(new ArrayList<>());
	/** Per user: English word to its record english-chinese-degree-file-deleteflag. */
	public final Map<String, Map<String, String>> words = Collections.synchronizedMap(new HashMap<>());
	/** The answer of /resourceftp.txt: host:user:password. */
	public volatile String ftpConfig = "";
	private final HttpServer server;

	private WebServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server and points the JVM's HTTP proxy at it. */
	public static WebServer start() throws IOException {
		WebServer web = new WebServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.server.getAddress().getPort()));
		return web;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String answer = null;
		if ("www.learning-site.example".equals(host) && path.equals("/post.aspx") && query != null) {
			if (query.startsWith("reportMessage=")) {
				advice.add(decode(query.substring("reportMessage=".length())));
				answer = "Success";
			} else if (query.startsWith("regeditInfo=") || query.startsWith("cancelRegeditInfo=")) {
				answer = "Fail";
			}
		} else if ("www.learning-site.example".equals(host) && path.equals("/android/help.aspx")) {
			answer = "<html><body><h1>帮助</h1><p>单词库、词典、媒体库与字幕学习的使用说明。</p></body></html>";
		} else if ("www.wordsync.example".equals(host) && path.equals("/post.aspx")) {
			answer = sync(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} else if ("www.ftpconfig.example".equals(host) && path.equals("/resourceftp.txt")) {
			answer = ftpConfig;
		}
		byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** Applies the uploaded records to the user's words and answers all of them. */
	private String sync(String form) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
		Map<String, String> user = words.computeIfAbsent(fields.getOrDefault("UserId", "0"), k -> new LinkedHashMap<>());
		String posted = fields.getOrDefault("postWords", "none");
		synchronized (user) {
			if (!posted.equals("none")) {
				for (String record : posted.split("#")) {
					user.put(record.split("-")[0], record);
				}
			}
			return "begin " + String.join("#", user.values()) + " end";
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
