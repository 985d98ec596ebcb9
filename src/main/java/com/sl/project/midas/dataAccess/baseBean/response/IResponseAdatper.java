/*
 * Single-method contract for response objects that adapt their own data.
 */
package com.sl.project.midas.dataAccess.baseBean.response;

public interface IResponseAdatper {
    void adapter();
}
