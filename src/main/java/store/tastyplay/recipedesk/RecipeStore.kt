/*
 * Persists the library as one JSON file through AtomicFile and refuses writes once the disk copy
 * can no longer be matched. On first run, load seeds the file from a bundled asset. Otherwise it
 * reads bounded, strictly decoded UTF-8 and remembers a SHA-256 digest of those bytes. Before
 * writing, save compares the current file with that digest, so load must come first. Any mismatch
 * or read failure sets readOnly, which nothing here clears. In that state, rawRecovery still
 * returns the raw bytes for export.
 */
package store.tastyplay.recipedesk

import android.content.Context
import android.util.AtomicFile
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest

class RecipeStore(private val context: Context) {
    private val file = AtomicFile(File(context.filesDir, "recipe-library.json"))
    /**
     * Hex digest of the bytes last read or written; it stays null until a load or save succeeds.
     */
    private var lastFile: String? = null
    var readOnly = false
        private set

    @Synchronized
    fun load(): Loaded {
        // A leftover .bak from an interrupted write counts as an existing library, so the starter
        // book is not written over it.
        val hasFile = file.baseFile.exists() || File(file.baseFile.path + ".bak").exists()
        if (!hasFile) {
            val text = context.assets.open("starter-book.json").bufferedReader(Charsets.UTF_8).use { reader -> reader.readText() }
            val library = RecipeCodec.decode(text)
            save(library)
            return Loaded(library)
        }
        return try {
            val bytes = file.openRead().use { stream -> stream.readBounded(RecipeCodec.MAX_BYTES) }
            if (bytes.size > RecipeCodec.MAX_BYTES) throw IllegalArgumentException("Локальная библиотека больше 6 МБ")
            lastFile = digest(bytes)
            Loaded(RecipeCodec.decode(decodeUtf8(bytes)))
        } catch (error: Exception) {
            readOnly = true
            Loaded(Library(), "Библиотека не читается. Исходный файл сохранён, запись отключена. Сохраните файл восстановления: ${error.message.orEmpty().take(160)}")
        }
    }

    @Synchronized
    fun save(library: Library) {
        check(!readOnly) { "Запись отключена; сохраните файл восстановления" }
        // A file written by someone else, or present without a prior load, no longer matches
        // lastFile and blocks writing.
        if (file.baseFile.exists()) {
            val current = file.openRead().use { stream -> stream.readBounded(RecipeCodec.MAX_BYTES) }
            if (lastFile == null || digest(current) != lastFile) {
                readOnly = true
                throw IllegalStateException("Библиотека изменилась вне приложения. Исходный файл сохранён, запись отключена")
            }
        } else if (lastFile != null) {
            readOnly = true
            throw IllegalStateException("Исходная библиотека исчезла; запись отключена")
        }
        val bytes = RecipeCodec.encode(library).toByteArray(Charsets.UTF_8)
        var stream: FileOutputStream? = null
        try {
            // The digest is updated only after finishWrite succeeds; failWrite restores the old
            // contents, so the old digest still matches the disk.
            stream = file.startWrite()
            stream.write(bytes)
            file.finishWrite(stream)
            lastFile = digest(bytes)
        } catch (error: Exception) {
            stream?.let { file.failWrite(it) }
            throw error
        }
    }

    @Synchronized
    fun rawRecovery(): ByteArray {
        val source = when {
            file.baseFile.exists() -> file.baseFile
            // Falls back to the AtomicFile backup when the base file is missing.
            File(file.baseFile.path + ".bak").exists() -> File(file.baseFile.path + ".bak")
            else -> throw IllegalStateException("Нет исходного файла")
        }
        require(source.length() <= 10 * 1024 * 1024) { "Файл восстановления больше 10 МБ" }
        return source.readBytes()
    }

    fun digest(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}

fun decodeUtf8(bytes: ByteArray): String {
    val decoder = Charsets.UTF_8.newDecoder()
        .onMalformedInput(CodingErrorAction.REPORT)
        .onUnmappableCharacter(CodingErrorAction.REPORT)
    return decoder.decode(ByteBuffer.wrap(bytes)).toString()
}

/**
 * Reads in 8 KB chunks and throws as soon as the total would pass max. A total of exactly max is
 * allowed: with a max of 10000, 8192 plus 1808 passes, while 1809 fails.
 */
fun InputStream.readBounded(max: Int): ByteArray {
    val output = ByteArrayOutputStream()
    val buffer = ByteArray(8192)
    while (true) {
        val read = read(buffer)
        if (read < 0) break
        require(output.size() + read <= max) { "Файл превышает допустимый размер" }
        output.write(buffer, 0, read)
    }
    return output.toByteArray()
}
