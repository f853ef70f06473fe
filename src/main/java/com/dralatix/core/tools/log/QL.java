/*
 * Builds small loggers over android.util.Log, each fixed to a tag chosen when it is created; the
 * QMContext argument plays no part in the tag.
 */
package com.dralatix.core.tools.log;

import android.util.Log;

import com.dralatix.core.QMContext;

/**
 * Logger factory. tag() logs under the given tag, with() under the caller's class name.
 */
public class QL {

    public static Logger tag(QMContext qmContext, String tag) {
        return new Logger(tag);
    }

    public static Logger with(QMContext qmContext, Object caller) {
        // A null caller logs under "QL"; an anonymous class has an empty simple name, so its full
        // binary name, such as Foo$1 with its package, is used instead.
        Class<?> callerClass = caller == null ? QL.class : caller.getClass();
        String name = callerClass.getSimpleName();
        return new Logger(name.isEmpty() ? callerClass.getName() : name);
    }

    public static class Logger {

        private final String mTag;

        Logger(String tag) {
            mTag = tag;
        }

        public void d(String message) {
            // String.valueOf makes a null message log as the text "null".
            Log.d(mTag, String.valueOf(message));
        }

        public void i(String message) {
            Log.i(mTag, String.valueOf(message));
        }

        public void w(String message) {
            Log.w(mTag, String.valueOf(message));
        }

        public void e(String message) {
            Log.e(mTag, String.valueOf(message));
        }

        public void e(String message, Throwable error) {
            Log.e(mTag, String.valueOf(message), error);
        }
    }
}
