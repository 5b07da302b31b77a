/*
 * Stand-in for the host's display, for tests and the start command only. Robolectric's SurfaceView
 * gives no Surface, so LSPresenterView's render loop never runs. This shadow's holder reports a
 * valid Surface once the view has a size, as a real surface is created after layout, hands out
 * canvases over a bitmap of the view's size, and keeps the last posted frame.
 */
package com.eldenia.remotecontrol.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {

    @RealObject private SurfaceView view;
    private final Holder holder = new Holder();
    private volatile Bitmap lastFrame = null;

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The last frame that the view posted, or null before the first one. */
    public Bitmap getLastFrame() {
        return lastFrame;
    }

    private class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return view.getWidth() > 0 && view.getHeight() > 0;
            }
        };
        private Bitmap buffer = null;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            buffer = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(buffer);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lastFrame = buffer;
        }
    }
}
