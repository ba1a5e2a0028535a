/*
 * Composable with an empty body, so calling it emits no UI.
 */
package com.meltarel.checkprice.view.bottonpanel

import androidx.compose.runtime.Composable

@Composable
fun BottonPanelScreen() {
}
