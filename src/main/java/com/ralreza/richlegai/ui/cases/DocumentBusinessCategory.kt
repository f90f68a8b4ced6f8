/*
 * Fixed document categories, each with a stored code, a display label and a sort rank used for
 * listing order.
 */
package com.ralreza.richlegai.ui.cases

enum class DocumentBusinessCategory(val code: String, val label: String, val order: Int) {
    LEGAL_DOC("LEGAL_DOC", "法律文书", 10),
    EVIDENCE("EVIDENCE", "证据材料", 20),
    MATTER_OPS("MATTER_OPS", "委托业务凭证", 30),
    INTERNAL_NOTE("INTERNAL_NOTE", "内部工作笔记", 50),
    MY_SUBMISSION("MY_SUBMISSION", "我方提交", 70),
    OTHER("__OTHER__", "其他", 999);

    companion object {
        val ordered: List<DocumentBusinessCategory> = DocumentBusinessCategory.entries.sortedBy { it.order }

        /**
         * Null or unmatched codes fall back to OTHER.
         */
        fun from(raw: String?): DocumentBusinessCategory =
            DocumentBusinessCategory.entries.firstOrNull { it.code == raw } ?: OTHER
    }
}
