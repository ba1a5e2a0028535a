/*
 * Calls the given detect-and-ask step with false as its argument.
 */
package com.meltarel.checkprice.view

suspend fun detectCityForQuestions(
    detectAndAsk: suspend (Boolean) -> Unit
) = detectAndAsk(false)
