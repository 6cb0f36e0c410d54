// Stand-in for the Leek network-quality SDK's results: the network type, its quality and the speed (KB/s).
package com.pingan.leek.network.quality

data class QualityStatus(val qualityType: QualityType = QualityType.Unknown, val score: Int = 0)

data class NetworkStatusResult(
    val networkType: NetworkType = NetworkType.Unknown,
    val qualityStatus: QualityStatus = QualityStatus(),
    val networkSpeed: Double = 0.0
) {
    fun isNetworkTypeChange(other: NetworkStatusResult) = networkType != other.networkType
    fun isQualityTypeChange(other: NetworkStatusResult) = qualityStatus.qualityType != other.qualityStatus.qualityType
    fun isQualityStatusChange(other: NetworkStatusResult) = qualityStatus != other.qualityStatus
}
