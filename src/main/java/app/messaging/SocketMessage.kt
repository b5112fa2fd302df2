package app.messaging

/**
 * One message on the push socket: its type ("notification", "command", ...) and its JSON body.
 */
data class SocketMessage(val type: String, val body: String)
