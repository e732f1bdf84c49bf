/*
 * Lets an adapter ask its host to show the dialog for one message.
 */
package com.CalreVik.driver.ui.messages;

import com.CalreVik.driver.entity.MessageModel;

public interface MessageAdapterCallback {
	void ShowMessageDialog(final MessageModel messageModel);
}
