// Stand-in for the Leek network-quality SDK's network types.
package com.pingan.leek.network.quality

enum class NetworkType { None, Unknown, Wifi, Mobile2G, Mobile3G, Mobile4G, Mobile5G, Ethernet }
