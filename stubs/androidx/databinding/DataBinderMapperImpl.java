// Stand-in for androidx.databinding.DataBinderMapperImpl, which the data binding compiler generates in the application module (the runtime is not served by any registry here): it collects the app's mapper, com.gartetix.DataBinderMapperImpl.
package androidx.databinding;

/**
 * The mapper DataBindingUtil uses: the app module's mapper and, through its dependencies, the
 * library mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.gartetix.DataBinderMapperImpl());
    }
}
