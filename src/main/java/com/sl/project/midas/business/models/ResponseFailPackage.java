/*
 * Wraps a single ResponseFail under the field name Fail.
 */
package com.sl.project.midas.business.models;

public class ResponseFailPackage {
    public ResponseFail Fail;
}
