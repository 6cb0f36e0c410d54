package com.pingan.httpdns.utils

//自定义的错误,msg传解释
class ErrorCodeException(val msg: String) : Exception(msg)
