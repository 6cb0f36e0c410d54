/*
 * Marks a bridge method callable from JavaScript under name, which must be unique within the
 * class; it is kept at runtime because JsBridge finds it by reflection.
 */
package com.unionpay.emopsdk.emop.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsMethod {

    public String name();
    public String tag() default "";
    public boolean safeCheck() default false;


}
