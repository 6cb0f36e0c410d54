// Stand-in for the Leek network-quality SDK's quality grades.
package com.pingan.leek.network.quality

enum class QualityType { Unknown, Weak, Normal, Good }
