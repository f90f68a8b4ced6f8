package com.ralreza.richlegai.ui.cases

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Item content for one category group in the document tree list.
                        internal class CategoryGroupItemContent(
                            private val items: List<CaseDocumentTreeViewModel.CategoryGroup>,
                            private val viewModel: CaseDocumentTreeViewModel,
                            private val onOpenDocument: (Long, String) -> Unit,
                        ) {
                            @Composable
                            operator fun invoke(scope: LazyItemScope, index: Int) {
                                // index comes from the lazy list and must fall within items, so
                                // the item count given to that list must not exceed items.size.
                                val group = items[index]
                                // Groups are expanded by default; only categories found in
                                // viewModel.collapsed render collapsed.
                                CategoryGroupCard(
                                    group = group,
                                    expanded = group.category !in viewModel.collapsed,
                                    onToggle = { viewModel.toggleCategory(group.category) },
                                    labelOf = { viewModel.typeLabel(it).orEmpty() },
                                    onOpen = { doc, label -> onOpenDocument(doc.id, label) },
                                )
                            }
                        }
