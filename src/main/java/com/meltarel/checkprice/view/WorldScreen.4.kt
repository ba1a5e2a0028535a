package com.meltarel.checkprice.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meltarel.checkprice.model.Living
import com.meltarel.checkprice.model.compare
import com.meltarel.checkprice.model.localMoney
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace

@Composable
private fun LivingList(
    living: Living,
    sectionId: String,
    baseId: String,
    onOpen: (sourceName: String) -> Unit,
) {
    val colors = Cp.colors
    val money = localMoney.current
    // Fall back to Tbilisi when the requested base city is not in this dataset
    val base = if (living.city(baseId) != null) baseId else "tbilisi"

    // Recomputed only when the section, dataset or resolved base changes. The base row is kept
    // even without an index, while other cities need one. sortedBy puts null indexes first, so a
    // base row with no index leads the list.
    val rows = remember(sectionId, living, base) {
        living.cities
            .mapNotNull { compare(living, sectionId, base, it.id) }
            .filter { it.isBase || it.index != null }
            .sortedBy { it.index }
    }
    // One scale shared by every row. A null index counts as 1.0, and an empty list gives 1.0. For
    // example, indexes 0.8 and 1.4 plus a base with no index give 1.4.
    val maxIndex = rows.maxOfOrNull { it.index ?: 1.0 } ?: 1.0

    LazyColumn(
        contentPadding = PaddingValues(
            start = CpSpace.l,
            top = CpSpace.l,
            end = CpSpace.l,
            bottom = CpSpace.xxl,
        ),
        verticalArrangement = Arrangement.spacedBy(CpSpace.m),
    ) {
        // All rows sit in one card item, so they are composed together rather than lazily per row.
        item {
            Card(colors) {
                rows.forEach { row ->
                    LivingComparisonRow(
                        row = row,
                        colors = colors,
                        money = money,
                        maxIndex = maxIndex,
                        onOpen = onOpen,
                    )
                }
            }
        }
        item {
            CpText(
                "Индекс = средний чек базового города к средним чекам других. " +
                    "Обычно это взвешенный индекс стоимости жизни с поправкой на релоцикеров и паритет покупательной способности " +
                    "(например, экономика Numbeo). Аномалии при высокой инфляции — это другой сигнал: " +
                    "его и подсвечиваем как красный флаг.",
                style = Cp.typo.caption,
                colors = colors,
                modifier = Modifier.padding(horizontal = 4.dp),
            )
        }
    }
}
