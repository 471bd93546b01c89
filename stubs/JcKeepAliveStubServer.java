// Stand-in for two servers that can't be had here: the keep-alive receiver behind SERVER_ADDRESS
// (any path) and the Telegram Bot API's sendMessage (/bot<token>/sendMessage). A request sent to it
// as an HTTP proxy reaches the receiver as well.
// Run after the build: java -cp target/classes stubs/JcKeepAliveStubServer.java PORT

import static biz.valbezo.io.net.keepalive.server.shared.JcKeepAliveServerSharedLib.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class JcKeepAliveStubServer {

	public static void main(final String[] args) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", ex -> {
			final String path = ex.getRequestURI().getPath();
			if (path.startsWith("/bot") && path.endsWith("/sendMessage")) {
				telegram(ex);
			} else {
				report(ex);
			}
		});
		server.start();
		System.out.println("Listening on http://localhost:" + args[0]);
	}

	private static void report(final HttpExchange pExchange) throws IOException {
		final String header = pExchange.getRequestHeaders().getFirst(HEADER_NAME);
		System.out.println("Report to " + pExchange.getRequestURI() + ": " + header);
		final String[] f = header == null ? new String[0] : header.split(Pattern.quote(REQUEST_SEPARATOR));
		if (f.length != 5) {
			answer(pExchange, 400, "missing or malformed " + HEADER_NAME + " header");
			return;
		}
		// The time was sent in HOME_ZONE; createHash expects it in the system's zone.
		final LocalDateTime sent = LocalDateTime.parse(f[2]);
		final LocalDateTime local = sent.atZone(HOME_ZONE).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
		if (!createHash(f[0], f[1], local, f[3]).equals(f[4])) {
			answer(pExchange, 403, "hash differs");
		} else if (Math.abs(Duration.between(sent, LocalDateTime.now(HOME_ZONE)).toMillis()) > MAX_REPORT_AGE_DIFF_MS) {
			answer(pExchange, 400, "report too old");
		} else {
			answer(pExchange, 200, "OK: app [" + f[0] + "] message [" + f[1] + "]");
		}
	}

	private static void telegram(final HttpExchange pExchange) throws IOException {
		final Map<String, String> params = new HashMap<>();
		for (final String pair : new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			final String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		System.out.println("Telegram to chat " + params.get("chat_id") + ": " + params.get("text"));
		// Every sendMessage gets 200 and {"ok":true} here, with no check of the token or chat_id
		// and no message delivered. The real Bot API rejects an unknown token with 401 and returns
		// the sent message in its JSON on success.
		answer(pExchange, 200, "{\"ok\":true}");
	}

	private static void answer(final HttpExchange pExchange, final int pCode, final String pText) throws IOException {
		final byte[] body = (pText + "\n").getBytes(StandardCharsets.UTF_8);
		pExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		pExchange.sendResponseHeaders(pCode, body.length);
		pExchange.getResponseBody().write(body);
		pExchange.close();
	}

}
