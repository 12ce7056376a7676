/*
 * Supplies a request's text fields and file fields as two separate name-keyed maps.
 */
package com.velsavex.community.bean;

import java.io.File;
import java.util.Map;

public interface RequestParams {
  Map<String,String> getStringParams();
  Map<String,File> getFileParams();
}
