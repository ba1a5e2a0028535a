/*
 * Launches MainActivity and waits for the update prompt titled with the offered release. Tapping
 * Later must remove it.
 */
package com.meltarel.checkprice.update

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.meltarel.checkprice.MainActivity
import com.meltarel.checkprice.appRule
import com.meltarel.checkprice.view.ui.theme.strings
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start offers the newer release on the data server; "Later" puts the prompt away. */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = appRule(rule)

    @Test
    fun newerReleaseIsOfferedAndLaterHidesIt() {
        // The expected title is built through strings with the release version the server offers.
        val title = strings.updateTitle("1.21.0")
        // The prompt may take a while to appear, so nodes are polled for up to 30 s without
        // asserting.
        rule.waitUntil(30_000) { rule.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Faster search and a fresher catalogue.").assertExists()
        rule.onNodeWithText(strings.updateLater).performClick()
        // Lets recomposition settle before checking that the title is gone.
        rule.waitForIdle()
        rule.onNodeWithText(title).assertDoesNotExist()
    }
}
