// Stand-in for androidx.databinding.DataBindingComponent (the data binding runtime, which no registry serves here): the interface the data binding compiler generates to hand instance binding adapters to the bindings; this app's layouts use static adapters only, so it declares none.
package androidx.databinding;

/**
 * Passed through DataBindingUtil and the mapper to each binding; it carries no adapters here.
 */
public interface DataBindingComponent {
}
