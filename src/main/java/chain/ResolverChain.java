package chain;

import android.content.Context;
import android.net.Uri;

import com.android.cts.allbackup.R;

import java.util.ArrayList;
import java.util.List;

import app.contacts.LogHelper;
import app.source.SourceLoader;
import app.source.SourceType;
import meta.ApkInfoReader;
import model.Descriptor;

/**
 * Asks its resolvers in the order they were added what a uri is, and reads a typed source into a
 * Descriptor with the ApkInfoReader.
 */
public class ResolverChain {
    private final Context context;
    private final ApkInfoReader reader;
    private final List<SourceResolver> resolvers = new ArrayList<>();

    public ResolverChain(Context context, ApkInfoReader reader) {
        this.context = context;
        this.reader = reader;
    }

    public void addResolver(SourceResolver resolver) {
        resolvers.add(resolver);
    }

    /**
     * The first resolver that recognises the uri decides. A resolver that throws is logged and
     * skipped.
     */
    public SourceType resolveType(Uri uri, SourceLoader loader) {
        for (SourceResolver resolver : resolvers) {
            try {
                SourceType type = resolver.resolve(uri, loader);
                if (type != SourceType.UNKNOWN) return type;
            } catch (Exception e) {
                LogHelper.INSTANCE.logException("ResolverChain", e);
            }
        }
        return SourceType.UNKNOWN;
    }

    /**
     * Throws when the source holds no APK.
     */
    public Descriptor describe(SourceType type, List<Uri> uris, SourceLoader loader) throws Exception {
        Descriptor descriptor = reader.read(type, uris, loader);
        if (descriptor.getEntries().isEmpty()) {
            throw new Exception(context.getString(R.string.installerx_dsas_meta_resolver_error_no_apks));
        }
        return descriptor;
    }
}
