package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.LocalMoney
import com.meltarel.checkprice.model.isRealBarcode
import com.meltarel.checkprice.view.components.CpButton
import com.meltarel.checkprice.view.components.CpButtonKind
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpRadius
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

// Empty-search screen: the no-results message, search tips and the action buttons.
@Composable
private fun NoResults(
    query: String,
    catalogue: Pair<Int, Int>,
    onScan: () -> Unit,
    onClear: () -> Unit,
) {
    val c = Cp.colors
    val money = LocalMoney.current
    val scanned = query.isRealBarcode() // true when the query is a scanned barcode rather than a typed search
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            // Announced as a live region so TalkBack tells us search ended in no-results.
            .semantics { liveRegion = LiveRegionMode.Polite }
            .padding(start = CpSpace.xxl, top = 40.dp, end = CpSpace.xxl, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(CpSpace.xl),
    ) {
        Box(
            Modifier.size(88.dp).clip(RoundedCornerShape(CpRadius.sheet))
                .background(c.surface2),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description keeps TalkBack from reading the icon, which is purely
            // decorative. The heading carries the meaning.
            Icon(
                Icons.Outlined.SearchOff, null,
                Modifier.size(40.dp), tint = c.ink,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(CpSpace.s)) {
            // The scan title leaves out the query. The barcode appears in the body text below
            // instead.
            Text(
                if (scanned) strings.notFoundScanTitle else strings.noResultsTitle(query),
                style = Cp.type.titleL.copy(fontSize = 26.sp, lineHeight = 30.sp),
                color = c.ink,
                modifier = Modifier.semantics { heading() },
            )
            Text(
                when {
                    scanned -> {
                        // The city is read from AppCity each time this composes. It feeds the scan
                        // hint together with the second catalogue count.
                        val cityName = strings.cityName(
                            AppCity.city.id,
                            AppCity.city.name,
                        )
                        "${strings.scannedBarcode}: $query. ${strings.notFoundScanHint(catalogue.second, cityName)}"
                    }
                    // Only a positive first count gets the sentence with both catalogue counts and
                    // the city. Zero falls through to the generic hint, so no count of zero is
                    // ever shown.
                    catalogue.first > 0 -> {
                        val cityName = strings.cityName(
                            AppCity.city.id,
                            AppCity.city.name,
                        )
                        strings.searchedProducts(catalogue.first, catalogue.second, cityName)
                    }
                    else -> strings.noResultsHint
                },
                style = Cp.type.body, color = c.muted,
            )
        }

        // The spelling and wording tips only make sense for typed text, so a scanned code skips
        // them.
        if (!scanned) {
            Column(verticalArrangement = Arrangement.spacedBy(CpSpace.m)) {
                Tip(strings.tipSpelling, "")
                Tip(strings.tipFewerWords, strings.tipFewerWordsBody)
                Tip(strings.tipEnglish, strings.tipEnglishBody)
            }
        }

        // The parent's spacedBy also puts xl on both sides of this spacer, so the gap above the
        // buttons is xl + s + xl.
        Spacer(Modifier.height(CpSpace.s))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both branches wire the same two callbacks and only swap labels and emphasis. After a
            // scan, searching by name is primary. After a typed search, scanning is primary.
            if (scanned) {
                CpButton(strings.searchByName, onClear, modifier = Modifier.fillMaxWidth())
                CpButton(
                    strings.scanAgain, onScan, modifier = Modifier.fillMaxWidth(),
                    kind = CpButtonKind.Secondary, icon = Icons.Outlined.QrCodeScanner,
                )
            } else {
                CpButton(
                    strings.scanInstead, onScan,
                    modifier = Modifier.fillMaxWidth(), icon = Icons.Outlined.QrCodeScanner,
                )
                CpButton(
                    strings.clearSearch, onClear,
                    modifier = Modifier.fillMaxWidth(), kind = CpButtonKind.Secondary,
                )
            }
        }
    }
}
