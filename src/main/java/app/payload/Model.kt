package app.payload

/**
 * The payload object of a server response. No field of it is read.
 */
class Model
