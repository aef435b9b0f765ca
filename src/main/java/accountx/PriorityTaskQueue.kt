/*
 * Implements an unbounded blocking queue of prioritized tasks spread over sub-queues chosen by a
 * QueueAdapter, where each task type caps how many taken tasks may be held at once. All operations
 * share one ReentrantLock. A BusyThread calling take or timed poll first releases the slot of the
 * task type it took last, then pollNext returns the best head whose type has room; if there is
 * none, the thread parks on its own Waiter condition. enqueue wakes the waiter with the smallest
 * priority number and keeps it in activeWaiters until it wakes, and canAdmit reads both waiter
 * collections.
 */
package accountx

import accountx.BoxManager.BusyThread
import accountx.TaskSpec.TaskType
import android.util.SparseArray
import java.util.AbstractQueue
import java.util.NoSuchElementException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

class PriorityTaskQueue<E : PriorityFutureTask<*>>(private val adapter: QueueAdapter) : AbstractQueue<E>(), BlockingQueue<E> {
    class Waiter(val priority: Int, val condition: Condition) : Comparable<Waiter> {

        /**
         * Smaller priority numbers order first, so waiters.poll() returns the waiter of the
         * lowest-numbered thread.
         */
        override fun compareTo(other: Waiter): Int = priority - other.priority
    }

    abstract class QueueAdapter {
        abstract fun queueCount(): Int

        /**
         * Must return an index from 0 to queueCount() - 1; otherwise enqueue throws
         * IllegalStateException.
         */
        abstract fun queueIndexOf(taskType: TaskType): Int

        abstract fun limitFor(taskType: TaskType): Int
    }

    private val queues: List<PriorityBlockingQueue<E>> = List(adapter.queueCount()) { PriorityBlockingQueue<E>() }

    private val waiters: PriorityBlockingQueue<Waiter> = PriorityBlockingQueue<Waiter>()

    // Waiters that were signalled and have not yet woken up, keyed by priority
    private val activeWaiters: SparseArray<Waiter> = SparseArray()

    private val lock: ReentrantLock = ReentrantLock()

    private val lightCount: AtomicInteger = AtomicInteger(0)

    private val mediumCount: AtomicInteger = AtomicInteger(0)

    private val heavyCount: AtomicInteger = AtomicInteger(0)

    /**
     * Every type other than MEDIUM and HEAVY, such as MAIN, LOGIC and LIGHT, shares the light
     * counter, though each is checked against its own limitFor.
     */
    private fun counterFor(taskType: TaskType): AtomicInteger = when (taskType) {
        TaskType.MEDIUM -> mediumCount
        TaskType.HEAVY -> heavyCount
        else -> lightCount
    }

    /**
     * With limitFor(HEAVY) = 2 and two heavy tasks held, HEAVY has no capacity until one holder
     * comes back for another task.
     */
    private fun hasCapacity(taskType: TaskType): Boolean = counterFor(taskType).get() < adapter.limitFor(taskType)

    // Takes the highest-priority head among the queues whose task type still has capacity
    private fun pollNext(): E? {
        var index = 0
        var selectedQueueIndex = -1
        var selectedItem: E? = null
        for (taskQueue in queues) {
            var head = taskQueue.peek()
            head = if (head == null || hasCapacity(head.getTaskType())) head else null
            // Example: queue 0 heads a HEAVY task that compares lowest but HEAVY is full, and
            // queue 1 heads a LIGHT task, so the LIGHT task is taken. On equal rank the earlier
            // queue wins, because only a strictly smaller comparePriority replaces the choice.
            if (head != null && (selectedItem == null || head.comparePriority(selectedItem) < 0)) {
                selectedItem = head
                selectedQueueIndex = index
            }
            index++
        }
        return if (selectedQueueIndex >= 0) queues[selectedQueueIndex].poll() else null
    }

    private fun incrementCount(taskType: TaskType): Int = counterFor(taskType).incrementAndGet()

    private fun decrementCount(taskType: TaskType): Int = counterFor(taskType).decrementAndGet()

    override val size: Int
        get() = totalSize()

    /**
     * Only the tasks are removed; type counters and waiters are left as they are.
     */
    override fun clear() {
        lock.lock()
        try {
            for (taskQueue in queues) {
                taskQueue.clear()
            }
        } finally {
            lock.unlock()
        }
    }

    override fun contains(element: E): Boolean = containsTask(element)

    override fun drainTo(c: MutableCollection<in E>): Int = drainTo(c, Int.MAX_VALUE)

    override fun drainTo(c: MutableCollection<in E>, maxElements: Int): Int {
        if (c === this) {
            throw IllegalArgumentException()
        } else if (maxElements <= 0) {
            return 0
        } else {
            lock.lock()
            try {
                // size takes lock again, which ReentrantLock allows. The drain stops early at a
                // head whose type is full, and only the tasks moved are counted.
                val count = kotlin.math.min(size, maxElements)
                var i = 0
                while (i < count) {
                    // Drained tasks are taken through pollNext but never counted against their
                    // type's limit.
                    c.add(pollNext() ?: break)
                    i++
                }
                return i
            } finally {
                lock.unlock()
            }
        }
    }

    /**
     * The iterator walks a copy made at this call, queue by queue in each queue's toArray order,
     * which for PriorityBlockingQueue is not priority order; its remove deletes the element from
     * the live queue.
     */
    override fun iterator(): MutableIterator<E> = SnapshotIterator(with(ArrayList<Any?>(size)) {
        for (taskQueue in queues) {
            addAll(taskQueue.toArray())
        }
        toTypedArray()
    })

    override fun offer(e: E): Boolean = enqueue(e)

    /**
     * The queue has no bound, so the timeout is ignored and the offer never waits.
     */
    override fun offer(e: E, timeout: Long, unit: TimeUnit?): Boolean = enqueueTimed(e, timeout, unit)

    /**
     * Unlike poll, peek ignores type capacity and can return a task that poll would leave queued.
     */
    override fun peek(): E? = peekNext()

    override fun poll(): E? = dequeue()

    @Throws(InterruptedException::class)
    override fun poll(timeout: Long, unit: TimeUnit): E? = awaitPoll(timeout, unit)

    override fun put(e: E) {
        insert(e)
    }

    override fun remainingCapacity(): Int = Int.MAX_VALUE

    override fun remove(element: E): Boolean = removeTask(element)

    /**
     * Only a BusyThread waits; any other thread gets null at once.
     */
    @Throws(InterruptedException::class)
    override fun take(): E? = awaitTask()

    override fun toArray(): Array<Any?> = with(ArrayList<Any?>(size)) {
        for (taskQueue in queues) {
            addAll(taskQueue.toArray())
        }
        toTypedArray()
    }

    override fun toString(): String = StringBuffer().apply {
        for (taskQueue in queues) {
            append(taskQueue.toString())
        }
    }.toString()

    /**
     * Each thread gets one Waiter, created on first use with the thread's number as its priority
     * and a condition of the shared lock, and reused for every later wait.
     */
    private fun waiterFor(thread: BusyThread): Waiter {
        var waiter = thread.getWaiter()
        if (waiter == null) {
            waiter = Waiter(thread.getNumber(), lock.newCondition())
            thread.setWaiter(waiter)
        }
        return waiter
    }

    @Suppress("UNCHECKED_CAST")
    private fun removeItem(item: Any?) {
        remove(item as E)
    }

    inner class SnapshotIterator(private val array: Array<Any?>) : MutableIterator<E> {
        private var index: Int = 0
        private var lastIndex: Int = -1

        @Suppress("UNCHECKED_CAST")
        fun nextItem(): E {
            if (index >= array.size) throw NoSuchElementException()
            lastIndex = index
            return array[index++] as E
        }

        override fun hasNext(): Boolean = index < array.size

        override fun next(): E = nextItem()

        /**
         * A second remove without next in between throws IllegalStateException, because lastIndex
         * is reset to -1.
         */
        override fun remove() {
            if (lastIndex < 0) throw IllegalStateException()
            removeItem(array[lastIndex])
            lastIndex = -1
        }
    }

    fun canAdmit(count: Int, newTaskType: TaskType): Boolean {
        lock.lock()
        try {
            // waiters holds parked threads not yet signalled, and activeWaiters holds those
            // signalled but not yet awake; with 2 parked and 1 signalled the difference is 1 and
            // the result is false. count must also be below the type's limit, and the type counter
            // must have room.
            return waiters.size - activeWaiters.size() <= 0 &&
                    count < adapter.limitFor(newTaskType) &&
                    hasCapacity(newTaskType)
        } finally {
            lock.unlock()
        }
    }

    fun enqueue(e: E): Boolean {
        lock.lock()
        try {
            val index = adapter.queueIndexOf(e.getTaskType())
            val count = adapter.queueCount()
            check(index in 0 until count) { "index $index out of 0..${adapter.queueCount() - 1}" }
            queues[index].offer(e)
            // A waiter is signalled only when the new task's type has room, and not when the
            // caller is a flagged BusyThread. At most one waiter is woken per call, and the call
            // always returns true.
            if (hasCapacity(e.getTaskType())) {
                val currentThread = Thread.currentThread() as? BusyThread
                if (currentThread == null || !currentThread.isFlagged()) {
                    val waiter = waiters.poll()
                    if (waiter != null) {
                        activeWaiters.put(waiter.priority, waiter)
                        waiter.condition.signal()
                    }
                }
            }
        } finally {
            lock.unlock()
        }
        return true
    }

    fun enqueueTimed(e: E, timeout: Long, unit: TimeUnit?): Boolean = enqueue(e)

    fun totalSize(): Int {
        lock.lock()
        var i = 0
        try {
            for (taskQueue in queues) {
                i += taskQueue.size
            }
        } finally {
            lock.unlock()
        }
        return i
    }

    fun insert(e: E) {
        enqueue(e)
    }

    fun dequeue(): E? {
        lock.lock()
        try {
            return pollNext()
        } finally {
            lock.unlock()
        }
    }

    fun removeTask(element: E): Boolean {
        lock.lock()
        try {
            for (taskQueue in queues) {
                if (taskQueue.remove(element)) return true
            }
        } finally {
            lock.unlock()
        }
        return false
    }

    fun peekNext(): E? {
        lock.lock()
        try {
            var selectedItem: E? = null
            for (taskQueue in queues) {
                val head = taskQueue.peek()
                if (head != null) {
                    if (selectedItem == null || head.comparePriority(selectedItem) < 0) {
                        selectedItem = head
                    }
                }
            }
            return selectedItem
        } finally {
            lock.unlock()
        }
    }

    @Throws(InterruptedException::class)
    fun awaitTask(): E? {
        val currentThread = Thread.currentThread() as? BusyThread
        if (currentThread != null) {
            lock.lockInterruptibly()
            try {
                val taskType = currentThread.getTaskType()
                if (taskType != null) {
                    // The counters count tasks held by BusyThreads: a thread gives back its
                    // previous task's slot when it comes for the next one.
                    decrementCount(taskType)
                    currentThread.setTaskType(null)
                }
                val waiter = waiterFor(currentThread)
                while (true) {
                    val next = pollNext()
                    if (next != null) {
                        incrementCount(next.getTaskType())
                        currentThread.setTaskType(next.getTaskType())
                        return next
                    }
                    // The thread parks while no task can be taken. After waking it is removed from
                    // both collections; waiters.remove matters when the wake did not come through
                    // enqueue, which has already polled it out.
                    waiters.put(waiter)
                    waiter.condition.await()
                    waiters.remove(waiter)
                    activeWaiters.remove(waiter.priority)
                }
            } finally {
                lock.unlock()
            }
        }
        return null
    }

    @Throws(InterruptedException::class)
    fun awaitPoll(timeout: Long, unit: TimeUnit): E? {
        var result: E?
        val currentThread = Thread.currentThread() as? BusyThread
        if (currentThread != null) {
            var nanos = unit.toNanos(timeout)
            lock.lockInterruptibly()
            try {
                val taskType = currentThread.getTaskType()
                if (taskType != null) {
                    decrementCount(taskType)
                    currentThread.setTaskType(null)
                }
                result = null
                val waiter = waiterFor(currentThread)
                while (true) {
                    pollNext()?.let {
                        result = it
                    }
                    if (result != null || nanos <= 0) {
                        break
                    }
                    waiters.put(waiter)
                    // awaitNanos returns the time left, so with a 5 ms timeout and a wake after 3
                    // ms with nothing to take, the next wait lasts about 2 ms; at zero or below
                    // the loop ends with null.
                    nanos = waiter.condition.awaitNanos(nanos)
                    waiters.remove(waiter)
                    activeWaiters.remove(waiter.priority)
                }
                result?.let {
                    incrementCount(it.getTaskType())
                    currentThread.setTaskType(it.getTaskType())
                }
                // The slot from the previous task stays released even when no task is returned.
                return result
            } finally {
                lock.unlock()
            }
        }
        return null
    }

    fun containsTask(element: E): Boolean {
        lock.lock()
        try {
            for (taskQueue in queues) {
                if (taskQueue.contains(element)) return true
            }
        } finally {
            lock.unlock()
        }
        return false
    }
}
