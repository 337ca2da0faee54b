/*
 * Runs install jobs on a single background thread and reports every stage to the registered
 * listeners on the main thread. createJob and enqueue report CREATED, QUEUED and INSTALLING; the
 * worker then commits the job's session and stores the session id against the job. The final state
 * arrives later, when RootlessSaiPiBroadcastReceiver calls onSessionResult, which removes the job
 * from the map, may launch the installed app, and reports the result.
 */
package installer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.gartetix.installer2.impl.rootless.RootlessSaiPiBroadcastReceiver;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.contacts.LogHelper;
import install.InstallResult;
import install.InstallState;
import install.InstallTask;
import listeners.InstallListener;

/**
 * Runs install jobs one after another off the main thread and tells its listeners, on the main
 * thread, how each goes. The system's answer for a committed session comes back through
 * RootlessSaiPiBroadcastReceiver.
 */
public class AppInstaller {
    private static final String TAG = "AppInstaller";
    /**
     * Created on the first getInstance call; the method is synchronized so two threads cannot each
     * build an instance and register the receiver twice.
     */
    private static AppInstaller instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread means sessions are written and committed one at a time, in the order enqueue
     * was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A copy-on-write set lets listeners be added or removed while a result is being delivered
     * without breaking the loop; a listener added twice is kept once.
     */
    private final Set<InstallListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Written by the worker thread after a commit and read when the receiver delivers a result,
     * hence a concurrent map keyed by session id.
     */
    private final Map<Integer, Job> sessions = new ConcurrentHashMap<>();

    private AppInstaller(Context context) {
        // The application context is kept, so this long-lived object holds no activity.
        this.context = context.getApplicationContext();
        RootlessSaiPiBroadcastReceiver receiver = new RootlessSaiPiBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter(RootlessSaiPiBroadcastReceiver.ACTION_DELIVER_PI_EVENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later a receiver must declare whether it is exported; this one is
            // registered as not exported.
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    public static synchronized AppInstaller getInstance(Context context) {
        if (instance == null) {
            instance = new AppInstaller(context);
        }
        return instance;
    }

    public void addListener(InstallListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InstallListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only reports CREATED; the job does not run until it is passed to enqueue.
     */
    public Job createJob(int id, InstallTask task) {
        Job job = new Job(id, task);
        report(new InstallResult(InstallState.CREATED, null, null));
        return job;
    }

    /**
     * The job's session is written and committed on the installer's thread; a failure before the
     * commit is reported at once.
     */
    public void enqueue(final Job job) {
        report(new InstallResult(InstallState.QUEUED, null, null));
        executor.execute(() -> {
            report(new InstallResult(InstallState.INSTALLING, null, null));
            try {
                // Setting the package makes the status broadcast go only to this app.
                Intent status = new Intent(RootlessSaiPiBroadcastReceiver.ACTION_DELIVER_PI_EVENT).setPackage(context.getPackageName());
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                // The system fills the status extras in, so the intent must stay mutable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_MUTABLE;
                // The job id is the request code, so jobs with different ids get separate
                // PendingIntents, while two jobs with id 3 share one whose extras
                // FLAG_UPDATE_CURRENT overwrites.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, job.id, status, flags);
                int sessionId = job.task.commit(context, pendingIntent.getIntentSender());
                // Stored so that onSessionResult can find the job's request, and with it the
                // launch setting, by session id.
                sessions.put(sessionId, job);
            } catch (Exception e) {
                LogHelper.INSTANCE.logException(TAG, e);
                // A failure before the commit has no session id, so no map entry is made and the
                // failure is reported directly.
                report(new InstallResult(InstallState.INSTALLATION_FAILED, null, e.getMessage()));
            }
        });
    }

    /**
     * Called by the receiver with a session's final result. A succeeded job that asked for it
     * launches the installed app.
     */
    public void onSessionResult(int sessionId, InstallResult result) {
        // remove means each session's result is matched to its job only once; a result whose
        // session id is not in the map is still reported.
        Job job = sessions.remove(sessionId);
        if (job != null && result.getState() == InstallState.INSTALLATION_SUCCEED
                && job.task.getRequest().getLaunchAfter() && result.getPackageName() != null) {
            // Null when the package has no launchable activity, in which case nothing is started.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(result.getPackageName());
            if (launch != null) {
                // NEW_TASK is needed because the activity is started from the application context
                // rather than an activity.
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        report(result);
    }

    /**
     * Posting to the main looper runs listeners on the main thread, in the order results were
     * posted.
     */
    private void report(final InstallResult result) {
        handler.post(() -> {
            for (InstallListener listener : listeners) {
                listener.onInstallResult(result);
            }
        });
    }

    public static class Job {
        private final int id;
        private final InstallTask task;

        Job(int id, InstallTask task) {
            this.id = id;
            this.task = task;
        }
    }
}
