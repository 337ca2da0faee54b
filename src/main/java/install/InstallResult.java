package install;

/**
 * One report of an install job. packageName is known once the system reports success, message
 * only with a failure (and may be null then too).
 */
public class InstallResult {
    private InstallState state;
    private String packageName;
    private String message;

    public InstallResult(InstallState state, String packageName, String message) {
        this.state = state;
        this.packageName = packageName;
        this.message = message;
    }

    public InstallState getState() {return state;}
    public String getPackageName() {return packageName;}
    public String getMessage() {return message;}
}
