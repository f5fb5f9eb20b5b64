package app.viewer

/**
 * What a PhotoGridPanel reports to its screen: the loaded list, a tapped item and the switch of
 * its multi-selection mode.
 */
interface PanelListener {
    fun onItemsLoaded(list: List<PhotoGridPanel.PhotoItem>)

    fun onPhotoSelected(path: String)

    fun onSelectionModeChanged(selectionMode: Boolean)
}
