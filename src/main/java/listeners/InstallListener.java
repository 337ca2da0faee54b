package listeners;

import install.InstallResult;

/**
 * Told of every state of every job of the AppInstaller, on the main thread.
 */
public interface InstallListener {
    void onInstallResult(InstallResult state);
}
