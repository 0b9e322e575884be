package com.draratix.android.sdk.om

import android.content.Context
import java.io.File

/**
 * Opens a reference to the passed in [fileName] from `cache/draratix_omsdk/`
 */
internal class OpenFileCoroutine(private val context: Context, private val fileName: String) {

    /**
     * No directory is created here; the file may not exist, and callers must check.
     */
    suspend operator fun invoke(): File = File(context.cacheDir.absolutePath + "/draratix_omsdk/" + fileName)
}
