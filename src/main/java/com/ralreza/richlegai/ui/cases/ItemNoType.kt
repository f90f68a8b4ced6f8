package com.ralreza.richlegai.ui.cases

private class ItemNoType(private val items: List<Any?>) : (Int) -> Any? {
    // 内容类型恒为 null，只访问一次对应条目
    override fun invoke(i: Int): Any? {
        // Reading the item keeps an out-of-range index throwing.
        items[i]
        return null
    }
}
