package com.sl.project.midas.dataAccess.baseBean.response;

/**
 * 所有响应返回对象都需要继承此类
 *
 * 此类里面提供数据适配功能。
 *
 * 适配器是响应体的一部分，作用于所有的子类实现响应类
 */

public class ResponseBeanBase extends ResponseAdatper {

    /**
     * 执行适配器方法
     */
    @Override
    public void adapter() {
        //执行适配器
        super.adapter();
    }
}
