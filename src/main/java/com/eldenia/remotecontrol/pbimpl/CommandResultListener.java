/*
 * Logs each command result and then asks the connection for a new screen frame, so every completed
 * command is followed by a fresh frame request.
 */
package com.eldenia.remotecontrol.pbimpl;

import com.google.protobuf.RpcCallback;
import com.eldenia.remotecontrol.guiconnection.IGuiLogger;
import com.eldenia.remotecontrol.transport.Connection;

import javad.pb.ns.NsService;

public class CommandResultListener implements RpcCallback<NsService.CommandResult> {
	
	private IGuiLogger log = null;
	private Connection connection = null;
	
	public CommandResultListener(IGuiLogger log, Connection connection) {
		this.log = log;
		this.connection = connection;
	}

	@Override
	public void run(NsService.CommandResult commandRes) {
		log.guiLLN("Command Result: " + commandRes.getResult());
        connection.sendFrameRequest();
    }

}
