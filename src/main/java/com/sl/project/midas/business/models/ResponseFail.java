/*
 * Plain holder for a client-side failure code and message.
 */
package com.sl.project.midas.business.models;

public class ResponseFail {
    public String ClientResponseFailCode;
    public String ClientResponseFailMsg;
}
