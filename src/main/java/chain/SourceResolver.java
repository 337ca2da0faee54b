package chain;

import android.net.Uri;

import app.source.SourceLoader;
import app.source.SourceType;

/**
 * One step of the ResolverChain: tells what kind of source a uri is.
 */
public interface SourceResolver {
    /**
     * UNKNOWN when this resolver does not recognise the uri, so the chain asks the next one.
     */
    SourceType resolve(Uri uri, SourceLoader loader) throws Exception;
}
