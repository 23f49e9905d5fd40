/*
 * Declares a LogException subclass with no members of its own.
 */
package com.jalralin.exception

import com.jalralin.baseutils.LogException

class ReadDraftException : LogException()
