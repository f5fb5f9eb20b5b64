package adapter;

/** Makes a binder for each item view an ItemAdapter creates. */
public interface ItemViewFactory<T> {

    ItemViewBinder createBinder();
}
