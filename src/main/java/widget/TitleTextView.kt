package widget

/** The main screen's action-bar title is the viewer's shrink-to-fit title view. */
typealias TitleTextView = app.viewer.AutoResizeTextView
