/*
 * Handles each screen-frame response: it logs the format, quality and whether the frame is
 * partial, decodes the image bytes into a Bitmap and hands it to the screen updater. The
 * connection is told the frame was answered after any response that carries data, even when
 * decoding fails. A response without data returns early and does not notify the connection.
 */
package com.eldenia.remotecontrol.pbimpl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.protobuf.RpcCallback;
import com.eldenia.remotecontrol.guiconnection.IGuiLogger;
import com.eldenia.remotecontrol.guiconnection.IScreenImageUpdater;
import com.eldenia.remotecontrol.transport.Connection;

import javad.pb.ns.NsService;

public class CallbackListener implements RpcCallback<NsService.NsScreenResponse> {

	private IGuiLogger log = null;
	private IScreenImageUpdater updater = null;
	private Connection connection = null;
	
	public CallbackListener(IGuiLogger log, IScreenImageUpdater updater, 
			Connection connection) {
		this.log = log;
		this.updater = updater;
		this.connection = connection;
	}
	
	@Override
	public void run(NsService.NsScreenResponse response) {
		log.guiLLN("Callback: NsScreenResponse");
		// Treated as a full frame when the field is absent.
		boolean isPartial = (response.hasIsPartial() ? response.getIsPartial() : false);
		if (!response.hasData()) {
			log.guiLLN("Frame has no data!!!");
			if (isPartial)
				log.guiLLN("It was partial...");
			return;
		}
		String sType = "Image format: " + response.getType() + ": "
				+ response.getQuality() + "%. "
				+ (isPartial ? "Partial" : "Full");
		log.guiLLN(sType);
		byte[] imgBytes = response.getData().toByteArray();
		Bitmap bmp = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
		// Called before the decode result is checked, so an undecodable image still counts as
		// answered.
		connection.notifyFrameResponded();
		if (bmp == null)
			log.guiLLN("Wrong image");
		else {
			log.guiLLN("Got image: " + bmp.getWidth() + "x" + bmp.getHeight());
			updater.setBitmap(bmp);
		}
	}
}
