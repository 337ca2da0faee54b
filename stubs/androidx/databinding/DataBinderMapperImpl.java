// Stand-in for androidx.databinding.DataBinderMapperImpl, which the data binding compiler generates in the application module (the runtime is not served by any registry here): it collects the app's mapper, com.gartetix.DataBinderMapperImpl.
package androidx.databinding;

/**
 * The mapper DataBindingUtil uses: the app module's mapper and, through its dependencies, the
 * library mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        // Named, as a generated mapper names a feature module's mapper, so that this class builds
        // while the app's mapper is still left out of the build; it is loaded at the first lookup.
        addMapper("com.gartetix.DataBinderMapperImpl");
    }
}
