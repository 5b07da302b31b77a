/*
 * Sends protobuf RPC calls as CallFrames over the stream provider and keeps a record of each
 * outgoing call. callMethod takes the next id from a counter shared with createImplController and
 * stores a CallController holding the caller's controller, response prototype and done callback.
 * It then encodes the request as the frame body. Controllers stay in the list until
 * findCallController is called with del_found true or reset clears it. setCodec must be called
 * before callMethod, which uses codec without a null check.
 */
package com.eldenia.remotecontrol.pbimpl;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcChannel;
import com.google.protobuf.RpcController;
import com.google.protobuf.Service;
import com.eldenia.remotecontrol.guiconnection.IGuiLogger;
import com.eldenia.remotecontrol.guiconnection.IScreenImageUpdater;
import com.eldenia.remotecontrol.guiconnection.ISecurityHandler;
import com.eldenia.remotecontrol.transport.Codec;
import com.eldenia.remotecontrol.transport.Connection;
import com.eldenia.remotecontrol.transport.IStreamsProvider;

import java.util.ArrayList;

import javad.pb.rpc.RpcTypes;

public class ImplChannel implements RpcChannel {

	private IScreenImageUpdater screenImageUpdater = null;
	private IStreamsProvider provider = null;
    private Connection connection = null;
	/**
	 * Filled once in the constructor and holds only the ImplServiceListener.
	 */
	private final ArrayList<Service> services = new ArrayList<>();
	
	private Codec codec = null;
	private IGuiLogger log = null;
	private ISecurityHandler securityHandler = null;
	
	/**
	 * Guards controllers; the id counter is guarded separately by the channel's own monitor.
	 */
	private final Object ctrlLock = new Object();
	private final ArrayList<CallController> controllers = new ArrayList<>();
	private int callSeqId = 0;

	/**
	 * Record of one outgoing call, kept until it is looked up by its id.
	 */
	public class CallController {
		public RpcController rpcController = null;
		public Message responsePrototype = null;
		public RpcCallback<Message> doneCallback = null;
		IGuiLogger log = null;
		int id = -1;
		
		public CallController(IGuiLogger log) {
			this.log = log;
		}
	}

	public ImplChannel(
			IGuiLogger log, 
			ISecurityHandler securityHandler, 
			IStreamsProvider provider,
			IScreenImageUpdater screenImageUpdater,
            Connection connection) {
		this.provider = provider;
        this.connection = connection;
		this.securityHandler = securityHandler;
		this.screenImageUpdater = screenImageUpdater;
		this.log = log;
		// Runs after the fields are assigned, since the listener is built from them.
		registerServices();
	}
	
	/**
	 * Ids start at 1; after Integer.MAX_VALUE calls the counter wraps to negative values.
	 */
	private synchronized int GenerateCallId() {
		callSeqId++;
		return callSeqId;
	}
	
	private void storeCallController(CallController ctrl) {
		synchronized (ctrlLock) {
			controllers.add(ctrl);
			log.guiLLN("Call Controllers: " + controllers.size());
		}
	}
	
	public CallController findCallController(int callId, boolean del_found) {
        synchronized (ctrlLock) {
            for (CallController c : controllers)
                if (c.id == callId) {
                    // The method returns right after removing, so the loop never advances past the
                    // change, which would otherwise throw ConcurrentModificationException.
                    if (del_found)
                        controllers.remove(c);
                    log.guiLLN("Call Controllers: " + controllers.size());
                    return c;
                }
            return null;
        }
    }
	
	private CallController createCallController() {
		CallController result = new CallController(log);
		result.id = GenerateCallId();
		storeCallController(result);
		return result;
	}
	
	/**
	 * The controller takes the codec present at this moment; one made before setCodec keeps null
	 * and will not send.
	 */
	public ImplController createImplController() {
		ImplController res = new ImplController(log, provider, codec);
		res.setSequenceId(GenerateCallId());
		return res;
	}

	public void reset() {
		synchronized (ctrlLock) {
			controllers.clear();
		}
	}
	
	public void setCodec(Codec codec) {
		this.codec = codec;
	}

	private void registerServices() {
		services.add(new ImplServiceListener(log, securityHandler, screenImageUpdater, connection));
	}
	
	public Service findServiceByName(String srvName) {
        // A null or empty name matches nothing.
        if ((srvName == null) || (srvName.length() < 1))
            return null;

		for (Service s : services)
			if (s.getDescriptorForType().getName().equals(srvName))
				return s;
		return null;
	}

	@Override
	public void callMethod(
			Descriptors.MethodDescriptor method, 
			RpcController controller,
			Message request, 
			Message responsePrototype, 
			RpcCallback<Message> done) {
		CallController callCtrl = createCallController();
		callCtrl.responsePrototype = responsePrototype;
		callCtrl.rpcController = controller;
		callCtrl.doneCallback = done;
		RpcTypes.CallFrame callFrame = RpcTypes.CallFrame.newBuilder()
				.setName(method.getName())
				.setSrvName(method.getService().getName())
				.setType(RpcTypes.CallFrame.CallType.CALL)
				.setSeqId(callCtrl.id)
				.setBody(request.toByteString())
				.build();
		
		// When the stream is down nothing is sent, but the controller stays stored under its id.
		if (provider.isAlive())
			codec.sendCallFrame(provider.getOutStream(), callFrame);
	}
	
}
