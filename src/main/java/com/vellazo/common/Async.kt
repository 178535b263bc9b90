/*
 * The state of an asynchronous answer: still loading, a value, or a failure with the error that
 * caused it. Invoking any state gives its value, or null when it has none.
 */
package com.vellazo.common

sealed class Async<out T>(private val value: T?) {
    open operator fun invoke(): T? = value
}

data class Success<out T>(private val value: T) : Async<T>(value) {
    override operator fun invoke(): T = value
}

data class Fail<out T>(val error: Throwable) : Async<T>(null) {
    /** What the user is told: the error's own message, or a generic one when it has none. */
    val errorEntity: ErrorEntity
        get() = ErrorEntity(error.message ?: "There has been an error. Please try again later.")
}

class Loading<out T> : Async<T>(null)

data class ErrorEntity(val message: String)
