package app.model

/**
 * The paging object of a server response. No field of it is read.
 */
class Pager
