package com.pingan.httpdns.core.score

/**
 * 域名IP打分使用的策略类,用来把检测的外层需要的信息传递给内层score类
 */
data class ScoreFormula(
    val name: String,//策略名称,主要便于调试,不参与实际逻辑,可以为空
    val scoreExpress: String,//打分表达式,必填,不能为空,不填就无法算score了
    val weight: Float//权重 0f~1f 范围
)
