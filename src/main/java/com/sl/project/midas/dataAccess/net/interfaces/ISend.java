/*
 * Sends a request built from a URL and a parameter map, returning the reply as text or as a
 * stream.
 */
package com.sl.project.midas.dataAccess.net.interfaces;

import java.io.InputStream;
import java.util.HashMap;

public interface ISend {
  public String getResponseString(String url, HashMap<String, String> mParams);

  public InputStream getResponseInputStream(String url, HashMap<String, String> mParams);
}
