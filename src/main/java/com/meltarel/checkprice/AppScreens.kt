/*
 * Declares an empty interface with no members, so implementing it adds no methods to a type.
 */
package com.meltarel.checkprice

interface AppScreens
