// Stand-in for the face filter of Baidu's face SDK (com.baidu.aip.face), not served here: only the
// members this app calls.
package com.baidu.aip.face;

import android.graphics.Bitmap;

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

    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max((0xff & nv21[j * width + i]) - 16, 0);
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 262143);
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
