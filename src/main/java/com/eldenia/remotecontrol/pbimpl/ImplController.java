/*
 * Serves as both the RpcController and the completion callback for one call, carrying its sequence
 * id, method descriptor and reply message. When run is invoked, it packs the reply stored by
 * setReply into a REPLY CallFrame tagged with the sequence id and the method's service name. It
 * sends that frame if a codec is set and the stream is alive. The controller interface methods
 * only log, so failure and cancel state are never recorded.
 */
package com.eldenia.remotecontrol.pbimpl;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;
import com.eldenia.remotecontrol.guiconnection.IGuiLogger;
import com.eldenia.remotecontrol.transport.Codec;
import com.eldenia.remotecontrol.transport.IStreamsProvider;

import javad.pb.rpc.RpcTypes;

public class ImplController implements RpcController, RpcCallback<Message> {

	/**
	 * Holds -1 until setSequenceId is called; ImplChannel.createImplController sets it from the
	 * shared counter.
	 */
	private int msgId = -1;
	private Message m_reply = null;
	private IStreamsProvider provider  = null; 
	private Codec codec = null;
	private Descriptors.MethodDescriptor method = null;
	private IGuiLogger log = null;
	
	public ImplController(IGuiLogger log, IStreamsProvider provider, Codec codec) {
		this.log = log;
		this.provider = provider;
		this.codec = codec;
	}
	
	public void setMethodDescriptor(Descriptors.MethodDescriptor method) {
		this.method = method;
	}
	
	public Descriptors.MethodDescriptor getMethodDescriptor() {
		return this.method;
	}
	
	public Descriptors.ServiceDescriptor getServiceDescriptor() {
		Descriptors.MethodDescriptor method = this.method;
		// Returns null before a method descriptor is set; run then sends an empty service name.
		return (method == null) ? null : method.getService();
	}
	
	public void setSequenceId(int id){
		msgId = id;
	}
	
	public int getSequenceId() {
		return msgId;
	}
	
	public void setReply(Message msg) {
		m_reply = msg;
	}
	
	public Message getReply() {
		return m_reply;
	}
	
	@Override
	public String errorText() {
		log.guiLLN("ImplController::errorText()");
		return null;
	}

	/**
	 * Always false, since setFailed stores nothing.
	 */
	@Override
	public boolean failed() {
		log.guiLLN("ImplController::failed()");
		return false;
	}

	@Override
	public boolean isCanceled() {
		log.guiLLN("ImplController::isCanceled()");
		return false;
	}

	@Override
	public void notifyOnCancel(RpcCallback<Object> callback) {
		log.guiLLN("ImplController::notifyOnCancel()");
	}

	@Override
	public void reset() {
		log.guiLLN("ImplController::reset()");
	}

	@Override
	public void setFailed(String reason) {
		log.guiLLN("ImplController::setFailed()");
	}

	@Override
	public void startCancel() {
		log.guiLLN("ImplController::startCancel()");
	}

	@Override
	public void run(Message message) {
        log.guiLLN("Will send reply for " + getSequenceId());
		Descriptors.ServiceDescriptor sd = getServiceDescriptor();
		// The message argument is not used; the body comes from m_reply, so setReply must be
		// called before run.
		RpcTypes.CallFrame replyFrame = RpcTypes.CallFrame.newBuilder()
				.setName("")
				.setSrvName((sd == null) ? "" : sd.getName())
				.setType(RpcTypes.CallFrame.CallType.REPLY)
				.setSeqId(getSequenceId())
				.setBody(m_reply.toByteString())
				.build();
		// Skips sending when no codec was available at creation or the stream is down.
		if ((codec != null) && provider.isAlive())
			codec.sendCallFrame(provider.getOutStream(), replyFrame);
	}

}
