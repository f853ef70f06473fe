/*
 * Single-method callback that receives a result or an exception when work finishes.
 */
package com.dralatix.quickstart.configuration;

public interface QMCallback<T> {
    void done(T result, Exception e);
}
