/*
 * Reshapes the DNS response bean in place. Weights become integer scores and each entry is tagged
 * with its domain. A fallback entry holding the domain name is appended, zero scores and IPv6
 * addresses are dropped, and lists are sorted by score. Read helpers expose the result as a flat
 * list or per-domain maps, and reporting helpers send success, failure and score records as JSON.
 * The mutating calls share the bean's lists, so their order decides what each reader sees; for
 * example, getBestIps removes each first entry, and getBackUpIps called after it returns only the
 * remainder.
 */
package com.pingan.httpdns.utils

import com.blankj.utilcode.util.GsonUtils
import com.pingan.catlog.bean.LogBean
import com.pingan.catlog.core.CatLogMgr
import com.pingan.httpdns.bean.DataBean
import com.pingan.httpdns.bean.IPResultEvent
import com.pingan.httpdns.bean.IPResultEventWrapper
import com.pingan.httpdns.bean.IPScoreEvent
import com.pingan.httpdns.bean.IPScoreEventWrapper
import com.pingan.leek.leekbase.MyLogger
import com.pingan.leek.leekbase.ScopeManager
import com.pingan.lindenreporter.core.LindenReporter

//获取data-->domainList-->ipList
//@return List 存储bean
fun DataBean.getAllIps(): List<DataBean.DomainlistBean.IpsBean> {
    val ipsBeans = ArrayList<DataBean.DomainlistBean.IpsBean>()
    domainlist.forEach {
        ipsBeans.addAll(it.ips)
    }
    return ipsBeans
}

/**
 * Takes the first entry of each non-empty domain list, marks it highestScore and removes it from
 * that list, so the bean is changed. The entry is the top scorer only if sort() ran first, and
 * domains with empty lists get no key.
 */
fun DataBean.getBestIps(): Map<String, DataBean.DomainlistBean.IpsBean> {
    val map = mutableMapOf<String, DataBean.DomainlistBean.IpsBean>()
    domainlist.forEach {
        if (it.ips.size > 0) {
            val ipsBean = it.ips[0]
            ipsBean.highestScore = true
            map[it.domain] = ipsBean
            it.ips.removeAt(0)
        }
    }
    return map
}
/**
 * Each value is a new list, so later removals from the bean's lists do not change it; a domain
 * with no entries maps to an empty list.
 */
fun  DataBean.getBackUpIps():Map<String,ArrayList<DataBean.DomainlistBean.IpsBean>>{
    val map = mutableMapOf<String, ArrayList<DataBean.DomainlistBean.IpsBean>>()
    domainlist.forEach {
        val list = ArrayList<DataBean.DomainlistBean.IpsBean>()
        list.addAll(it.ips)
        map[it.domain] = list
    }
    return map
}
/**
 * Keyed by IP string; if one IP appears under several domains, the entry from the last domain
 * wins.
 */
fun DataBean.getIp2IpsBeanMap():Map<String, DataBean.DomainlistBean.IpsBean>{
    val map:MutableMap<String, DataBean.DomainlistBean.IpsBean> = mutableMapOf()
    domainlist.forEach{
        it.ips.forEach{ipsBean ->
            map[ipsBean.ip] = ipsBean
        }
    }
    return map
}
//过滤无效数据
fun DataBean.filter() {
    // Only a score of exactly 0 is removed, and negative scores stay; the iterator allows removal
    // during the loop.
    domainlist.forEach {
        val iterator = it.ips.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (bean.score == 0) {
                iterator.remove()
            }
        }
    }
}
fun DataBean.filterIPV6() {
    domainlist.forEach {
        val iterator = it.ips.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            // Each removed IPv6 entry is logged at error level with its domain and IP.
            if (IPUtils.isIPv6Address(bean.ip)){
                MyLogger.getLogger("remove_IPV6").e("${bean.domain}:${bean.ip} ipv6 is remove")
                iterator.remove()
            }
        }
    }
}
//将自带的权重转换为score
fun DataBean.initScore() {
    domainlist.forEach {
        it.ips.forEach {
            // The conversion truncates toward zero: weight 0.9 gives 90, and weight 0.004 gives 0,
            // which filter() then drops.
            it.score = (it.weight * 100).toInt()
        }
    }
}
//排序
fun DataBean.sort() {
    domainlist.forEach {
        // The descending sort is stable, so equal scores keep their earlier order; a new list
        // replaces the old one.
        val sortedDescending = it.ips.sortedByDescending { it.score }
        it.ips = sortedDescending.toMutableList()
    }
}
//初始化domain
fun DataBean.initDomain() {
    domainlist.forEach { domainItem ->
        domainItem.ips.forEach {
            // Copies the parent domain into each entry so it can be logged or reported on its own.
            it.domain = domainItem.domain
        }
    }
}
//添加BackUp IPsBean
fun DataBean.addHost() {
    domainlist.forEach {
        val ipsBeans = it.ips
        // The ip field holds the domain name itself, marked by isIPFieldSavedHost; if initScore
        // runs afterwards, its weight of 0.9 becomes score 90.
        var ipsBean = DataBean.DomainlistBean.IpsBean()
        ipsBean.ip = it.domain
        ipsBean.domain = it.domain
        ipsBean.weight = 0.9F
        ipsBean.isIPFieldSavedHost = true
        ipsBeans.add(ipsBean)
    }
}

fun List<DataBean.DomainlistBean.IpsBean>.hasCanUseIp():Boolean{
    forEach {
        // Returns true at the first positive score; an empty list gives false.
        if (it.score>0)
            return true
    }
    return false
}

fun List<DataBean.DomainlistBean.IpsBean>.getHighestScoreIp():DataBean.DomainlistBean.IpsBean?{
    // Starting at 0 means only positive scores can win, so null is returned if none exists; the
    // strict comparison keeps the earliest of tied entries, e.g. scores 80, 90, 90 pick the
    // second.
    var highestScore = 0
    var ipsBean:DataBean.DomainlistBean.IpsBean? = null
    forEach {
        if (it.score>highestScore){
            highestScore = it.score
            ipsBean = it
        }
    }

    return ipsBean

}

fun reportIPSuccess(ip:String){
    // Success records carry code 0 and an empty reason; the work is passed to ScopeManager.launch.
    ScopeManager.launch {

        CatLogMgr.add(LogBean("Android.httpdns.success",ip,""))
    val record = IPResultEvent("true", 0, "", ip)
    val recordWrapper = IPResultEventWrapper("LeekHttpDnsIPUseRecord", record)
    val recordToJson = GsonUtils.toJson(recordWrapper, recordWrapper::class.java)
    LindenReporter.getInstance().report(recordToJson)

    }
}
fun reportIPFail(code : Int,reason:String,ip: String){
    // Same record shape as reportIPSuccess, with "false" and the caller's code and reason.
    ScopeManager.launch {
        CatLogMgr.add(LogBean("Android.httpdns.failed",ip,""))
    val record = IPResultEvent("false", code, reason, ip)
    val recordWrapper = IPResultEventWrapper("LeekHttpDnsIPUseRecord", record)
    val recordToJson = GsonUtils.toJson(recordWrapper, recordWrapper::class.java)
    LindenReporter.getInstance().report(recordToJson)
}
}
fun reportScoreResult(data: DataBean){
   // Sends one record per entry, so a domain with three entries gives three reports, each with the
   // raw weight and the converted score.
   data.domainlist.forEach {domainBean->
       domainBean.ips.forEach{ipsBean ->
           val ip = ipsBean.ip
           val weight = ipsBean.weight
           val score = ipsBean.score
           val domain = ipsBean.domain
           val record = IPScoreEvent(ip,weight,score,domain)
           val recordWrapper = IPScoreEventWrapper("LeekHttpDnsIPScore", record)
           val recordToJson = GsonUtils.toJson(recordWrapper, recordWrapper::class.java)
           LindenReporter.getInstance().report(recordToJson)
           MyLogger.getLogger("report_httpDns").d("上报到linden打分结果$recordToJson")
       }

   }
}
