package model;

import java.util.List;

/**
 * What a parsed APK source holds: its APK entries, each with a name and a selected flag, and the
 * app it installs. appMeta is null when no app information could be read.
 */
public class Descriptor {
    private List<Entry> entries;
    private AppMeta appMeta;

    public Descriptor(List<Entry> entries, AppMeta appMeta) {
        this.entries = entries;
        this.appMeta = appMeta;
    }

    public List<Entry> getEntries() {return entries;}
    public AppMeta getAppMeta() {return appMeta;}

    /**
     * One APK of the source. The name is the zip entry name or the file's display name, and is the
     * key the installer selects by.
     */
    public static class Entry {
        private String name;
        private boolean selected;

        public Entry(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }

        public String getName() {return name;}
        public boolean getSelected() {return selected;}
    }

    /**
     * icon is whatever Glide can load (a Uri, File or Drawable), or null. subtitle is the version
     * text, or null when no version is known.
     */
    public static class AppMeta {
        private String packageName;
        private String appName;
        private String subtitle;
        private Object icon;

        public AppMeta(String packageName, String appName, String subtitle, Object icon) {
            this.packageName = packageName;
            this.appName = appName;
            this.subtitle = subtitle;
            this.icon = icon;
        }

        public String getPackageName() {return packageName;}
        public String getAppName() {return appName;}
        public String getSubtitle() {return subtitle;}
        public Object getIcon() {return icon;}
    }
}
