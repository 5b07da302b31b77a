/*
 * Requests that a remote screen client sends: one frame request plus input actions such as
 * touches, gestures, hardware keys and text, which Connection turns into command strings. The
 * GESTURE_ constants are distinct powers of two.
 */
package com.eldenia.remotecontrol.transport;

public interface IRequestsSender {

    //region ============Constants==============================================

    public int GESTURE_PAN = 1, GESTURE_ZOOM = 2, GESTURE_ROTATE = 4;

    //endregion


    //region ============Frame request / send actions============================================

    void sendFrameRequest();

    void sendGestureRequest(int gestureType, int x, int y, int pt2x, int pt2y, double zoom, double rotation);

    void sendDragRequest(int startX, int startY, int endX, int endY);

    void sendHWButtonPushRequest(String btnMapsTo);



    void sendClickRequest(int x, int y);

    void sendLongClickRequest(int x, int y);

    void sendKeyboardText(String message);

    //endregion

}
