/*
 * Runs a chain of steps over one shared FlowContext, either inline on the calling thread or as
 * tasks submitted through BoxManager. run calls handleData on each handler it is given, and
 * handleData stores handler's result as the payload. proceed then uses linkAndRun to place the
 * step's children ahead of its parent, and dispatchFrom either returns the successor to run inline
 * or submits it and returns null, which ends the loop. A thrown error becomes the payload, and
 * control jumps up the parent links to the nearest ErrorHandler.
 */
package accountx

import accountx.TaskSpec.TaskType
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

open class ChainHandler<T, R> : Request3() {

    companion object ChainLinker {
        private val idCounter: AtomicInteger = AtomicInteger(0)

        fun nextId(): Int {
            return idCounter.incrementAndGet()
        }

        // Links the children of the chain in front of its parent and returns the next handler
        fun linkAndRun(chain: ChainHandler<*, *>, data: FlowContext): ChainHandler<*, *>? {
            // With no children the result is the parent itself. Children [A, B, C] under P are
            // rewired so that C.parent = P, B.parent = C and A.parent = B, and A is returned,
            // giving the order A, B, C, P.
            var next: ChainHandler<*, *>? = chain.parent
            var list = chain.children
            if (list != null) {
                if (list.size <= 0) list = null
                if (list != null) {
                    var previous: ChainHandler<*, *>? = chain.parent

                    if (list.isNotEmpty()) {
                        for (child in list.asReversed()) {
                            child.parent = previous
                            previous = child
                        }
                    }
                    next = list[0]
                }
            }
            return data.applyOperators(next)
        }
    }

    var id: Int = 0
        private set

    var parent: ChainHandler<*, *>? = null
    private var children: ArrayList<ChainHandler<*, *>>? = null
    var isStopped: Boolean = false
        private set
    // The step's work: it gets the flow and the payload of the step before, and returns the new payload.
    var handler: ((DataHolder<R>, T) -> R)? = null

    /**
     * Picks MAIN on the main thread, LOGIC on a BoxManager busy thread and LIGHT elsewhere; it is
     * used only when a step's spec leaves its type defaulted.
     */
    private fun defaultTaskType(): TaskType {
        return if (BoxManager.isMainThread()) TaskType.MAIN else if (BoxManager.isBusyThread()) TaskType.LOGIC else TaskType.LIGHT
    }

    protected open fun proceed(flow: DataHolder<R>): ChainHandler<*, *>? {
        val data = flow.data
        if (data.isPaused) return routeData(data)
        var next: ChainHandler<*, *>? = linkAndRun(this, flow.data)
        if (flow.isCancelled) return null
        if (isStopped) {
            flow.cancel()
            return null
        }
        // On the normal path ErrorHandler steps are passed over by linking on to their successors;
        // they are reached only through findPassThrough.
        while (next is ErrorHandler) {
            next = linkAndRun(next, flow.data)
        }
        return dispatchFrom(flow.data, next)
    }

    protected fun routeData(data: FlowContext): ChainHandler<*, *>? {
        var next: ChainHandler<*, *>? = parent
        // Walks up to the first StatefulOperator and records its spec as data.trace, whose type
        // dispatchFrom uses for a defaulted spec.
        while (next != null && next !is StatefulOperator) {
            next = linkAndRun(next, data)
        }
        if (next is StatefulOperator) {
            data.trace = next.spec()
            return dispatchFrom(data, next)
        }
        if (next == null) {
            data.notifyCompletion()
        }
        return null
    }

    fun dispatchFrom(data: FlowContext, next: ChainHandler<*, *>?): ChainHandler<*, *>? {
        if (next == null) {
            data.notifyCompletion()
            return null
        }
        // When runInline is set, next is returned to run inline in the run loop.
        if (data.runInline) return next
        // A Ref is needed because the state listener below captures the id before
        // BoxManager.submit assigns it; the listener reads the value when it fires.
        val taskId = Ref.IntRef()
        taskId.element = 0
        val builder = next.builder
        val spec = builder?.build()
        val specBuilder = spec?.toBuilder()
        if (specBuilder != null) {
            val tracker = specBuilder.tracker
            // A tracker from next's spec replaces the context tracker. Otherwise the spec inherits a
            // copy of the tracker.
            if (tracker != null) {
                data.tracker = tracker.copy()
            } else {
                specBuilder.setTracker(data.tracker?.copy())
            }

            if (specBuilder.isTypeDefaulted) {
                specBuilder.setType(data.trace?.type ?: defaultTaskType())
            }

            val previousListener = specBuilder.stateListener
            specBuilder.setStateListener { state: Int ->
                when (state) {
                    6 -> {
                        data.unregister(taskId.element)
                        data.cancel()
                    }
                    7 -> data.unregister(taskId.element)
                }
                previousListener?.invoke(state)
            }
        }
        // A non-null result from execute is submitted and registered, and this thread stops; null
        // means next runs inline and is returned to the run loop.
        val submitted = next.execute(specBuilder, data)
        if (submitted != null) {
            taskId.element = BoxManager.submit(submitted)
            data.register(taskId.element)
            return null
        }
        return next
    }

    protected open fun createFlow(data: FlowContext): DataHolder<R> {
        return DataHolder(data)
    }

    protected fun findPassThrough(data: FlowContext): ChainHandler<*, *>? {
        var next: ChainHandler<*, *>? = parent
        while (next != null && next !is ErrorHandler) {
            next = linkAndRun(next, data)
        }
        // Clearing runInline makes dispatchFrom submit rather than return the handler inline.
        data.runInline = false
        if (next == null) {
            data.notifyCompletion()
        }
        return next
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun handleData(data: FlowContext): ChainHandler<*, *>? {
        val flow = createFlow(data)
        try {
            data.payload = handler!!.invoke(flow, data.payload as T)
        } catch (e: Throwable) {
            data.payload = e
            val next = findPassThrough(data)
            if (next != null) return dispatchFrom(data, next)
            throw e
        }
        return if (data.isCancelled) null else proceed(flow)
    }

    override fun run(vararg obj: Any?) {
        var args: Array<out Any?>? = obj

        if (isStopped) {
            args = null
        }
        if (args != null) {
            // obj[0] must be the FlowContext; the loop continues while each step returns a handler
            // to run inline.
            val data = args[0] as FlowContext
            var current: ChainHandler<*, *>? = this
            while (current != null) {
                val parentId = current.parent?.id
                data.setIdSource { parentId }
                current = current.handleData(data)
            }
        }
    }
}
