package com.ralreza.richlegai.data.reminder

import android.content.Context
import android.util.Log

import com.ralreza.richlegai.data.local.ReminderStore
import com.ralreza.richlegai.data.local.TokenStore
import com.ralreza.richlegai.data.repository.TodoRepository
import com.ralreza.richlegai.model.ReminderRecord
import com.ralreza.richlegai.model.TodoItem
import com.ralreza.richlegai.util.TodoEvents
import com.ralreza.richlegai.data.network.SessionEvents

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 待办提醒调度（单例）：
 *  - 登录后拉一次「非已完成」待办，预算到本地提醒表并为每条注册系统闹钟；
 *  - 已登录下新增/编辑/完成/删除（[TodoEvents]）立即重排；
 *  - 登出（[SessionEvents]）全撤。
 *
 * 列表一次性拉取至多 [PAGE_SIZE]×[MAX_PAGES] 条（超大账号仅排靠前者，已记日志）；
 * 拉取整体失败则本轮跳过重排，保留上一轮已排闹钟不动。
 */
object TodoReminderManager {
    private const val TAG = "TodoReminderManager"
    private const val PAGE_SIZE = 100
    private const val MAX_PAGES = 5 // ⇒ 拉取上限 500 条待办

    private lateinit var appContext: Context
    private lateinit var tokenStore: TokenStore
    private lateinit var store: ReminderStore
    private lateinit var scheduler: AlarmScheduler

    private val repository = TodoRepository()
    private val scope = CoroutineScope(SupervisorJob())
    private val syncMutex = Mutex()
    /**
     * With one buffer slot, tryEmit never suspends; if the slot is already taken, the extra
     * request is dropped, and the pending sync still fetches fresh data.
     */
    private val syncTrigger =
        MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    private var initialized = false

    fun init(context: Context, tokenStore: TokenStore) {
        // Later calls return here, so the collectors are launched only once.
        if (initialized) return
        initialized = true
        appContext = context.applicationContext
        this.tokenStore = tokenStore
        store = ReminderStore(appContext)
        scheduler = AlarmScheduler(appContext)

        // 同步触发源：requestSync 发出，collectLatest 处理最新一次。
        scope.launch {
            // collectLatest cancels a running sync at its next suspension point when a newer
            // trigger arrives, such as while fetching or waiting for the mutex.
            syncTrigger.collectLatest { runSync() }
        }
        // 待办变更：本端增/改/删/状态切换 → 重排。
        scope.launch {
            TodoEvents.changes.collect { requestSync() }
        }
        // 登出：全撤（先读本地表的 todo id 撤 alarm，再清表）。
        scope.launch {
            SessionEvents.forceLogout.collect { cancelAll() }
        }
    }

    /** 触发一次精准重排（登录后 / 待办变更后调用）。未初始化时为空操作。 */
    fun requestSync() {
        if (!initialized) return
        syncTrigger.tryEmit(Unit)
    }

    /** 登出：撤销该用户所有已排 alarm 并清空本地提醒表。未初始化时为空操作。 */
    fun cancelAll() {
        if (!initialized) return
        scope.launch {
            syncMutex.withLock {
                // 读失败回退空集，仍会清空表。
                val todoIds = runCatching {
                    store.read().map { it.todoId }.toSet()
                }.getOrElse { emptySet() }
                scheduler.cancelAll(todoIds)
                store.clear()
            }
        }
    }

    private suspend fun runSync() {
        syncMutex.withLock {
            // Returning inside withLock exits runSync and still releases the mutex.
            if (!tokenStore.hasValidToken()) return // 未登录，不重排

            val activeTodos = runCatching { fetchActiveTodos() }.getOrElse { e ->
                Log.w(TAG, "拉活跃待办失败，跳过本轮重排", e)
                return // 拉取失败 → 保留上一轮已排闹钟
            }

            // 旧表里的 todo id；读失败回退空集。
            val oldTodoIds = runCatching { store.read().map { it.todoId }.toSet() }
                .getOrDefault(emptySet())

            val records = activeTodos.mapNotNull { toReminderRecord(it) }
            scheduler.rescheduleAll(records, oldTodoIds)
            // The table is written after scheduling, so the next sync or cancelAll reads exactly
            // the ids just scheduled.
            store.write(records)
            Log.i(
                TAG,
                "重排完成：活跃待办 ${activeTodos.size}，有效提醒 ${records.size}",
            )
        }
    }

    /** 拉取 status≠2 的待办（分页，至多 [MAX_PAGES] 页）。 */
    private suspend fun fetchActiveTodos(): List<TodoItem> {
        val params = mapOf("statusNotEqual" to "2")
        val all = mutableListOf<TodoItem>()
        var total = 0
        var page = 1
        while (true) {
            // getOrThrow turns any failed page into an exception for runSync's runCatching, so a
            // partial fetch is discarded rather than half-applied.
            val batch = repository.getPage(params, page, PAGE_SIZE).getOrThrow()
            all += batch.list
            total = batch.total.toInt()
            // Example: total 230 gives pages of 100, 100 and 30, and the loop stops after page 3.
            // An empty page also stops it if the server's total is too high.
            if (all.size >= total || batch.list.isEmpty()) break
            // Example: total 800 stops after page 5 with 500 items, and the warning below is
            // logged.
            page++
            if (page > MAX_PAGES) break
        }
        if (all.size < total) {
            Log.w(TAG, "活跃待办 $total 超分页封顶 500，本轮仅排前 ${all.size} 条")
        }
        return all
    }

    private fun toReminderRecord(todo: TodoItem): ReminderRecord? {
        val now = System.currentTimeMillis()
        if (!ReminderRules.shouldRemind(todo.status, todo.dueDate, todo.dueTime, todo.remindMinutesBefore, now)) return null
        val fireAt = ReminderRules.fireAtMillis(todo.dueDate, todo.dueTime, todo.remindMinutesBefore) ?: return null
        return ReminderRecord(
            todoId = todo.id,
            title = todo.title.ifBlank { "待办提醒" },
            body = buildBody(todo),
            fireAtMillis = fireAt,
        )
    }

    /**
     * Checks fields in priority order: description, then location, then linked matter title, then
     * fallback text.
     */
    private fun buildBody(todo: TodoItem): String = when {
        !todo.description.isNullOrBlank() -> todo.description
        !todo.locationText.isNullOrBlank() -> "地点：${todo.locationText}"
        !todo.matterTitle.isNullOrBlank() -> "关联案件：${todo.matterTitle}"
        else -> "待办到期"
    }
}
