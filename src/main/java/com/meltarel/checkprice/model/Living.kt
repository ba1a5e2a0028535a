/*
 * Groups living sections, cities and nested values; city finds one by id, or null.
 */
package com.meltarel.checkprice.model

data class Living(
    val sections: List<LivingSection>,
    val cities: List<WorldCity>,
    val values: Map<String, Map<String, LivingValue>>,
) {
    fun city(id: String) = cities.firstOrNull { it.id == id }
}
