/*
 * Lets an object, such as an enum constant, expose the value that EnumAdapter writes and matches
 * in place of its name.
 */
package com.unionpay.emopsdk.emop.json;

/**
 * 带值对象
 */
public interface ValueHolder {
    Object getValue();
}
