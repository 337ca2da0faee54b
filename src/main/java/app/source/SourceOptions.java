/*
 * Holds a path and an enabled flag; path has no getter outside this package.
 */
package app.source;

public class SourceOptions {
    boolean enabled;
    String path;

    public SourceOptions(String path, boolean enabled) {
        this.path = path;
        this.enabled = enabled;
    }

    public boolean getEnabled() {return enabled;}
}
