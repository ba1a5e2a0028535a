/*
 * Declares five kinds, Primary through Lime, that carry no data of their own.
 */
package com.meltarel.checkprice.view.components

enum class CpButtonKind { Primary, Secondary, Text, Danger, Lime }
