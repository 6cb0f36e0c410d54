/*
 * Evaluates rules from a built-in JSON array against the latest window statistics. Each rule runs
 * only when a remote key equal to its name is true. Statistic values are bound into the rule's
 * expression when the condition text contains their name. A result of 1 writes the rule and
 * uploads that day's file, at most once per rule per day. The last upload date for each rule is
 * kept in shared preferences.
 */
package com.pingan.networkmonitor.core

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jfyk.abd.core.Abd
import com.pingan.leek.leekbase.AppUtils
import com.pingan.leek.leekbase.MyLogger
import com.pingan.leek.leekbase.SPUtils
import com.pingan.leek.network.quality.calculate.tools.Expression
import com.pingan.leek.network.quality.calculate.tools.ExpressionSettings
import java.math.MathContext
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

private const val DEFAULT_ANALYSE = """[{
		"name": "pingan_can_not_connect",
		"condition": "(condition2 == 1.0 && condition3 == 1.0)"
	},
	{
		"name": "login_serial_failed",
		"condition": "condition1 == 2.0"
	}
]"""

object DataAnalyse {

    private val settings: ExpressionSettings =
        ExpressionSettings.builder().mathContext(MathContext.DECIMAL128)
            .powerOperatorPrecedenceHigher().build()
    private val gson = Gson()

    /**
     * If parsing fails the list is empty, and analyse then does nothing.
     */
    private val analyseBeans =
        try {
            gson.fromJson<ArrayList<AnalyseBean>>(
                DEFAULT_ANALYSE,
                object : TypeToken<ArrayList<AnalyseBean>>() {

                }.type
            )
        } catch (e: Throwable) {
            ArrayList()
        }

    fun analyse(statisticsBeans: ArrayList<StatisticsBean>) {
        analyseBeans.forEach { analyseBean ->
            if (MRemoteConfig.getAnalyseFunctionEnable(analyseBean.name, false)) {
                val expression = Expression(analyseBean.condition, settings)
                val stringBuilder = StringBuilder()
                statisticsBeans.forEach {
                    // This is a plain substring test, so a statistic is bound to every rule whose
                    // condition text contains its name, even as part of a longer name.
                    if (analyseBean.condition.contains(it.name)) {
                        expression.with(it.name, it.value.toString())
                        stringBuilder.append(it.name).append("-").append(it.value).append(" ")
                    }
                }
                // toInt drops the fraction, so any result from 1 up to but not including 2 takes
                // the branch below.
                val result = expression.eval().toInt()
                MyLogger.getLogger("DataStatistics")
                    .i("analyseBean.name:${analyseBean.name} condition:${analyseBean.condition} params:$stringBuilder result:$result")
                if (result == 1) {
                    Abd.w(gson.toJson(analyseBean), 3)
                    val date =
                        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
                    val allFilesInfo = Abd.getAllFilesInfo()
                    // Upload the day's log at most once per rule
                    val lastUploadTime = SPUtils.getInstance(AppUtils.get().application)
                        .getString(analyseBean.name, "")
                    // Upload happens only if this rule has not uploaded today and the files map
                    // has an entry for today. Without that entry the stored date stays unchanged,
                    // so a later match on the same day can still upload.
                    if (!TextUtils.equals(lastUploadTime, date) && allFilesInfo != null && allFilesInfo.containsKey(
                            date
                        )
                    ) {
                        MyLogger.getLogger("DataStatistics").i("已经上报$date")
                        // The date is stored before the upload call, so this rule will not upload
                        // again that day even if the upload does not complete.
                        SPUtils.getInstance(AppUtils.get().application)
                            .put(analyseBean.name, date)
                        Abd.u(
                            date,
                            "",
                            "set",
                            null,
                            false
                        ) { code, message -> }
                    } else {
                        MyLogger.getLogger("DataStatistics")
                            .i("不需要上报lastUploadTime:$lastUploadTime date:$date")
                    }
                }
            }
        }
    }
}
