package com.ralreza.richlegai.ui.cases

import kotlin.jvm.functions.Function1

/**
 * Maps every element to null, whatever its value.
 */
private object CaseListDefaultItemKey : Function1<Any?, Any?> {
    override fun invoke(from: Any?): Any? = null
}
