/*
 * Holds built-in default domain lists as JSON strings and picks one based on whether the common
 * config reports the production address. Each entry maps a domain to IPv4 and bracketed IPv6
 * addresses, each with a weight. The non-production set adds two staging domains and gives one
 * domain's second address pair 0.95 instead of 0.9. Both sets carry the same version value.
 */
package com.pingan.httpdns.utils

import com.jfyk.env.CommonConfig

const val INNER_DATA_FAT_JSON_STR =
    """{"domainlist":[{"domain":"svc-a-stg.example","ips":[{"ip":"203.0.113.1","weight":1},{"ip":"[2001:db8::1]","weight":1}]},{"domain":"svc-b-stg.example","ips":[{"ip":"203.0.113.2","weight":1},{"ip":"[2001:db8::2]","weight":1}]},{"domain":"svc-a.example","ips":[{"ip":"203.0.113.3","weight":1},{"ip":"[2001:db8::3]","weight":1},{"ip":"203.0.113.4","weight":0.9},{"ip":"[2001:db8::4]","weight":0.9}]},{"domain":"svc-b.example","ips":[{"ip":"203.0.113.5","weight":1},{"ip":"[2001:db8::5]","weight":1},{"ip":"203.0.113.6","weight":0.95},{"ip":"[2001:db8::6]","weight":0.95}]}],"version":"07304CD59C139379D43405110A9FA8B1"}"""


const val INNER_DATA_PRD_JSON_STR =
    """{"domainlist":[{"domain":"svc-a.example","ips":[{"ip":"203.0.113.3","weight":1},{"ip":"[2001:db8::3]","weight":1},{"ip":"203.0.113.4","weight":0.9},{"ip":"[2001:db8::4]","weight":0.9}]},{"domain":"svc-b.example","ips":[{"ip":"203.0.113.5","weight":1},{"ip":"[2001:db8::5]","weight":1},{"ip":"203.0.113.6","weight":0.9},{"ip":"[2001:db8::6]","weight":0.9}]}],"version":"07304CD59C139379D43405110A9FA8B1"}"""

//内置的默认数据,按是否生产环境返回对应的json

fun innerData() =
    if (CommonConfig.getInstance().isProductAddress){
        INNER_DATA_PRD_JSON_STR
    }else{
        INNER_DATA_FAT_JSON_STR
    }
