package com.meltarel.checkprice.model

/** Ways to plan a basket across shops. */
enum class PlanKind { AsAdded, Split, OneShop }
