package request;

import android.net.Uri;

import java.util.List;
import java.util.Set;

import app.source.SourceType;

/**
 * What to install: an APK set (ZIP, one uri) or APK files, and which APKs of it. Made by
 * InstallerBuilder.
 */
public class InstallRequest {
    private SourceType type;
    private List<Uri> uris;
    private Set<String> names;
    private boolean exclude;
    private boolean notify;
    private boolean confirm;
    private boolean launchAfter;

    public InstallRequest(SourceType type, List<Uri> uris, Set<String> names, boolean exclude,
                          boolean notify, boolean confirm, boolean launchAfter) {
        this.type = type;
        this.uris = uris;
        this.names = names;
        this.exclude = exclude;
        this.notify = notify;
        this.confirm = confirm;
        this.launchAfter = launchAfter;
    }

    /**
     * With no names given every APK is selected; otherwise the named ones, or all but the named
     * ones when exclude is set.
     */
    public boolean isSelected(String name) {
        if (names == null) return true;
        return names.contains(name) != exclude;
    }

    public SourceType getType() {return type;}
    public List<Uri> getUris() {return uris;}
    public boolean getNotify() {return notify;}
    public boolean getConfirm() {return confirm;}
    public boolean getLaunchAfter() {return launchAfter;}
}
