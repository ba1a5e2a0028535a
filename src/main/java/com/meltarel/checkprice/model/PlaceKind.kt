package com.meltarel.checkprice.model

/** How a [Place] was chosen. */
enum class PlaceKind { Location, Address, MapPoint }
