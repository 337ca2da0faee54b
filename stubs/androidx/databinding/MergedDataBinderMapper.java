// Stand-in for androidx.databinding.MergedDataBinderMapper (the data binding runtime, which no registry serves here): the mapper that asks every module's mapper in turn.
package androidx.databinding;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the mappers added to it, with their dependencies, and hands a layout to each until one
 * knows it. A mapper added by class name is loaded the first time no loaded mapper knows a layout.
 */
public class MergedDataBinderMapper extends DataBinderMapper {

    private static final String TAG = "MergedDataBinderMapper";

    private final Set<Class<? extends DataBinderMapper>> mExistingMappers = new HashSet<>();

    private final List<DataBinderMapper> mMappers = new ArrayList<>();

    private final List<String> mFeatureBindingMappers = new CopyOnWriteArrayList<>();

    /**
     * Adds a mapper once, then each mapper it depends on.
     */
    public void addMapper(DataBinderMapper mapper) {
        Class<? extends DataBinderMapper> mapperClass = mapper.getClass();
        if (mExistingMappers.add(mapperClass)) {
            mMappers.add(mapper);
            final List<DataBinderMapper> dependencies = mapper.collectDependencies();
            for (DataBinderMapper dependency : dependencies) {
                addMapper(dependency);
            }
        }
    }

    /**
     * Adds the mapper of another module by its class name; it is loaded when first needed.
     */
    protected void addMapper(String featureMapper) {
        mFeatureBindingMappers.add(featureMapper);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding result = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (result != null) {
                return result;
            }
        }
        if (loadFeatures()) {
            return getDataBinder(bindingComponent, view, layoutId);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding result = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (result != null) {
                return result;
            }
        }
        if (loadFeatures()) {
            return getDataBinder(bindingComponent, view, layoutId);
        }
        return null;
    }

    /**
     * Loads the mappers added by name; true when one was loaded. A class that is not there stays
     * listed and is tried again next time.
     */
    private boolean loadFeatures() {
        boolean found = false;
        for (String featureMapper : mFeatureBindingMappers) {
            try {
                Class<?> mapper = Class.forName(featureMapper);
                if (DataBinderMapper.class.isAssignableFrom(mapper)) {
                    addMapper((DataBinderMapper) mapper.newInstance());
                    mFeatureBindingMappers.remove(featureMapper);
                    found = true;
                }
            } catch (ClassNotFoundException ignored) {
            } catch (IllegalAccessException e) {
                Log.e(TAG, "unable to add feature mapper for " + featureMapper, e);
            } catch (InstantiationException e) {
                Log.e(TAG, "unable to add feature mapper for " + featureMapper, e);
            }
        }
        return found;
    }
}
