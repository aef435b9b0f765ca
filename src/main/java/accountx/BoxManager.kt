/*
 * Runs TaskSpec work on a shared BusyExecutor after a chain of state checks. submit registers a
 * task, applies the msgCode exclusivity rules held in the alone sets, and then either posts the
 * task to a background Handler for its delay or calls execute directly. execute wraps the work in
 * a PriorityFutureTask, sets its priority, and passes it through checkGroup, which limits how many
 * GROUP tasks per msgCode run at once. The task registry, alone sets, group sets and queues each
 * have their own lock and are shared by every path; stateGate.finish unregisters a task and frees
 * its slots. ViewTracker state can hold back, pause or cancel a task through onEvent.
 */
package accountx

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.SparseArray
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

/**
 * BoxManager schedules [TaskSpec]s on a shared thread pool, handling delays,
 * exclusive ("alone") groups, size-limited groups and the tasks' [ViewTracker] state.
 */
object BoxManager {

    private const val TAG = "Busy"

    /**
     * Monitor used only by the Partial branch of onEvent, which serialises removal of futures from
     * the pool there.
     */
    private val lock = Any()

    /**
     * Built on first use by a delayed submit or by cancel, and its HandlerThread is never quit.
     * Each message carries the TaskSpec as obj, so cancel can drop a pending delay with
     * removeCallbacksAndMessages(task).
     */
    private val delayHandler by lazy {
        val handlerThread = HandlerThread("Busy-Delay").apply { start() }
        object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                val task = msg.obj as TaskSpec
                // The registry check skips a task that was cancelled or finished while it waited.
                // Only a successful move to state 3 leads to execute.
                if (peekTask(task.serialNumber) != null && task.updateState(3)) {
                    execute(task)
                }
            }
        }
    }

    /**
     * Live tasks keyed by serialNumber. An entry exists from submit until stateGate.finish removes
     * it, and lookups elsewhere return early when an entry is missing.
     */
    private val tasks = SparseArray<TaskSpec>()
    private val tasksLock = ReentrantLock()

    /**
     * Maps a msgCode to the serial numbers of accepted tasks with that msgCode. Empty sets are
     * removed, so a set that is present always has members.
     */
    private val aloneGroups = SparseArray<MutableSet<Int>>()
    private val aloneLock = ReentrantLock()

    /**
     * Maps a msgCode to the GROUP tasks currently counted as running. Its size is compared with
     * maxThreads in checkGroup.
     */
    private val groups = SparseArray<MutableSet<Int>>()
    private val groupLock = ReentrantLock()

    /**
     * Per-msgCode waiting lines of GROUP futures. The next one to start is the head by the
     * futures' own ordering, not by arrival.
     */
    private val queues = SparseArray<PriorityBlockingQueue<PriorityFutureTask<*>>>()
    private val queueLock = ReentrantLock()

    private val tagName: String = TAG

    private val stateGate: TaskStateGate = object : TaskStateGate {
        // A task whose ViewTracker is not Idle is always held back. Otherwise it is held back only
        // when the move to state 5 fails.
        override fun isHeldBack(id: Int): Boolean {
            val task = peekTask(id) ?: return false
            val tracker = task.tracker
            if (tracker != null && tracker.state != ViewTracker.ViewState.Idle.INSTANCE) return true
            return !task.updateState(5)
        }

        // Returns at once when the id is no longer registered, so a second call for the same task
        // does nothing. The group slot is freed before startNextInGroup, which lets the polled
        // task pass the groupSize check.
        override fun finish(id: Int) {
            val task = removeTask(id) ?: return
            task.updateState(7)
            removeFromAlone(task.msgCode, task.serialNumber)
            if (task.hasMsgCode()) {
                removeGroupMemberById(task.msgCode, task.serialNumber)
                startNextInGroup(task)
                removeFromQueue(task)
            }
        }
    }

    /**
     * With 4 processors the first two arguments are 4 and 16. With 1 processor they are 1 and 8.
     */
    private val executor: BusyExecutor = Runtime.getRuntime().availableProcessors().let { processors ->
        BusyExecutor(
            processors,
            Math.max(8, processors * 4),
            40L,
            TimeUnit.SECONDS,
            BusyThreadFactory()
        )
    }.apply { setStateGate(stateGate) }

    /** Submit a [TaskSpec] for scheduling. */
    fun submit(task: TaskSpec): Int {
        // A discarded task is never registered. The serialNumber is returned on every path, so the
        // return value alone does not show whether the task was accepted.
        if (shouldDiscard(task)) return task.serialNumber
        // Registered before dispatchAlone, because a discard there goes through stateGate.finish,
        // which cleans up only registered tasks.
        putTask(task.serialNumber, task)
        if (dispatchAlone(task)) return task.serialNumber
        if (!task.updateState(2)) return task.serialNumber
        // With a positive delay, the move to state 3 happens later on the delay thread instead of
        // here.
        if (task.delayMillis > 0) {
            val msg = delayHandler.obtainMessage(0, task)
            delayHandler.sendMessageDelayed(msg, task.delayMillis)
        } else {
            if (task.updateState(3)) {
                execute(task)
            }
        }
        return task.serialNumber
    }

    /** Convenience to submit a delayed task. */
    fun submitDelayed(delay: Long, context: Context?, action: () -> Unit): Int {
        // A non-null context gives the task a ViewTracker, which makes it subject to onEvent. With
        // a null context the task ignores events.
        val task = TaskSpec.Builder()
            .setAction(action)
            .setDelay(delay, TimeUnit.MILLISECONDS)
            .setTracker(if (context != null) ViewTracker().attachContext(context) else null)
            .onMainThread()
            .build()
        return submit(task)
    }

    /** Convenience to submit an immediate task. */
    fun submitAction(action: () -> Unit): Int = submitDelayed(0, null, action)

    /** Cancel a task by its id. */
    @JvmOverloads
    fun cancel(taskId: Int, mayInterruptIfRunning: Boolean = true) {
        // Unknown or already finished ids are ignored. The delay message is removed first so a
        // pending delay cannot start the task after cancellation. finish then unregisters the task
        // and may start the next queued member of its group.
        val task = peekTask(taskId) ?: return
        delayHandler.removeCallbacksAndMessages(task)
        val asyncTask = task.asyncTask
        if (asyncTask != null) {
            asyncTask.cancel(mayInterruptIfRunning)
            executor.removeFromPool(asyncTask.future)
        } else {
            val futureTask = task.runnable as? PriorityFutureTask<*>
            if (futureTask != null) {
                futureTask.cancel(mayInterruptIfRunning)
                executor.removeFromPool(futureTask)
            }
        }
        task.updateState(6)
        stateGate.finish(taskId)
    }

    fun handleEvent(id: Int) {
        // Entry point for ViewTracker changes. Only registered tasks are routed to onEvent.
        val task = peekTask(id) ?: return
        onEvent(task)
    }

    /** Utility, is current thread main. */
    fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()

    /**
     * True only for a thread named exactly Busy-Logic.
     */
    fun isBusyThread(): Boolean = "Busy-Logic" == Thread.currentThread().name

    private fun execute(task: TaskSpec) {
        val tracker = task.tracker
        // A task whose ViewTracker is not Idle is handed to onEvent instead of being started.
        if (tracker != null && tracker.state != ViewTracker.ViewState.Idle.INSTANCE) {
            onEvent(task)
            return
        }

        // The asyncTask's future is preferred. Otherwise a runnable that is already wrapped is
        // reused, or it is wrapped once and stored back, so cancel, enqueueTask and
        // removeFromQueue later find the same PriorityFutureTask through task.runnable.
        val futureTask: PriorityFutureTask<*>? = task.asyncTask?.future
            ?: task.runnable?.let { runnable ->
                runnable as? PriorityFutureTask<*> ?: PriorityFutureTask(runnable, null).also {
                    task.setRunnable(it)
                }
            }

        if (futureTask == null) {
            throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
        }

        // Configured before the move to state 4, so a task that is held and later resumed through
        // onEvent's runNext already carries its priority and id.
        configureTask(futureTask, task)
        if (!task.updateState(4)) return
        runNext(task)
    }

    private fun configureTask(futureTask: PriorityFutureTask<*>, task: TaskSpec) {
        // isWaitForResult takes precedence over isSkipQueue. The numeric priority is used only
        // when neither flag is set.
        when {
            task.isWaitForResult -> futureTask.markLowPriority()
            task.isSkipQueue -> futureTask.markHighPriority()
            else -> futureTask.setPriorityOrder(task.priority.toLong())
        }
        futureTask.setCatchErrors(task.isRetryOnFail)
        futureTask.setTaskType(task.type)
        futureTask.setTaskId(task.serialNumber)
        futureTask.setThreadName(task.name)
    }

    private fun putTask(id: Int, task: TaskSpec) {
        tasksLock.lock()
        try { tasks.put(id, task) } finally { tasksLock.unlock() }
    }

    private fun peekTask(id: Int): TaskSpec? {
        tasksLock.lock()
        return try { tasks.get(id) } finally { tasksLock.unlock() }
    }

    /**
     * Returns null when the id is absent; finish relies on this to run its cleanup at most once
     * per task.
     */
    private fun removeTask(id: Int): TaskSpec? {
        tasksLock.lock()
        return try {
            val task = tasks.get(id)
            if (task != null) {
                tasks.remove(id)
                task
            } else null
        } finally { tasksLock.unlock() }
    }

    private fun addAlone(key: Int, id: Int) {
        aloneLock.lock()
        try {
            val members = aloneGroups[key] ?: HashSet<Int>().also { aloneGroups.put(key, it) }
            members.add(id)
        } finally { aloneLock.unlock() }
    }

    /**
     * Returns whether the id was a member, and drops the set when its last member leaves.
     */
    private fun removeFromAlone(key: Int, id: Int): Boolean {
        aloneLock.lock()
        return try {
            val members = aloneGroups.get(key)
            if (members != null) {
                val removed = members.remove(id)
                if (members.isEmpty()) aloneGroups.remove(key)
                removed
            } else false
        } finally { aloneLock.unlock() }
    }

    /**
     * Returns a copy, so callers can loop over it while finish changes the live set.
     */
    private fun getAloneMembers(key: Int): List<Int>? {
        aloneLock.lock()
        return try {
            val members = aloneGroups.get(key)
            if (members != null) ArrayList(members) else null
        } finally { aloneLock.unlock() }
    }

    private fun runNext(task: TaskSpec) {
        // checkGroup may return a different task (the queue head) or null when the group is full.
        // In that case the given task waits in the queue until startNextInGroup polls it.
        val next = checkGroup(task) ?: return
        val asyncTask = next.asyncTask
        if (asyncTask != null) {
            executor.executeTask(asyncTask.future)
            return
        }
        val futureTask = next.runnable as? PriorityFutureTask<*>
        if (futureTask != null) executor.executeTask(futureTask)
    }

    private fun addGroupMember(msgCode: Int, id: Int) {
        groupLock.lock()
        try {
            val members = groups[msgCode] ?: HashSet<Int>().also { groups.put(msgCode, it) }
            members.add(id)
        } finally { groupLock.unlock() }
    }

    private fun removeGroupMemberById(msgCode: Int, id: Int): Boolean {
        groupLock.lock()
        return try {
            val members = groups.get(msgCode)
            if (members != null) {
                val removed = members.remove(id)
                if (members.isEmpty()) groups.remove(msgCode)
                removed
            } else false
        } finally { groupLock.unlock() }
    }

    private fun groupSize(msgCode: Int): Int {
        groupLock.lock()
        return try { groups[msgCode]?.size ?: 0 } finally { groupLock.unlock() }
    }

    private fun enqueueTask(task: TaskSpec) {
        queueLock.lock()
        try {
            val queue = queues[task.msgCode] ?: PriorityBlockingQueue<PriorityFutureTask<*>>().also {
                queues.put(task.msgCode, it)
            }
            val futureTask: PriorityFutureTask<*>? =
                task.asyncTask?.future ?: (task.runnable as? PriorityFutureTask<*>) ?: null
            if (futureTask == null) throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
            // The contains check keeps a future from being queued twice when a task reaches
            // checkGroup again, for example through onEvent's Idle branch in state 4.
            if (!queue.contains(futureTask)) queue.add(futureTask)
        } finally { queueLock.unlock() }
    }

    private fun pollQueue(msgCode: Int): TaskSpec? {
        queueLock.lock()
        return try {
            val queue = queues[msgCode] ?: return null
            // The polled future leaves the queue even when its task is no longer registered; null
            // is returned then.
            val next = queue.poll()
            if (queue.isEmpty()) queues.remove(msgCode)
            if (next != null) peekTask(next.taskId) else null
        } finally { queueLock.unlock() }
    }

    private fun peekQueue(msgCode: Int): TaskSpec? {
        queueLock.lock()
        return try {
            val next = queues[msgCode]?.peek()
            if (next != null) peekTask(next.taskId) else null
        } finally { queueLock.unlock() }
    }

    private fun removeFromQueue(task: TaskSpec): Boolean {
        // Only GROUP tasks with a msgCode ever have queue entries.
        if (!(task.hasMsgCode() && task.executorType == TaskSpec.ExecutorType.GROUP)) return false
        queueLock.lock()
        return try {
            val queue = queues[task.msgCode] ?: return false
            val futureTask: PriorityFutureTask<*>? = task.asyncTask?.future
                ?: (task.runnable as? PriorityFutureTask<*>) ?: null
            val removed = futureTask != null && queue.remove(futureTask)
            if (queue.isEmpty()) queues.remove(task.msgCode)
            removed
        } finally { queueLock.unlock() }
    }

    private fun startNextInGroup(task: TaskSpec) {
        // Called from finish after the finished task's group slot has been released.
        if (!task.hasMsgCode()) return
        val next = pollQueue(task.msgCode)
        if (next != null) runNext(next)
    }

    /** Applies the exclusive-group rules; returns true when [task] was discarded. */
    private fun dispatchAlone(task: TaskSpec): Boolean {
        // Tasks without a msgCode skip every rule and are never put in an alone set.
        if (!task.hasMsgCode()) return false
        when (task.executorType) {
            // Any existing member discards the newcomer, whatever that member's state.
            TaskSpec.ExecutorType.ALONE_LIFE -> {
                if (getAloneMembers(task.msgCode) != null) {
                    task.updateState(6)
                    stateGate.finish(task.serialNumber)
                    return true
                }
            }
            // The newcomer is discarded only when some registered member is below state 5. Members
            // in state 5 or above do not block it.
            TaskSpec.ExecutorType.ALONE_QUEUE -> {
                // Works on a copy, because stateGate.finish changes the alone set while the loop
                // runs.
                val members = getAloneMembers(task.msgCode)
                if (members != null && members.isNotEmpty()) {
                    for (memberId in members) {
                        val member = peekTask(memberId) ?: continue
                        if (member.state < 5) {
                            task.updateState(6)
                            stateGate.finish(task.serialNumber)
                            return true
                        }
                    }
                }
            }
            // The rule is reversed here: older members below state 5 are cancelled, and the
            // newcomer is kept.
            TaskSpec.ExecutorType.ALONE_QUEUE_NEW -> {
                val members = getAloneMembers(task.msgCode)
                if (members != null && members.isNotEmpty()) {
                    for (memberId in members) {
                        val member = peekTask(memberId) ?: continue
                        if (member.state < 5) {
                            member.updateState(6)
                            stateGate.finish(member.serialNumber)
                        }
                    }
                }
            }
            else -> Unit
        }
        // Every task with a msgCode that is not discarded joins the set, whatever its type. For
        // example, a GROUP task with msgCode 9 makes a later ALONE_LIFE task with msgCode 9 be
        // discarded until the GROUP task finishes.
        addAlone(task.msgCode, task.serialNumber)
        return false
    }

    /** Returns the group task that may run now, or null when the group is at its limit. */
    private fun checkGroup(task: TaskSpec): TaskSpec? {
        // Example with maxThreads 2 and two members running: the queue is empty and groupSize 2 ≥
        // 2, so the task is queued and null is returned. When one finishes, the size drops to 1,
        // the task is polled, and in this call groupSize 1 < 2 returns it. peekQueue re-acquires
        // queueLock, which a ReentrantLock allows.
        return if (task.hasMsgCode() && task.executorType == TaskSpec.ExecutorType.GROUP) {
            queueLock.lock()
            try {
                val head = peekQueue(task.msgCode)
                var result: TaskSpec? = task
                if (head != null) {
                    enqueueTask(task)
                    val next = peekQueue(task.msgCode)
                    // When others are already waiting, the new task joins the queue first. The
                    // highest-ordered waiter, which may not be this task, starts if there is room.
                    result = if (next != null && groupSize(next.msgCode) < next.maxThreads) {
                        pollQueue(next.msgCode)
                    } else {
                        null
                    }
                } else if (groupSize(task.msgCode) >= task.maxThreads) {
                    enqueueTask(task)
                    result = null
                }
                // Whichever task is returned counts toward groupSize until stateGate.finish removes
                // it.
                if (result != null) {
                    addGroupMember(result.msgCode, result.serialNumber)
                }
                result
            } finally {
                queueLock.unlock()
            }
        } else task
    }

    /**
     * Idle resumes the task: state 3 goes through execute, and state 4 goes straight to runNext.
     * Partial pulls a state-4 future out of the pool and queue but keeps the task registered, so a
     * later Idle event can run it again. Full cancels the task outright.
     */
    private fun onEvent(task: TaskSpec) {
        // Tasks without a ViewTracker ignore events.
        val tracker = task.tracker ?: return
        when (tracker.state) {
            ViewTracker.ViewState.Idle.INSTANCE -> when (task.state) {
                3 -> execute(task)
                4 -> runNext(task)
                else -> Unit
            }
            ViewTracker.ViewState.Partial.INSTANCE -> synchronized(lock) {
                if (task.state == 4) {
                    val candidate = peekTask(task.serialNumber)
                    if (candidate != null) {
                        val asyncTask = candidate.asyncTask
                        if (asyncTask != null) {
                            executor.removeFromPool(asyncTask.future)
                        } else {
                            val futureTask = candidate.runnable as? PriorityFutureTask<*>
                            if (futureTask != null) executor.removeFromPool(futureTask)
                        }
                        removeFromQueue(task)
                    }
                }
            }
            ViewTracker.ViewState.Full.INSTANCE -> cancel(task.serialNumber)
            else -> Unit
        }
    }

    /**
     * Plain per-thread holders for a number, task type, flag and waiter; nothing in this class
     * reads them.
     */
    open class BusyThread(
        group: ThreadGroup?,
        target: Runnable?,
        name: String?,
        stackSize: Long
    ) : Thread(group, target, name, stackSize) {
        private var number: Int = 0
        private var taskType: TaskSpec.TaskType? = null
        private var flagged = false
        private var waiter: PriorityTaskQueue.Waiter? = null

        fun getNumber(): Int = number
        fun setNumber(number: Int) { this.number = number }

        fun setFlagged(flagged: Boolean) { this.flagged = flagged }
        fun setTaskType(taskType: TaskSpec.TaskType?) { this.taskType = taskType }
        fun setWaiter(waiter: PriorityTaskQueue.Waiter?) { this.waiter = waiter }

        fun getTaskType(): TaskSpec.TaskType? = taskType
        fun isFlagged(): Boolean = flagged
        fun getWaiter(): PriorityTaskQueue.Waiter? = waiter
    }

    class BusyThreadFactory : ThreadFactory {
        /**
         * poolNumber is shared by all factories, so each factory gets its own prefix, while
         * threadNumber counts per factory. For example, the second factory names its threads
         * Busy-2-1, Busy-2-2 and so on.
         */
        companion object { private val poolNumber = AtomicInteger(1) }
        private val group: ThreadGroup = ThreadGroup(tagName).apply {
            setDaemon(false)
            setMaxPriority(Thread.MAX_PRIORITY)
        }
        private val threadNumber = AtomicInteger(1)
        private val namePrefix = "Busy-${poolNumber.getAndIncrement()}-"

        override fun newThread(runnable: Runnable): Thread {
            return createThread(runnable)
        }

        fun createThread(runnable: Runnable): BusyThread {
            val number = threadNumber.getAndIncrement()
            return object : BusyThread(group, runnable, namePrefix + number, 0L) {
                override fun run() {
                    // Set inside run because Process.setThreadPriority with one argument applies
                    // to the calling thread, which is the new thread only once it runs.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                    super.run()
                }
            }.apply {
                setNumber(number)
                // A new Thread inherits daemon status and priority from its creator, capped by the
                // group maximum. These lines reset both to non-daemon and NORM_PRIORITY.
                if (isDaemon) setDaemon(false)
                if (priority != Thread.NORM_PRIORITY) setPriority(Thread.NORM_PRIORITY)
            }
        }
    }

    /** Only tasks still in their initial state (1) are accepted; others are discarded. */
    private fun shouldDiscard(task: TaskSpec): Boolean {
        // The task is moved through states 6 and 7 before the exception, so it ends in a final
        // state even though the caller only sees the throw.
        if (task.runnable == null && task.asyncTask == null) {
            task.updateState(6)
            task.updateState(7)
            throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
        }
        // Re-submitting a task that is already registered or has already ended lands here, because
        // it is no longer in state 1.
        if (task.state != 1) {
            task.updateState(6)
            task.updateState(7)
            return true
        }
        return false
    }
}
