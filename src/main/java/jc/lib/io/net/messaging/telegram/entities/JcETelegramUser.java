/*
 * The single recipient, holding the chat id that sendMessage sends as chat_id.
 */
package jc.lib.io.net.messaging.telegram.entities;

public enum JcETelegramUser {
	ChrisBecker("CHAT_ID_PLACEHOLDER");

	public final String ChatId;

	JcETelegramUser(final String pChatId) {
		ChatId = pChatId;
	}
}
