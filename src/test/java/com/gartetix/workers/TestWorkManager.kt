package com.gartetix.workers

import android.content.Context
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SerialExecutor
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import java.util.concurrent.Executor

/**
 * WorkManager for tests (androidx.work:work-testing is not on the class path): the database in
 * memory and every executor running its task at once on the calling thread, as work-testing's
 * init helper sets it up. Undo with `WorkManagerImpl.setDelegate(null)`.
 */
fun installTestWorkManager(context: Context): WorkManagerImpl {
    val now = Executor { it.run() }
    val tasks = object : TaskExecutor {
        private val serial = SerialExecutor(now)
        override fun postToMainThread(runnable: Runnable) = runnable.run()
        override fun getMainThreadExecutor(): Executor = now
        override fun executeOnBackgroundThread(runnable: Runnable) = runnable.run()
        override fun getBackgroundExecutor(): SerialExecutor = serial
    }
    val configuration = Configuration.Builder().setExecutor(now).setTaskExecutor(now).build()
    return WorkManagerImpl(context, configuration, tasks, true).also { WorkManagerImpl.setDelegate(it) }
}
