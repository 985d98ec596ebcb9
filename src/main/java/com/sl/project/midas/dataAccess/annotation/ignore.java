/*
 * Runtime-retained marker with a required value, so serializers can read it reflectively.
 */
package com.sl.project.midas.dataAccess.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 序列化时，忽略此字段。通常情况下只作用于请求对象的参数
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ignore {
    String value();
}
