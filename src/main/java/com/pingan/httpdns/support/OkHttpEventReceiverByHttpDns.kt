/*
 * Runs a block, printing any Throwable's stack trace instead of rethrowing.
 */
package com.pingan.httpdns.support

//执行代码块,出现异常只打印堆栈不抛出
fun runNoCrash(f: () -> Unit) {
    try {
        f()
    } catch (t: Throwable) {
        t.printStackTrace()
    }
}
