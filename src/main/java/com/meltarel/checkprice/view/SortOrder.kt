/*
 * Lists the two sort orders a view can choose between.
 */
package com.meltarel.checkprice.view

enum class SortOrder { Lowest, MostShops }
