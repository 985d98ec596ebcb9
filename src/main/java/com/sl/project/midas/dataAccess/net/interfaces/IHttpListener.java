/*
 * Callback pair for an HTTP request: the response body on success, or the failure with its
 * connection.
 */
package com.sl.project.midas.dataAccess.net.interfaces;

import java.net.HttpURLConnection;

public interface IHttpListener {
  void httpSuccess(String content, HttpURLConnection connection);

  void httpFail(HttpURLConnection connection, Throwable throwable);
}
