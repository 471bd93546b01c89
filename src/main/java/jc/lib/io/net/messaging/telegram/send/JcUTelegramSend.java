package jc.lib.io.net.messaging.telegram.send;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jc.lib.io.net.messaging.telegram.entities.JcETelegramBot;
import jc.lib.io.net.messaging.telegram.entities.JcETelegramUser;

public class JcUTelegramSend {

	/**
	 * The system property that holds the Bot API's base address, so runs and tests can point it elsewhere.
	 */
	public static final String API_URL_PROPERTY = "jc.telegram.apiUrl";
	public static final String API_URL_DEFAULT	= "https://api.telegram.org";

	/**
	 * Calls the Bot API's sendMessage for the bot's token and the user's chat id.
	 */
	public static void sendMessage(final JcETelegramBot pBot, final JcETelegramUser pUser, final String pText, final boolean pDisableNotification) throws IOException {
		final URL url = new URL(System.getProperty(API_URL_PROPERTY, API_URL_DEFAULT) + "/bot" + pBot.Token + "/sendMessage");
		final String body = "chat_id=" + encode(pUser.ChatId) + "&text=" + encode(pText) + "&disable_notification=" + pDisableNotification;
		final HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true); // a POST with a form-encoded body
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.getBytes(StandardCharsets.UTF_8));
		}
		final int rc = c.getResponseCode();
		c.disconnect(); // the body is not read; the status line stays readable
		if (rc != HttpURLConnection.HTTP_OK) {
			throw new IOException("Telegram sendMessage failed: " + rc + " " + c.getResponseMessage());
		}
	}

	private static String encode(final String pText) {
		return URLEncoder.encode(pText, StandardCharsets.UTF_8);
	}

}
