/*
 * Runs JcKeepAliveServerSharedLib.main against an HttpServer on a free localhost port, which
 * queues each request's URI, HEADER_NAME header and body for nextRequest. The same server takes
 * the Telegram sendMessage call when API_URL_PROPERTY names it, and the proxied report when the
 * proxy ini names it. Each test starts a new server, and stopServer resets the ini file and the
 * property so that no test inherits another's setup.
 */
package biz.valbezo.io.net.keepalive.server.shared;

import static biz.valbezo.io.net.keepalive.server.shared.JcKeepAliveServerSharedLib.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jc.lib.io.net.messaging.telegram.entities.JcETelegramBot;
import jc.lib.io.net.messaging.telegram.entities.JcETelegramUser;
import jc.lib.io.net.messaging.telegram.send.JcUTelegramSend;

class JcKeepAliveServerSharedLibTest {

	/**
	 * Resolved against the working directory, not a temporary folder.
	 */
	private static final Path PROXY_INI = Path.of("JcKeepAliveServerSharedLib_proxyConfig.ini");

	/** Each request as { request URI, keep-alive header, body }. */
	private final BlockingQueue<String[]> mRequests = new LinkedBlockingQueue<>();
	private HttpServer					  mServer;
	private String						  mServerUrl;

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 takes any free port, and backlog 0 means the system default.
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/", ex -> {
			mRequests.add(new String[] { ex.getRequestURI().toString(), ex.getRequestHeaders().getFirst(HEADER_NAME), new String(ex.getRequestBody().readAllBytes(), UTF_8) });
			// -1 answers status 200 with no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		mServer.start();
		mServerUrl = "http://localhost:" + mServer.getAddress().getPort();
	}

	@AfterEach
	void stopServer() throws IOException {
		mServer.stop(0);
		Files.writeString(PROXY_INI, "");
		System.clearProperty(JcUTelegramSend.API_URL_PROPERTY);
	}

	private String[] nextRequest() throws InterruptedException {
		// Requests arrive on the server's own thread, so this waits up to 10 seconds instead of
		// hanging.
		final String[] request = mRequests.poll(10, SECONDS);
		assertNotNull(request, "no request arrived");
		return request;
	}

	@Test
	void reportArrivesWithoutDebugAndItsHashMatches() throws Exception {
		JcKeepAliveServerSharedLib.main(new String[] { mServerUrl + "/report" });

		// Index 1 is the header. f[0], f[1], the time in f[2] and f[3] are the createHash inputs,
		// and f[4] must be their hash.
		final String[] f = nextRequest()[1].split(Pattern.quote(REQUEST_SEPARATOR));
		assertEquals(5, f.length);
		// The time is sent in HOME_ZONE; createHash takes it in the system's zone.
		final LocalDateTime time = LocalDateTime.parse(f[2]).atZone(HOME_ZONE).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
		assertEquals(createHash(f[0], f[1], time, f[3]), f[4]);
	}

	@Test
	void failedSendIsReportedOverTelegramAndRethrown() throws Exception {
		final int closedPort;
		// Binding port 0 and then closing the socket gives a port with no listener, so connecting
		// to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		System.setProperty(JcUTelegramSend.API_URL_PROPERTY, mServerUrl);

		// main must rethrow the failure after sending the Telegram error message that is checked
		// below.
		assertThrows(ConnectException.class, () -> JcKeepAliveServerSharedLib.main(new String[] { "http://localhost:" + closedPort + "/report" }));

		final String[] request = nextRequest();
		assertEquals("/bot" + JcETelegramBot.PAJ.Token + "/sendMessage", request[0]);
		// The form body is decoded before matching, and startsWith leaves the rest of the
		// exception text free.
		final String body = URLDecoder.decode(request[2], UTF_8);
		assertTrue(body.startsWith("chat_id=" + JcETelegramUser.ChrisBecker.ChatId + "&text=Error for app [JcKeepAliveServerSharedLib]: java.net.ConnectException"), body);
	}

	@Test
	void proxyIniRoutesTheReportThroughTheProxy() throws Exception {
		Files.writeString(PROXY_INI, "host=localhost\nport=" + mServer.getAddress().getPort() + "\n");

		JcKeepAliveServerSharedLib.main(new String[0]);

		// A request sent through an HTTP proxy carries the absolute URI, so the recorded URI is
		// all of SERVER_ADDRESS, not only its path.
		assertEquals(SERVER_ADDRESS, nextRequest()[0]);
	}

}
