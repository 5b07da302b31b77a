/*
 * Sink that takes single lines of diagnostic text through guiLLN.
 */
package com.eldenia.remotecontrol.guiconnection;

public interface IGuiLogger {
	public void guiLLN(String s);
}
