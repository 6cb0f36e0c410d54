package com.pingan.httpdns.core.ipmgr

enum class State{
    INITIAL,    //初始化阶段
    RETRY   //重试阶段
}
