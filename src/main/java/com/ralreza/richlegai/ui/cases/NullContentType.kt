package com.ralreza.richlegai.ui.cases

// 内容类型占位：items 未传 itemContentType 时所有项同型复用（与 DSL 默认等价）
class NullContentType : (Any?) -> Any? {
    /**
     * The item is ignored, so every item gets the same null type.
     */
    override fun invoke(item: Any?): Any? = null
}
