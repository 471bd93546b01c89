/*
 * The single bot, holding the token that sendMessage puts into the URL path.
 */
package jc.lib.io.net.messaging.telegram.entities;

public enum JcETelegramBot {
	PAJ("BOT_TOKEN_PLACEHOLDER");

	public final String Token;

	JcETelegramBot(final String pToken) {
		Token = pToken;
	}
}
