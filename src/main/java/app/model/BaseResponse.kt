/*
 * Holds a server reply: status, messages, optional payload and paging data.
 */
package app.model

import app.payload.Model

data class BaseResponse(
    val status: Int?,
    val message: String?,
    val errorMessage: String?,
    val payload: Model?,
    val pager: Pager?
)
