/*
 * Holds the app's route patterns, whose {placeholders} the navigation graph can match, and builder
 * functions that fill those placeholders with concrete values. Each builder must produce the same
 * prefix and segment layout as its pattern. Text values bound for a query string pass through
 * Uri.encode, and the ids are plain numbers.
 */
package com.ralreza.richlegai.ui.navigation

import android.net.Uri

/** 全部页面路由 */
object Routes {
    const val WELCOME = "welcome"
    const val PASSWORD_LOGIN = "password_login"
    const val SMS_LOGIN = "sms_login"
    const val RESET_PASSWORD = "reset_password"
    const val DELETE_ACCOUNT = "delete_account"
    const val MAIN = "main"
    const val SEARCH = "search"
    const val NEW_CASE = "new_case"
    const val NEW_TODO = "new_todo"
    const val NEW_EVENT = "new_event"
    const val SETTINGS = "settings"
    const val ABOUT = "about"
    const val DESKTOP_GUIDE = "desktop_guide"
    const val NOTIFICATIONS = "notifications"
    const val CASE_DETAIL = "case_detail/{id}"
    const val TODO_DETAIL = "todo_detail/{id}"
    const val EDIT_TODO = "edit_todo/{id}"
    const val LITIGATION_FEE_CALC = "litigation_fee_calc"
    const val ATTORNEY_FEE_CALC = "attorney_fee_calc"
    const val INTEREST_CALC = "interest_calc"
    const val LPR_RATE = "lpr_rate"
    const val DATE_CALC = "date_calc"
    const val INCOME_TAX_CALC = "income_tax_calc"
    const val DEBUG_ENV = "debug_env"

    /** 案件二级业务页：`matter_section/{caseId}/{section}` */
    const val MATTER_SECTION = "matter_section/{caseId}/{section}"

    /** 证据列表页：`evidence_list/{caseId}` */
    const val EVIDENCE_LIST = "evidence_list/{caseId}"

    /** 内置文档预览器：`document_reader/{docId}?name=&authorship=&type=` */
    const val DOCUMENT_READER = "document_reader/{docId}?name={name}&authorship={authorship}&type={type}"

    /** 本地法律法规文本预览：`legal_doc?title=<标题>&asset=<文件名>` */
    const val LEGAL_DOC = "legal_doc?title={title}&asset={asset}"

    fun caseDetail(id: Long) = "case_detail/$id"
    fun todoDetail(id: Long) = "todo_detail/$id"
    fun editTodo(id: Long) = "edit_todo/$id"
    /**
     * The section is inserted as given, so its text becomes the {section} segment verbatim.
     */
    fun matterSection(caseId: Long, section: String) = "matter_section/$caseId/$section"

    fun evidenceList(caseId: Long) = "evidence_list/$caseId"

    /**
     * Name and typeLabel are encoded so characters such as spaces or '&' stay inside their value;
     * a null authorship or typeLabel becomes an empty value, e.g. (7, "a b", null, null) gives
     * "document_reader/7?name=a%20b&authorship=&type=".
     */
    fun documentReader(docId: Long, name: String, authorship: String?, typeLabel: String?): String =
        "document_reader/$docId?name=${Uri.encode(name)}&authorship=${authorship ?: ""}&type=${Uri.encode(typeLabel ?: "")}"

    /**
     * Both arguments are encoded, so titles with spaces or '&' survive as single query values.
     */
    fun legalDoc(title: String, assetFileName: String): String =
        "legal_doc?title=${Uri.encode(title)}&asset=${Uri.encode(assetFileName)}"
}
