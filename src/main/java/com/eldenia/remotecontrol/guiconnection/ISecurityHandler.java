/*
 * Receiver for the password carried, if any, in device info.
 */
package com.eldenia.remotecontrol.guiconnection;

public interface ISecurityHandler {
	public void setPassword(String password);
}
