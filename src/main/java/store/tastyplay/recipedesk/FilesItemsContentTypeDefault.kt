package store.tastyplay.recipedesk

/** Default content type for every file item: none. */
val FilesItemsContentTypeDefault: (Output) -> Any? = { null }
