/*
 * Groups search hits into matter, to-do and client lists, each empty unless given.
 */
package com.ralreza.richlegai.data.repository

import com.ralreza.richlegai.model.Client
import com.ralreza.richlegai.model.Matter
import com.ralreza.richlegai.model.TodoItem

data class SearchResults(
    val matters: List<Matter> = emptyList(),
    val todos: List<TodoItem> = emptyList(),
    val clients: List<Client> = emptyList()
) {
    /**
     * False as soon as any one of the three lists has an entry.
     */
    val isEmpty: Boolean get() = matters.isEmpty() && todos.isEmpty() && clients.isEmpty()
}
