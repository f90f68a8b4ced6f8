package com.ralreza.richlegai.ui.schedule

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralreza.richlegai.data.repository.ScheduleRepository
import com.ralreza.richlegai.model.CalendarItem
import com.ralreza.richlegai.util.TodoEvents
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ScheduleViewModel : ViewModel() {

    private val repository = ScheduleRepository()

    var items by mutableStateOf<List<CalendarItem>>(value = emptyList())
        private set

    var isLoading by mutableStateOf(value = false)
        private set

    var selectedDate by mutableStateOf(LocalDate.now())
        private set

    var currentMonth by mutableStateOf(YearMonth.now())
        private set

    private var loadJob: Job? = null

    init {
        load()

        viewModelScope.launch { TodoEvents.changes.collect { load() } }
    }

    fun selectDate(date: LocalDate) {
        selectedDate = date
    }

    fun setMonth(month: YearMonth) {
        currentMonth = month

        // Switching to April with March 15 selected moves the selection to April 1.
        if (YearMonth.from(selectedDate) != month) {
            selectedDate = month.atDay(1)
        }

        load()
    }

    fun prevMonth() {
        setMonth(currentMonth.minusMonths(1))
    }

    fun nextMonth() {
        setMonth(currentMonth.plusMonths(1))
    }

    fun goToToday() {
        currentMonth = YearMonth.now()
        selectedDate = LocalDate.now()
        load()
    }

    fun load() {
        // A newer load replaces one still in flight, so an older month's answer cannot land.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            isLoading = true

            // The range is the whole month as ISO yyyy-MM-dd strings; February in a leap year runs
            // from day 1 to day 29.
            val start = currentMonth.atDay(1).toString()
            val end = currentMonth.atEndOfMonth().toString()

            // ensureActive throws if this job was cancelled during the request, so a stale result
            // is dropped and isLoading is left to the newer job.
            repository.getList(start, end)
                    .also { ensureActive() }
                    .onSuccess { items = it }
                    .onFailure {
                        // Failures are ignored; the previous items stay.
                    }

            isLoading = false
        }
    }
}
