/*
 * Manages the app's private photo and export folders. Photos come in through importPhoto or an
 * imported backup and are stored as small JPEGs. Every export goes through produce, which writes a
 * temporary file and renames it only after the size limits pass. Backups and recovery files are
 * zip archives holding library JSON plus photo entries, and readImport checks such an archive
 * entry by entry and then against the decoded library. The text builders turn a recipe, a week's
 * menu or the shopping list into plain text, which txt or pdf then stores as a finished export.
 */
package store.tastyplay.recipedesk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.math.max
import kotlin.math.min

class RecipeFiles(val context: Context) {
    /**
     * mkdirs runs at construction so later writes can assume the folder exists; its result is
     * ignored, so an existing folder is fine.
     */
    val photos: File = File(context.filesDir, "photos").apply { mkdirs() }
    val outputs: File = File(context.filesDir, "exports").apply { mkdirs() }
    /**
     * Throws IllegalArgumentException for any name that is not a valid id followed by .jpg, before
     * a File is built.
     */
    fun photo(name: String): File { require(RecipeCodec.validId(name.removeSuffix(".jpg")) && name.endsWith(".jpg")); return File(photos, name) }
    /**
     * Hides .tmp files that produce is still writing and sorts newest first; an unreadable folder
     * yields an empty list.
     */
    fun all(): List<Output> = (outputs.listFiles()?.filter { it.isFile && !it.name.endsWith(".tmp") } ?: emptyList()).sortedByDescending { it.lastModified() }.map { Output(it, mime(it.extension), it.name) }

    /**
     * The lookup is case-insensitive; recovery's "zip" extension is not listed, so it falls back
     * to octet-stream.
     */
    fun mime(ext: String) = when(ext.lowercase()) { "pdf" -> "application/pdf"; "txt" -> "text/plain"; "recipes" -> "application/zip"; else -> "application/octet-stream" }
    fun totalPhotos() = photos.listFiles()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
    /**
     * Fails once 60 finished files exist or when their total plus add would pass 100 MiB; for
     * example, 99 MiB stored plus a 2 MiB file is rejected. Temporary files are not counted
     * because all() excludes them.
     */
    fun checkSpace(add: Long) { require(all().size < 60 && all().sumOf { it.file.length() } + add <= 100L shl 20) { "Сначала удалите ненужные готовые файлы (60 файлов, 100 МБ)" } }
    fun produce(ext: String, title: String, action: (File) -> Unit): Output {
        checkSpace(0)
        // A second-resolution timestamp plus six characters of uid keeps exports made in the same
        // second apart.
        val out = File(outputs, "recipe-${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))}-${uid().take(6)}.$ext")
        val partial = File(out.path + ".tmp")
        // The first check stops before any work; this one counts the finished temporary file. Any
        // failure, including a failed rename, deletes the partial file and rethrows.
        try { action(partial); checkSpace(partial.length()); check(partial.renameTo(out)) { "Не удалось закончить файл" }; return Output(out, mime(ext), title) }
        catch (error: Exception) { partial.delete(); throw error }
    }


    fun importPhoto(uri: Uri): String {
        val raw = context.contentResolver.openInputStream(uri)?.use { it.readBounded(16 shl 20) } ?: error("Изображение не открывается")
        // A bounds-only decode reads the dimensions without allocating pixels. The pixel count is
        // multiplied as Long so that a huge width times height cannot overflow Int.
        val origins = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(raw, 0, raw.size, origins)
        require(origins.outWidth > 0 && origins.outHeight > 0 && origins.outWidth.toLong() * origins.outHeight <= 100_000_000) { "Неизвестное или слишком большое изображение" }
        var sample = 1
        // Picks a power-of-two sample so the decoded longer side is at most 2400. For 6000×4000
        // the check sees 6000, then 3000, then 1500, so sample ends at 4.
        while (maxOf(origins.outWidth, origins.outHeight) / sample > 2400) sample *= 2
        val decoded = BitmapFactory.decodeByteArray(raw, 0, raw.size, BitmapFactory.Options().apply { inSampleSize = sample }) ?: error("Изображение не читается")
        // Missing or unreadable EXIF falls back to normal orientation, which leaves the matrix as
        // identity.
        val orientation = runCatching { ExifInterface(raw.inputStream()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        // Maps each EXIF orientation to the rotation or mirror that makes the pixels upright;
        // transpose and transverse combine a rotation with a horizontal flip.
        val matrix = Matrix().apply {
            when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> postScale(-1f, 1f)
                ExifInterface.ORIENTATION_ROTATE_180 -> postRotate(180f)
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> postScale(1f, -1f)
                ExifInterface.ORIENTATION_TRANSPOSE -> { postRotate(90f); postScale(-1f, 1f) }
                ExifInterface.ORIENTATION_ROTATE_90 -> postRotate(90f)
                ExifInterface.ORIENTATION_TRANSVERSE -> { postRotate(270f); postScale(-1f, 1f) }
                ExifInterface.ORIENTATION_ROTATE_270 -> postRotate(270f)
            }
        }
        val oriented = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        // Never upscales: a 1500×1000 image gets scale 0.8 and becomes 1200×800. max(1, …) keeps a
        // very thin image from rounding to zero.
        val scale = min(1.0, 1200.0 / maxOf(oriented.width, oriented.height))
        val scaled = Bitmap.createScaledBitmap(oriented, max(1, (oriented.width * scale).toInt()), max(1, (oriented.height * scale).toInt()), true)
        // JPEG has no alpha, so the pixels are drawn over white and transparent areas end up
        // white.
        val opaque = Bitmap.createBitmap(scaled.width, scaled.height, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).apply {
                drawColor(Color.WHITE)
                drawBitmap(scaled, 0f, 0f, null)
            }
        }
        val output = ByteArrayOutputStream()
        // Tries quality 85, 75, 65, 55, 45 and 35, stopping at the first result within 512 KiB.
        // After 35 the loop ends even if the result is still too large, and the require below
        // rejects it.
        var quality = 85
        do {
            output.reset()
            check(opaque.compress(Bitmap.CompressFormat.JPEG, quality, output))
            quality -= 10
        } while (output.size() > 512 * 1024 && quality >= 35)
        val bytes = output.toByteArray()
        // createBitmap and createScaledBitmap can return their input unchanged, so distinct
        // recycles each instance once.
        listOf(decoded, oriented, scaled, opaque).distinct().forEach { it.recycle() }
        require(bytes.size <= 512 * 1024) { "Фото не удалось уменьшить до 512 КБ" }
        // The file is written under a fresh uid name only after the size and total-photo checks
        // pass.
        require(totalPhotos() + bytes.size <= MAX_PHOTOS) { "Фотографии занимают больше 20 МБ" }
        val name = "${uid()}.jpg"
        photo(name).writeBytes(bytes)
        return name
    }

    fun validatePhoto(bytes: ByteArray) {
        // Rejects data over 512 KiB, shorter than 4 bytes, or not starting with the JPEG
        // start-of-image marker FF D8.
        require(bytes.size <= 512 * 1024 && bytes.size >= 4 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) { "Неверная фотография" }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // Applies the same 1200-pixel bound that importPhoto produces; the full decode afterwards
        // proves the pixels themselves decode.
        require(bounds.outWidth in 1..1200 && bounds.outHeight in 1..1200) { "Размер фотографии вне диапазона" }
        (BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("Фотография повреждена")).recycle()
    }

    fun backup(l: Library): Output = produce("recipes", "Копия книги") { out ->
        val json = RecipeCodec.encode(l).toByteArray(Charsets.UTF_8)
        ZipOutputStream(out.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("recipe-book.json")); zip.write(json); zip.closeEntry()
            // A photo shared by several recipes is stored once. A missing or oversized photo
            // aborts the backup, and produce then deletes the partial archive.
            l.recipes.mapNotNull { it.photo }.distinct().forEach { name -> val p=photo(name); require(p.exists() && p.length()<=512*1024) { "Не найдена фотография: $name" }; zip.putNextEntry(ZipEntry("photos/$name")); p.inputStream().use{it.copyTo(zip)}; zip.closeEntry() }
        }
    }

    fun readImport(uri: Uri): ImportPreview {
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBounded(28 shl 20) } ?: error("Файл не открывается")
        val photos = linkedMapOf<String, ByteArray>(); var entryCount = 0; var uncompressed = 0
        // Per entry: no directories, at most 201 entries, and a name that is either
        // recipe-book.json or photos/<valid id>.jpg with no repeats. Each entry is read under its
        // own cap, the running uncompressed total must stay within 26 MiB, and photos must pass
        // validatePhoto. The JSON sits in the same map until it is decoded.
        ZipInputStream(bytes.inputStream()).use { zip -> var e = zip.nextEntry; while (e != null) { require(!e.isDirectory && ++entryCount <= 201) { "Слишком много файлов в копии" }; val name = e.name; require(name == "recipe-book.json" || name.startsWith("photos/") && RecipeCodec.validId(name.removePrefix("photos/").removeSuffix(".jpg")) && name.endsWith(".jpg")) { "Неизвестный файл в копии" }; require(name !in photos) { "Повтор файла в копии" }; val read = zip.readBounded(if (name == "recipe-book.json") RecipeCodec.MAX_BYTES else 512 * 1024); uncompressed += read.size; require(uncompressed <= 26 shl 20) { "Распакованная копия слишком большая" }; if (name != "recipe-book.json") validatePhoto(read); photos[name] = read; zip.closeEntry(); e = zip.nextEntry } }
        val imported = RecipeCodec.decode(decodeUtf8(photos.remove("recipe-book.json") ?: error("Копия не содержит книгу")))
        // Photo entries must match exactly the set the recipes reference, so one extra or one
        // missing photo both fail.
        require(photos.keys == imported.recipes.mapNotNull { it.photo }.distinct().map { "photos/$it" }.toSet()) { "Состав фотографий не совпадает с книгой" }
        // The photos/ prefix is stripped, leaving the bare names that photo() accepts.
        require(photos.values.sumOf { it.size } <= MAX_PHOTOS); return ImportPreview(imported, photos.mapKeys { it.key.removePrefix("photos/") })
    }

    /**
     * ingredientLine receives the recipe's own portion count and the requested one. Steps are
     * numbered from 1, and the note and source appear only when not blank.
     */
    fun recipeText(r: Recipe, portions: Int) = buildString {
        appendLine(r.title); if (r.sample) appendLine("СОБСТВЕННЫЙ ПРИМЕР")
        appendLine("${r.category} • $portions порц. • ориентир ${r.minutes} мин.\n\nИНГРЕДИЕНТЫ")
        r.ingredients.forEach { appendLine("• ${ingredientLine(it, r.portions, portions)}") }
        appendLine("\nПРИГОТОВЛЕНИЕ"); r.steps.forEachIndexed { i, v -> appendLine("${i + 1}. $v\n") }
        if (r.note.isNotBlank()) appendLine("ЗАМЕТКА\n${r.note}\n")
        if (r.source.isNotBlank()) appendLine("ИСТОЧНИК / СВОЯ ССЫЛКА\n${r.source}")
        append("\nКоличество ингредиентов пересчитано пропорционально. Время и посуду уточняйте при приготовлении.\n")
    }

    fun menuText(l: Library, start: LocalDate) = buildString {
        val end = start.plusDays(6); appendLine("МЕНЮ ${dateText(start)} — ${dateText(end)}\n")
        // Meals are matched by comparing their date strings with LocalDate.toString(), the ISO
        // yyyy-MM-dd form. The slot index orders each day's meals and also picks the label from
        // slots.
        for (d in 0..6) { val date = start.plusDays(d.toLong()); appendLine(dateText(date)); val rows = l.meals.filter{it.date == date.toString()}.sortedBy{it.slot}; if (rows.isEmpty()) appendLine("Нет записей"); rows.forEach { m -> val r=l.recipes.first{it.id==m.recipeId}; appendLine("${slots[m.slot]}: ${r.title} • ${m.portions} порц.") }; appendLine() }
    }
    /**
     * Done items get [✓] and the rest [ ]. The unit "по вкусу" prints that phrase instead of an
     * amount.
     */
    fun shopText(l: Library) = buildString { appendLine("СПИСОК ПОКУПОК\n${l.shopSource}\n"); l.shopping.forEach { appendLine(if(it.done) "[✓] ${it.name} — ${if(it.unit == "по вкусу") "по вкусу" else "${it.amount} ${it.unit}"}" else "[ ] ${it.name} — ${if(it.unit == "по вкусу") "по вкусу" else "${it.amount} ${it.unit}"}") } }

    fun txt(text: String, title: String) = produce("txt", title) { it.writeText(text) }
    /**
     * Uses an A4 page of 595×842 points, and text wraps at 511 points, the width minus 42-point
     * margins on both sides. breakText is forced to at least one character so an over-wide glyph
     * still advances. The break moves back to the last space past index 0, and leading spaces of
     * the next line are trimmed.
     */
    fun pdf(text: String, title: String) = produce("pdf", title) { out ->
        val doc = PdfDocument(); val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color=0xff1e2b20.toInt(); textSize=12f; typeface=Typeface.create("sans-serif", Typeface.NORMAL) }
        // Wrap each paragraph to the printable width, preferring breaks at spaces
        val lines = text.split("\n").flatMap { raw -> if (raw.isBlank()) listOf("") else { val wrapped=mutableListOf<String>(); var s=raw; while(s.isNotEmpty()){var n=paint.breakText(s,true,511f,null).coerceAtLeast(1); if(n<s.length) s.lastIndexOf(' ',n-1).takeIf{it>0}?.let{n=it}; wrapped+=s.take(n); s=s.drop(n).trimStart()}; wrapped } }
        var page: PdfDocument.Page? = null; var y = 0f; var pageNo = 0
        // The footer is drawn at size 9, and 12 is restored before the page is finished.
        fun end() { page?.let { paint.textSize=9f; it.canvas.drawText("Рецепты рядом • $pageNo", 42f, 811f, paint); paint.textSize=12f; doc.finishPage(it) }; page = null }
        // Lines start at y 48 and step by 17, with a new page once y passes 787, which gives 44
        // lines per page.
        fun start() { require(pageNo < 100) { "Документ больше 100 страниц" }; pageNo += 1; page = doc.startPage(PdfDocument.PageInfo.Builder(595,842,pageNo).create()); y = 48f }
        // Even empty text yields one blank line, so at least one page is written; the document is
        // closed even when writing fails.
        try { for (line in lines) { if (page == null || y > 787f) { end(); start() }; page!!.canvas.drawText(line, 42f, y, paint); y += 17f }; end(); out.outputStream().use{doc.writeTo(it)} } finally { doc.close() }
    }

    /**
     * Unlike backup, this stores the raw bytes unchanged and every validly named photo on disk,
     * whether referenced or not.
     */
    fun recovery(raw: ByteArray) = produce("zip", "Файл восстановления") { out ->
        ZipOutputStream(out.outputStream()).use { zip -> zip.putNextEntry(ZipEntry("original-library.json")); zip.write(raw); zip.closeEntry(); photos.listFiles()?.filter{it.isFile && RecipeCodec.validId(it.name.removeSuffix(".jpg")) && it.name.endsWith(".jpg")}?.forEach { require(it.length() <= 512*1024); zip.putNextEntry(ZipEntry("photos/${it.name}")); it.inputStream().use{input->input.copyTo(zip)}; zip.closeEntry() } }
    }
}
