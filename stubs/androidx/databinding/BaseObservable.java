// Stand-in for androidx.databinding.BaseObservable (the data binding runtime, which no registry serves here), with only the member the bindings call.
package androidx.databinding;

/**
 * Base of ViewDataBinding. The bindings report a changed variable through notifyPropertyChanged.
 */
public class BaseObservable {

    /**
     * Tells the listeners that the property with the given BR id changed. No listener can be
     * registered on this stand-in, so there is no one to tell.
     */
    public void notifyPropertyChanged(int fieldId) {
    }
}
