package recycler;

/**
 * A row of a PickerAdapter: its layout is also its view type.
 */
public interface ListItem {
    int getLayoutId();

    /**
     * What PickerAdapter.indexOf matches besides the item itself (a path, a name); none by default.
     */
    default Object getKey() {
        return null;
    }
}
