/*
 * Static logging helpers that hide token and password values, then write the message to the
 * Android log under one shared tag. Each of the five level methods masks the whole message first,
 * then writes fixed-size slices in a loop until the rest fits, then writes the remainder. Only the
 * companion is used, since any attempt to build an instance throws.
 */
package com.zalmebex.ndrcsharebook.utils

import android.util.Log

class LogUtils private constructor() {

    init {
        // Runs on every construction, reflection included, so no instance can ever exist.
        throw UnsupportedOperationException("u can't instantiate me...")
    }

    companion object {

        /**
         * Every level method uses this tag, and its length shrinks the slice size.
         */
        var TAG: String = "----------->>"
            private set

        /**
         * The value of a token or a password, in a request URL (&token=...), a JSON answer ("token":"...") or a
         * data class's text (token=..., ); every method logs it as ***.
         */
        private val SECRET_VALUE = Regex("""((?:token|password)"?\s*[=:]\s*"?)(?:(?<=")[^"]*|(?<!")[^&?"')}]*?(?=_response|_error|[&?"')}]|, |$))""",
                RegexOption.IGNORE_CASE)

        fun v(msg: String) {
            // Masking happens before splitting, so a secret that spans a slice boundary is still
            // hidden.
            var msg = msg.replace(SECRET_VALUE, "$1***")
            // With the default 13-character tag, maxLength is 1988, so a 5000-character message is
            // logged as 1988, 1988 and 1024 characters.
            val maxLength = 2001 - TAG.length
            // A message exactly maxLength long goes out in one call, and an empty message still
            // logs one empty line.
            while (msg.length > maxLength) {
                Log.v(TAG, msg.substring(0, maxLength))
                msg = msg.substring(maxLength)
            }
            Log.v(TAG, msg)
        }

        /**
         * Same steps as v, at debug level.
         */
        fun d(msg: String) {
            var msg = msg.replace(SECRET_VALUE, "$1***")
            val maxLength = 2001 - TAG.length
            while (msg.length > maxLength) {
                Log.d(TAG, msg.substring(0, maxLength))
                msg = msg.substring(maxLength)
            }
            Log.d(TAG, msg)
        }

        fun i(msg: String) {
            var msg = msg.replace(SECRET_VALUE, "$1***")
            val maxLength = 2001 - TAG.length
            while (msg.length > maxLength) {
                Log.i(TAG, msg.substring(0, maxLength))
                msg = msg.substring(maxLength)
            }
            Log.i(TAG, msg)
        }

        /**
         * Same steps as v, at warning level.
         */
        fun w(msg: String) {
            var msg = msg.replace(SECRET_VALUE, "$1***")
            val maxLength = 2001 - TAG.length
            while (msg.length > maxLength) {
                Log.w(TAG, msg.substring(0, maxLength))
                msg = msg.substring(maxLength)
            }
            Log.w(TAG, msg)
        }

        /**
         * Same steps as v, at error level.
         */
        fun e(msg: String) {
            var msg = msg.replace(SECRET_VALUE, "$1***")
            val maxLength = 2001 - TAG.length
            while (msg.length > maxLength) {
                Log.e(TAG, msg.substring(0, maxLength))
                msg = msg.substring(maxLength)
            }
            Log.e(TAG, msg)
        }
    }

}
