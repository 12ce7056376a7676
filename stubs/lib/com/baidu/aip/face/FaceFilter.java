// Stand-in for the face filter of Baidu's face SDK (com.baidu.aip.face), not served here: only the
// members this app calls.
package com.baidu.aip.face;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * No face detector here: every camera frame given to {@link #filter} counts as a tracked face in
 * the middle of the frame.
 */
public class FaceFilter {

    public enum Event {
        OnEnter, OnLeave
    }

    public interface OnTrackListener {
        void onTrack(TrackedModel trackedModel);
    }

    private OnTrackListener onTrackListener;

    public void setOnTrackListener(OnTrackListener onTrackListener) {
        this.onTrackListener = onTrackListener;
    }

    /** Takes an NV21 camera preview frame and reports it to the listener as a tracked face. */
    public void filter(byte[] nv21, int width, int height) {
        if (onTrackListener != null) {
            onTrackListener.onTrack(new TrackedModel(nv21ToBitmap(nv21, width, height), Event.OnEnter));
        }
    }

    /**
     * NV21 is the Y plane followed by one V,U pair for each 2x2 block of pixels; each pixel's
     * Y with its block's V,U gives the colour (full-range BT.601, as JPEG takes it).
     */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pair = width * height + row / 2 * width + col / 2 * 2;
                float y = nv21[row * width + col] & 0xff;
                float v = (nv21[pair] & 0xff) - 128;
                float u = (nv21[pair + 1] & 0xff) - 128;
                pixels[row * width + col] = Color.rgb(channel(y + 1.402f * v),
                        channel(y - 0.344f * u - 0.714f * v), channel(y + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(255f, value)));
    }

    public static class TrackedModel {
        private final Bitmap frame;
        private final Event event;

        TrackedModel(Bitmap frame, Event event) {
            this.frame = frame;
            this.event = event;
        }

        public Event getEvent() {
            return event;
        }

        /** The face: the centre square of the frame. */
        public Bitmap cropFace() {
            int side = Math.min(frame.getWidth(), frame.getHeight());
            return Bitmap.createBitmap(frame, (frame.getWidth() - side) / 2, (frame.getHeight() - side) / 2, side, side);
        }
    }
}
