/*
 * Callback that receives the process memory usage in whole megabytes.
 */
package com.ellelin.mobile.api.system;

public interface MemoryUsageListener {
    void onMemoryUsageUpdated(int memoryUsageMb);
}
