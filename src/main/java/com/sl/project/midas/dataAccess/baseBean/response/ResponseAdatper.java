package com.sl.project.midas.dataAccess.baseBean.response;

/**
 * 数据适配器基类
 */

public class ResponseAdatper implements IResponseAdatper {

    /**
     * 子类需要复写这个方法来实现数据适配
     */
    @Override
    public void adapter() {

    }

}
