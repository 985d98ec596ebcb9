/*
 * Response model whose data payload is a single string field.
 */
package com.sl.project.midas.business.models;

public class EmptyResponse extends ResponseBase {
    public String data = "";
}
