/*
 * Runtime retention keeps it readable by reflection on a field; both members default to empty,
 * which stands for not given.
 */
package com.netease.urs.android.http.utils.parameter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 作为请求参数发送的字段：参数名为 name，没有 name 时为 alias，都没有时为字段名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedParam {
    String name() default "";

    String alias() default "";
}
