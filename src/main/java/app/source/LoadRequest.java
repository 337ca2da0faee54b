/*
 * Describes what to load: a source type, a list of URIs, and either a descriptor or a settings
 * object. The two static factories are the only way to build one, and the fileBased flag records
 * which of the two was supplied.
 */
package app.source;

import android.net.Uri;

import java.util.List;

import model.Descriptor;

public class LoadRequest {
    private boolean fileBased;
    private SourceType type;
    private List<Uri> uris;
    private Descriptor descriptor;
    private SourceOptions settings;

    private LoadRequest(boolean fileBased, SourceType type, List<Uri> uris, Descriptor descriptor, SourceOptions settings) {
        this.fileBased = fileBased;
        this.type = type;
        this.uris = uris;
        this.descriptor = descriptor;
        this.settings = settings;
    }
    /**
     * Gives fileBased false and a null descriptor, so only getSettings holds data.
     */
    public static LoadRequest ofSettings(SourceType type, List<Uri> uris, SourceOptions settings) {
        return new LoadRequest(false, type, uris, null, settings);
    }

    /**
     * Gives fileBased true and null settings; callers should test getFileBased before choosing
     * which getter to read.
     */
    public static LoadRequest ofDescriptor(SourceType type, List<Uri> uris, Descriptor descriptor) {
        return new LoadRequest(true, type, uris, descriptor, null);
    }

    public SourceOptions getSettings() {return settings;}
    public boolean getFileBased() {return fileBased;}
    public Descriptor getDescriptor() {return descriptor;}
    public SourceType getType() {return type;}
    public List<Uri> getUris() {return uris;}
}
