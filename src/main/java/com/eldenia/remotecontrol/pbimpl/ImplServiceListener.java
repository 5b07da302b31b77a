/*
 * Implements the two NsService handlers, for LED status and for device info. Each handler passes
 * the data to the GUI hooks and answers with an empty VoidType through done. setLedsStatus also
 * asks the connection for the next screen frame.
 */
package com.eldenia.remotecontrol.pbimpl;

import android.util.Log;

import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;
import com.eldenia.remotecontrol.guiconnection.IGuiLogger;
import com.eldenia.remotecontrol.guiconnection.IScreenImageUpdater;
import com.eldenia.remotecontrol.guiconnection.ISecurityHandler;
import com.eldenia.remotecontrol.transport.Connection;

import javad.pb.CommonTypes;
import javad.pb.ns.NsService;

public class ImplServiceListener extends NsService.NsServiceListener {

	private IGuiLogger log = null;
	private ISecurityHandler securityHandler = null;
	private IScreenImageUpdater screenImageUpdater = null;
    private Connection connection = null;

	public ImplServiceListener(
			IGuiLogger log, 
			ISecurityHandler securityHandler,
			IScreenImageUpdater screenImageUpdater,
            Connection connection) {
		this.log = log;
        this.connection = connection;
		this.securityHandler = securityHandler;
		this.screenImageUpdater = screenImageUpdater;
	}

	@Override
	public void setLedsStatus(RpcController controller, NsService.NsLedsStatus ledsInfo,
			RpcCallback<CommonTypes.VoidType> done) {
        lv("Got in service: setLedsStatus : leds : " + ledsInfo.getLedsCount());
        // LEDs are forwarded only when the message lists at least one.
        if (ledsInfo != null)
            if (ledsInfo.getLedsCount() > 0) {
                screenImageUpdater.setLEDsInfo(ledsInfo);
            }
        // Request the next frame
        connection.sendFrameRequest();
        // The empty VoidType completes the call through done.
        CommonTypes.VoidType vt = CommonTypes.VoidType.newBuilder().build();
        done.run(vt);
    }

	@Override
	public void setInfo(RpcController ctrl, NsService.NsDeviceInfo info,
			RpcCallback<CommonTypes.VoidType> done) {
		if (securityHandler != null)
			securityHandler.setPassword(info.hasPassword() ? info.getPassword() : null);
		CommonTypes.VoidType vt = CommonTypes.VoidType.newBuilder().build();
		done.run(vt);
	}

    /**
     * Writes a verbose log line tagged with the runtime class name.
     */
    private void lv(String s) { Log.v(getClass().getName(), s); }
    private void le(String s) { Log.e(getClass().getName(), s); }
}
