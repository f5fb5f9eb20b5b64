package app.viewer

/**
 * One image to export: a file path or a content URI string.
 */
class FileModel(val path: String)
