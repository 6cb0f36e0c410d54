/*
 * Marker annotation for methods and fields; it is kept in class files but cannot be read through
 * reflection at run time.
 */
package com.unionpay.emopsdk.emop.bridge2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface BridgeMethod {
}
