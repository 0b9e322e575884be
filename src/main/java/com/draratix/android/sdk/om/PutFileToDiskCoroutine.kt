package com.draratix.android.sdk.om

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File

/**
 * Clears the draratix_omsdk cache and stores the passed in [content] at the passed in [fileName] there
 */
internal class PutFileToDiskCoroutine(private val context: Context, private val fileName: String, private val content: String) {

    suspend operator fun invoke() {
        val folderPath = context.cacheDir.absolutePath + "/draratix_omsdk/"
        val folder = File(folderPath)
        if (folder.exists()) {
            // The whole folder is wiped first, so only the most recently fetched library is ever
            // kept on disk.
            DraraTixLog.d("Cleaning cache directory successful = ${folder.deleteRecursively()}")
        }
        // mkdir is needed after the wipe because writeText does not create parent directories.
        folder.mkdir()
        val file = File(folder, fileName)
        file.writeText(content)
    }
}
