package org.prileno.ddcore;

/**
 * Implemented by JUnitRunner, which writes these messages to its socket.
 */
public interface IPrileNoViewer {
	
	/**
	* Sends a message to the given debugging viewer.
	* @param message String
	*/
	public void sendMessage(String message);

	/**
	 * Used to send a multiline text message.  This should be an internal 
	 * function.
	 * @param message
	 */
	public void sendTextMessage(String message);	
}
