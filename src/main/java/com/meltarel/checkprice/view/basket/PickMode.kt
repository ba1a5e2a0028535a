/*
 * Lists the three modes for picking: choose, address or map.
 */
package com.meltarel.checkprice.view.basket

enum class PickMode { Choose, Address, Map }
