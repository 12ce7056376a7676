/*
 * Callback for work that finishes later, delivering either a typed result or a FaceError.
 */
package com.velsavex.community.utils;

import com.velsavex.community.exception.FaceError;

public interface OnResultListener<T> {
        void onResult(T result);

        void onError(FaceError error);
}
