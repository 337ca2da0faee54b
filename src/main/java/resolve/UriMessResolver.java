package resolve;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contacts.LogHelper;
import app.source.LoadRequest;
import app.source.SourceLoader;
import app.source.SourceType;
import chain.ResolverChain;

/**
 * Sorts a mixed list of uris into install requests: each APK set becomes its own request, and all
 * plain APK files together one request (a base APK with its splits).
 */
public class UriMessResolver {
    private static final String TAG = "UriMessResolver";
    private final Context context;
    private final ResolverChain chain;

    public UriMessResolver(Context context, ResolverChain chain) {
        this.context = context;
        this.chain = chain;
    }

    /**
     * A uri of no known kind, or a source that cannot be read, is logged and left out.
     */
    public List<LoadRequest> resolve(List<Uri> uris, SourceLoader loader) {
        List<LoadRequest> requests = new ArrayList<>();
        List<Uri> apkFiles = new ArrayList<>();
        for (Uri uri : uris) {
            SourceType type = chain.resolveType(uri, loader);
            if (type == SourceType.ZIP) {
                List<Uri> single = Collections.singletonList(uri);
                try {
                    requests.add(LoadRequest.ofDescriptor(type, single, chain.describe(type, single, loader)));
                } catch (Exception e) {
                    LogHelper.INSTANCE.logException(TAG, e);
                }
            } else if (type == SourceType.APK_FILES) {
                apkFiles.add(uri);
            } else {
                LogHelper.INSTANCE.logError(TAG, "Unknown source: " + ContentSourceLoader.displayName(context, uri));
            }
        }
        if (!apkFiles.isEmpty()) {
            try {
                requests.add(LoadRequest.ofDescriptor(SourceType.APK_FILES, apkFiles, chain.describe(SourceType.APK_FILES, apkFiles, loader)));
            } catch (Exception e) {
                LogHelper.INSTANCE.logException(TAG, e);
            }
        }
        return requests;
    }
}
