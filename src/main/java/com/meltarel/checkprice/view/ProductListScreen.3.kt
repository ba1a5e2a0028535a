package com.meltarel.checkprice.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meltarel.checkprice.model.AppCity
import com.meltarel.checkprice.model.localMoney
import com.meltarel.checkprice.view.components.Overline
import com.meltarel.checkprice.view.components.RowDivider
import com.meltarel.checkprice.view.ui.theme.Cp
import com.meltarel.checkprice.view.ui.theme.CpSpace
import com.meltarel.checkprice.view.ui.theme.strings

/** Read and write access to the search bar's focus state. */
private fun searchBarFocused(focused: MutableState<Boolean>): Boolean = focused.value
private fun setSearchBarFocused(focused: MutableState<Boolean>, value: Boolean) { focused.value = value }

/**
 * Start screen listing recent searches and popular queries. Tapping an entry passes its query text
 * to onPick. A section with an empty list is left out, header included.
 */
@Composable
private fun StartState(recent: List<String>, popular: List<Pair<String, String>>,
                       onPick: (String) -> Unit) {
  val c = Cp.colors
  val money = localMoney.current
  // Scrolls vertically so long recent and popular lists stay reachable.
  Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())
    .padding(start = CpSpace.xl, top = 4.dp, end = CpSpace.xl, bottom = CpSpace.xxl),
    verticalArrangement = Arrangement.spacedBy(CpSpace.xxl),
    horizontalAlignment = Alignment.Start) {
    // Hint row: info icon next to the search hint.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
      verticalAlignment = Alignment.CenterVertically) {
      // No content description, so screen readers skip the icon and read the hint text beside it.
      Icon(Icons.Outlined.Info, null, Modifier.size(20.dp), c.muted)
      Text(strings.typeToSearch, color = c.muted,
        style = Cp.type.body.copy(fontSize = 15.sp))
    }

    if (recent.isNotEmpty()) Column(verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start) {
      Overline(strings.recent)
      // Pills wrap onto as many lines as needed.
      FlowRow(horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
        verticalArrangement = Arrangement.spacedBy(CpSpace.s)) {
        // Pills are keyed by nothing, so duplicate strings show as separate pills that pick the
        // same query.
        recent.forEach { r ->
          // Button pills: Role.Button with a 44dp minimum height.
          Row(Modifier.heightIn(min = 44.dp).clip(RoundedCornerShape(50))
            .background(c.surface).border(1.dp, c.line, RoundedCornerShape(50))
            .clickable(role = Role.Button) { onPick(r) }.padding(horizontal = CpSpace.l),
            horizontalArrangement = Arrangement.spacedBy(CpSpace.s),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.History, null, Modifier.size(18.dp), c.muted)
            Text(r, color = c.ink, style = Cp.type.rowTitle)
          }
        }
      }
    }

    if (popular.isNotEmpty()) Column(verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
      // The header names the current city from AppCity, so it follows whatever city is selected.
      Overline(strings.oftenCompared(strings.cityName(AppCity.city.id, AppCity.city.name)),
        Modifier.padding(bottom = 6.dp))
      // Each pair is (query, average). Only the query goes to onPick; the average is shown as text
      // only. Dividers go between rows, never above the first.
      popular.forEachIndexed { i, (q, avg) ->
        if (i > 0) RowDivider()
        // The whole row is the touch target, at least 52dp tall, with the query and average pushed
        // to opposite ends.
        Row(Modifier.fillMaxWidth().heightIn(min = 52.dp)
          .clickable(role = Role.Button) { onPick(q) },
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically) {
          Text(q, color = c.ink, style = Cp.type.body)
          Text(avg, color = c.muted, style = Cp.type.small)
        }
      }
    }
  }
}
