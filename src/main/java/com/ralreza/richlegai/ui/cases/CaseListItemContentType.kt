package com.ralreza.richlegai.ui.cases

import kotlin.jvm.functions.Function1

/**
 * Turns a list position into its element's content type, which may be null.
 */
private class CaseListItemContentType(
  private val contentType: Function1<Any, Any?>,
  private val items: List<Any>,
) : Function1<Int, Any?> {
  override fun invoke(from: Int): Any? = contentType(items[from])
}
