/*
 * Builds keep-alive reports and sends each one as a single HTTP request header to a target URL,
 * through a proxy when the config file yields one. A report joins the app name, message, formatted
 * time, a random hex value and a salted SHA-512 hash of those fields. sendMessage wraps the
 * request, printing any failure, forwarding it by Telegram outside debug mode and rethrowing it.
 * main sets the static debug flag and target URL from its arguments, then sends one test report.
 */
package biz.valbezo.io.net.keepalive.server.shared;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import jc.lib.io.net.messaging.telegram.entities.JcETelegramBot;
import jc.lib.io.net.messaging.telegram.entities.JcETelegramUser;
import jc.lib.io.net.messaging.telegram.send.JcUTelegramSend;
import jc.lib.io.net.sockets.proxy.JcProxyConfigFile;
import jc.lib.io.stream.JcUInputStream;
import jc.lib.io.textencoded.hash.JcHasher;
import jc.lib.lang.JcArgProcessor;
import jc.lib.lang.JcUFile;
import jc.lib.lang.date.JcULocalDateTime;
import jc.lib.lang.string.JcUString;
import jc.lib.math.JcUHex;

/**
 * Sends hashed keep-alive reports to the keep-alive server and reports send errors via telegram.
 */

public class JcKeepAliveServerSharedLib {

	public static final String SERVER_ADDRESS	     = "http://status.example/report";
	/**
	 * Goes first in the hashed text but is never sent, so only a side holding the same value can
	 * recompute the hash.
	 */
	public static final String HASH_SALT		     = "HASH_SALT_PLACEHOLDER";
	public static final String HEADER_NAME		     = "keep-alive-request";
	/**
	 * Joins the fields of both the hashed text and the header value; a field that itself contains
	 * this sequence can no longer be split back apart on it.
	 */
	public static final String REQUEST_SEPARATOR     = " ///r/// ";
	public static final long   MAX_REPORT_AGE_DIFF_MS = 30000;
	public static final long   REPORT_TIME_MS	     = 30000;

	public static final ZoneId	      HOME_ZONE	       = ZoneId.of("Europe/Berlin");
	public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE_TIME;

	public static final String MESSAGE_UNREGISTER = "unregister me";

	// Internal
	private static boolean		  sDebug	   = false;
	private static String			sTargetUrl   = SERVER_ADDRESS;
	/**
	 * Shared static state read on every send; it stays null when the static initializer throws.
	 */
	private static JcProxyConfigFile sProxyConfigFile = null;
	static {
		try {
			// Resolved against the working directory at class load; the config object is built
			// first, and a missing file is then created empty.
			final File f = new File("JcKeepAliveServerSharedLib_proxyConfig.ini").getAbsoluteFile();
			sProxyConfigFile = new JcProxyConfigFile(f);
			if (!f.exists()) {
				JcUFile.touch(f);
			}
		} catch (final Exception ex) {
			// Failures are only printed, so class loading still succeeds.
			ex.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	////  Test
	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	public static void main(final String[] args) throws IOException {
		sDebug = JcArgProcessor.contains(args, "-debug");

		// With -debug, one extra argument is needed: {"-debug"} gives 1 < 2 and falls back to
		// SERVER_ADDRESS, while two arguments take args[0] as the target.
		final int argsNeeded = 1 + (sDebug ? 1 : 0);
		sTargetUrl = args.length >= argsNeeded ? args[0] : SERVER_ADDRESS;

		System.out.println("Target URL:\t" + sTargetUrl);
		System.out.println("Debug mode:\t" + sDebug);

		final String response = sendMessage(JcKeepAliveServerSharedLib.class.getSimpleName(), "Test for me", LocalDateTime.now());
		if (sDebug) {
			System.out.println("Response: " + response);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	////  Communication
	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	public static String sendMessage(final String pAppName, final String pMessage, final LocalDateTime pTime) throws IOException {
		try {
			return sendMessage_(pAppName, pMessage, pTime);
		} catch (final Exception e) {
			try {
				final String message = "Error for app [" + pAppName + "]: " + e;
				System.err.println(message);
				if (!sDebug) { // when debugging, don't send telegram
					JcUTelegramSend.sendMessage(JcETelegramBot.PAJ, JcETelegramUser.ChrisBecker, message, false);
				}
			} catch (final Exception e1) {
				;
			}
			// Allowed under throws IOException because e is effectively final and the try block
			// can throw only IOException or unchecked exceptions.
			throw e;
		}
	}

	private static String sendMessage_(final String pAppName, final String pMessage, final LocalDateTime pTime) throws IOException {
		final URL	url	  = new URL(sTargetUrl);
		// A null proxy means a direct connection.
		final Proxy proxy = sProxyConfigFile.getConnectProxy();
		if (sDebug) {
			System.out.println("Using proxy:\t" + proxy);
		}
		final HttpURLConnection     c  = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
		final String			   hashedMessString = hashMessage(pAppName, pMessage, pTime);
		c.addRequestProperty(HEADER_NAME, hashedMessString);
		c.connect();
		// Reading the response code sends the request; connect() alone only opens the socket.
		final int	 rc		 = c.getResponseCode();

		if (!sDebug) {
			c.disconnect(); // the unread response would keep the socket open
			return ""; // without debug, only the response code is read
		}

		final String rm		 = c.getResponseMessage();
		final String content = JcUInputStream.readAllString((InputStream) c.getContent());

		System.out.println("Message:\t\t" + hashedMessString);
		System.out.println("Sent to:\t\t" + url);
		System.out.println("Response Code:\t\t" + rc);
		System.out.println("Response Message:\t" + rm);
		System.out.println("Response Content:\t" + content);
		System.out.println();
		return content;
	}

	/**
	 * Hashes the salt and four fields joined by REQUEST_SEPARATOR; the same inputs always give the
	 * same SHA-512 text.
	 */
	public static String createHash(final String pAppName, final String pMessage, final LocalDateTime pTime, final String pRandomNumber) {
		final String dateString = time2String(pTime);
		final String longMessage = concat(HASH_SALT, pAppName, pMessage, dateString, pRandomNumber);
		return JcHasher.getTextHash(longMessage, JcHasher.EhashMode.SHA_512);
	}

	private static String hashMessage(final String pAppName, final String pMessage, final LocalDateTime pTime) {
		// Math.random() lies in [0,1), so the value is a non-negative long, making the hash differ
		// between reports of the same message and time.
		final String randomNumber = JcUHex.long2hex((long) (Math.random() * Long.MAX_VALUE));
		final String hash = createHash(pAppName, pMessage, pTime, randomNumber);

		final String dateString = time2String(pTime);
		// Sent as five fields: app, message, date, random hex, hash.
		return concat(pAppName, pMessage, dateString, randomNumber, hash);
	}

	private static String concat(final String... pStrings) {
		return JcUString.concat(REQUEST_SEPARATOR, pStrings);
	}

	private static String time2String(final LocalDateTime pDateTime) {
		// ISO_LOCAL_DATE_TIME writes no zone or offset, so the text depends on this zone
		// conversion.
		final LocalDateTime serverTime = JcULocalDateTime.moveToZone(pDateTime, HOME_ZONE);
		return DATE_TIME_FORMATTER.format(serverTime);
	}

}
