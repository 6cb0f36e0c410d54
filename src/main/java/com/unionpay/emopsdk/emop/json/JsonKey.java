/*
 * Annotation kept at run time that attaches one required string to a field or method, so the
 * string can be read by reflection while the program runs.
 */
package com.unionpay.emopsdk.emop.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 作用对象：字段，方法
 * </pre>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface JsonKey {
	String value();
}
