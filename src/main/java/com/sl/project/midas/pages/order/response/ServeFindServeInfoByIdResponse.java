/*
 * Single-order response that reuses the list entry type for its data.
 */
package com.sl.project.midas.pages.order.response;

import com.sl.project.midas.business.models.ResponseBase;

public class ServeFindServeInfoByIdResponse extends ResponseBase{
    public APPfindServeListResponse.Datum data;
}
