/*
 * Shared paging sizes, default page number, package name and a date pattern with unpadded month
 * and day and a 24-hour clock.
 */
package com.sl.project.midas.common.constant;

public interface CommonConstant {
    int CONS_PAGE_SIZE = 30;
    int CONS_PAGE_SIZE_ALL = 100;
    int CONS_DEFAULT_PAGE_NO = 1;
    String CONST_PACKAGE_NAME = "com.sollavo.crazyad.merchant";

    String TEMPLATE_TIME = "yyyy年M月d日 HH:mm";
}
