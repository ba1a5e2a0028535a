/*
 * Delegates to detectAndAsk, always passing false.
 */
package com.meltarel.checkprice.view

suspend fun detectCityForQuestionsPermission(
    detectAndAsk: suspend (Boolean) -> Unit
) = detectAndAsk(false)
