/*
 * Adds a result code and message; the non-static Result needs an enclosing ResponseBase instance.
 */
package com.sl.project.midas.business.models;

import com.sl.project.midas.dataAccess.baseBean.response.ResponseBeanBase;

public class ResponseBase extends ResponseBeanBase {

    public Result result;

    public class Result {

        public String resultCode = "";
        public String message = "";

    }
}
