/*
 * Holds the state for one matter's document tree. On creation it loads the matter's documents and
 * the document type labels from the repository at the same time, then exposes them as Compose
 * state. Segments, counts, groups and allExpanded are recomputed from docs, selected and collapsed
 * on every read, so they always match the current list. Choosing an authorship clears the
 * collapsed set, while toggling and expand-all change only that set.
 */
package com.ralreza.richlegai.ui.cases

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralreza.richlegai.data.repository.DocumentRepository
import com.ralreza.richlegai.model.CaseDocumentListItem

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CaseDocumentTreeViewModel(private val matterId: Long) : ViewModel() {

    private val repository = DocumentRepository()

    var docs by mutableStateOf<List<CaseDocumentListItem>>(emptyList())
        private set

    var typeLabels by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    var isLoading by mutableStateOf(true)
        private set

    var errorMessage by mutableStateOf<String?>(null)
        private set

    /**
     * MINE is the starting segment, but load switches away from it when it has no documents.
     */
    var selected by mutableStateOf(DocumentAuthorship.MINE)
        private set

    /**
     * Categories the user has collapsed. An empty set means every group is shown expanded.
     */
    var collapsed by mutableStateOf<Set<DocumentBusinessCategory>>(emptySet())
        private set

    // Known segments, plus UNKNOWN only when some document has an unrecognised authorship
    val segments: List<DocumentAuthorship>
        get() = buildList {
            addAll(DocumentAuthorship.known)
            val hasUnknown = docs.any { DocumentAuthorship.from(it.authorship) == DocumentAuthorship.UNKNOWN }
            if (hasUnknown) add(DocumentAuthorship.UNKNOWN)
        }

    fun segmentCount(a: DocumentAuthorship): Int =
        docs.count { DocumentAuthorship.from(it.authorship) == a }

    val scopedCount: Int
        get() = segmentCount(selected)

    data class CategoryGroup(
        val category: DocumentBusinessCategory,
        val docs: List<CaseDocumentListItem>
    )

    // Documents of the selected segment, grouped by category in canonical order; empty groups are left out
    val groups: List<CategoryGroup>
        get() {
            // Each read filters the whole list once, then filters the scoped list again for every
            // category in ordered.
            val scoped = docs.filter { DocumentAuthorship.from(it.authorship) == selected }
            return DocumentBusinessCategory.ordered.mapNotNull { category ->
                val items = scoped.filter { DocumentBusinessCategory.from(it.businessCategory) == category }
                if (items.isEmpty()) null else CategoryGroup(category, items)
            }
        }

    val allExpanded: Boolean
        get() = groups.none { it.category in collapsed }

    // Display label for the document type, falling back to the raw type code
    fun typeLabel(doc: CaseDocumentListItem): String? {
        // A null or empty type gives null, so no label is shown. A code such as "X" with no entry
        // in typeLabels is returned as "X".
        val raw = doc.documentType?.takeIf { it.isNotEmpty() } ?: return null
        return typeLabels[raw] ?: raw
    }

    init { load() }

    fun load() {
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            // The label fetch runs while the list is fetched. If it fails, the result is an empty
            // map, so raw codes are shown and no error is set.
            val labelsDeferred = async {
                repository.documentTypeLabels().getOrElse { emptyMap() }
            }
            val listResult = repository.listByMatter(matterId)
            typeLabels = labelsDeferred.await()
            listResult.fold(
                onSuccess = { list ->
                    docs = list
                    // Switch to the first segment that has documents when the current one is empty
                    if (segmentCount(selected) == 0) {
                        // For example, if MINE has 0 documents and the first segment with any has
                        // 3, that segment is picked. If every segment is empty, the selection
                        // stays as it was.
                        selected = segments.firstOrNull { segmentCount(it) > 0 } ?: selected
                    }
                },
                onFailure = { errorMessage = it.message }
            )
            // On failure, docs keeps its previous list and only errorMessage is set.
            isLoading = false
        }
    }

    fun selectAuthorship(a: DocumentAuthorship) {
        selected = a
        // Clearing here stops categories collapsed in the previous segment from carrying over.
        collapsed = emptySet()
    }

    fun toggleCategory(c: DocumentBusinessCategory) {
        collapsed = if (c in collapsed) collapsed - c else collapsed + c
    }

    fun setAllExpanded(expandAll: Boolean) {
        // Collapsing stores only the categories that have documents in the current segment.
        collapsed = if (expandAll) emptySet() else groups.map { it.category }.toSet()
    }
}
