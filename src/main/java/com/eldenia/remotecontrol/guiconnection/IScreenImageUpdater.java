/*
 * Receiver for decoded screen bitmaps and LED status messages from the service.
 */
package com.eldenia.remotecontrol.guiconnection;

import android.graphics.Bitmap;

import javad.pb.ns.NsService;

public interface IScreenImageUpdater {
	public void setBitmap(Bitmap bmp);
	public void setLEDsInfo(NsService.NsLedsStatus ledsInfo);
}
