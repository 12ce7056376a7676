package com.velsavex.community.statics;

import com.baidu.aip.face.FaceFilter;

/**
 * State shared between the camera screens and the web page.
 */
public class Constant {
    /** Base64 JPEG of the last photo taken for the web page; "" when there is none. */
    public static String H5_IMAGE_CACHE = "";
    /** The face the camera last tracked, for DetectConfirmActivity. */
    public static FaceFilter.TrackedModel trackedModel;
}
