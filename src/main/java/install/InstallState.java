package install;

/**
 * The stages an install job reports, in order; it ends in one of the last two.
 */
public enum InstallState {
    CREATED,
    QUEUED,
    INSTALLING,
    INSTALLATION_SUCCEED,
    INSTALLATION_FAILED
}
