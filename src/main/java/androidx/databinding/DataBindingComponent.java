package androidx.databinding;

/**
 * The data-binding component interface, which the data-binding compiler generates into each app:
 * this app declares no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
