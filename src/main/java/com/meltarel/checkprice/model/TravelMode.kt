package com.meltarel.checkprice.model

/** How a [Route] is travelled. */
enum class TravelMode { Walk, Drive }
