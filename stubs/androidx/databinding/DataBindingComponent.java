/*
 * Stand-in for the DataBindingComponent interface that data binding generates: it carries the
 * instance binding adapters of a build; this app's bindings use static adapters only.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
