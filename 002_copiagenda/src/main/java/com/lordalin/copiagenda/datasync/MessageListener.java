package com.lordalin.copiagenda.datasync;

/**
 * Provides messages from library to the application.
 * For example information messages.
 */
public interface MessageListener {
	/**
	 * Both methods take text meant for the user, one for notices and one for failures.
	 */
	public void	InfoMessage(String message);
	public void	ErrorMessage(String message);
}
