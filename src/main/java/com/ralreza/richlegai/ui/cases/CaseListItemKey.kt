package com.ralreza.richlegai.ui.cases

import kotlin.jvm.functions.Function1

/**
 * Turns a list position into the key of the element there; out-of-range positions throw.
 */
private class CaseListItemKey(private val key: Function1<Any, Any>, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(from: Int): Any = key(items[from])
}
