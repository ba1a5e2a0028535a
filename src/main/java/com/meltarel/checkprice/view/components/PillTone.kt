/*
 * Five tones, each mapped by Pill to a foreground and background color pair.
 */
package com.meltarel.checkprice.view.components

enum class PillTone { Good, Warn, Lime, Neutral, Quiet }
