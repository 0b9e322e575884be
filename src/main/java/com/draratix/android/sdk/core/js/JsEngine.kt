package com.draratix.android.sdk.core.js

import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.Wrapper

/**
 * Evaluates JavaScript in one shared scope over Rhino, interpreted as on Android, and answers plain
 * Java values: a JS string as a String, a boolean as a Boolean, undefined as null.
 */
internal class JsEngine {
    /**
     * Made once, so functions and globals a script defines stay visible to every later evaluate.
     */
    private val scope: Scriptable = inContext { it.initStandardObjects() }

    /**
     * One evaluation at a time, since all of them share the scope.
     */
    @Synchronized
    fun evaluate(script: String): Any? = inContext { context ->
        when (val result = context.evaluateString(scope, script, "script", 1, null)) {
            is Undefined -> null
            is Wrapper -> result.unwrap()
            is CharSequence -> result.toString()
            else -> result
        }
    }

    private fun <T> inContext(block: (Context) -> T): T {
        val context = Context.enter()
        // -1 makes Rhino interpret instead of generating JVM bytecode, which Android cannot load.
        context.optimizationLevel = -1
        try {
            return block(context)
        } finally {
            // In finally, so the thread's Context is released even when the script throws.
            Context.exit()
        }
    }
}
