/*
 * Collects file, stream, geometry and string helpers used across the app. Directory creation and
 * EPUB extraction go through ensureDirectory and createNoMediaFile, so each folder they create
 * also gets an empty .nomedia file. unzipEpub reads the archive twice: first to detect the charset
 * of the entry names, then to extract entries into unzipPath, checking each path with
 * isWithinDirectory. copyRecursive reads EntranceRegistry to decide which subdirectories to skip.
 * The remaining functions are standalone conversions: gzip compression and decompression, segment
 * intersection, placeholder formatting, interleaving and mapping a Cursor row to a ReserveAsset.
 */
@file:JvmName("IoUtils")
package util

import android.content.res.Resources
import android.database.Cursor
import android.graphics.PointF
import com.ralrelix.domain.DrmContent
import com.ralrelix.domain.EntranceRegistry
import com.ralrelix.domain.Format
import com.ralrelix.domain.ReserveAsset
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.apache.tools.zip.ZipEntry
import org.apache.tools.zip.ZipFile
import org.mozilla.universalchardet.UniversalDetector

/**
 * Multiplies by the system display density and rounds. For example, at density 2.75, 10.dp gives
 * round(27.5) = 28. Java callers see this getter as dpToPx.
 */
@get:JvmName("dpToPx")
val Int.dp: Int
        get() = Math.round(this * Resources.getSystem().displayMetrics.density)

/**
 * 폴더와 하위 폴더 및 파일을 새로운 경로에 복사한다.
 *
 * @param sourceFile    소스 폴더
 * @param targetFile  타겟 폴더
 */
fun copyRecursive(sourceFile: File?, targetFile: File?) {

    // A source that is not a directory is streamed into targetFile. The !! operators throw
    // NullPointerException if either argument is null.
    if (!sourceFile!!.isDirectory) {
        val fis = FileInputStream(sourceFile)
        val fos = FileOutputStream(targetFile!!)
        val buf = ByteArray(1024*10)
        var read = 0
        // read returns -1 at end of stream, and the loop stops on any value that is not above
        // zero.
        while (fis.read(buf).also { read = it } > 0) {
            fos.write(buf, 0, read)
        }
        fis.close()
        fos.close()
    } else {
        // mkdir creates only the last level, so the parent of targetFile must already exist.
        if (!targetFile!!.exists()) {
            targetFile!!.mkdir()
        }

        // Gathers the drmKey of every registered entrance. The cast throws ClassCastException if
        // an entry is not a DrmContent.
        val eRep = EntranceRegistry.getInstance()
        eRep.loadEntrances()
        val entrances = eRep.entries
        val drmKeyList = ArrayList<String>()
        for (i in entrances.indices) {
            val drmContent = entrances[i] as DrmContent
            drmKeyList.add(drmContent.drmKey)
        }

        for (s in sourceFile.list()) {
            val fromFile = File(sourceFile, s)//하윗파일
            val toFile = File(targetFile, s)//타켓파일
            val bookRoot = fromFile.absolutePath
            var isDrmContentFlag = false
            // list() is non-null only for directories. The path is cut at '/' twice, so the name
            // compared is that of sourceFile's parent. For example, child /r/KEY/x/d yields temp
            // /r/KEY/x, drmKey /r/KEY and filename KEY.
            if(fromFile.list() != null){
                val temp = bookRoot.substring(0, bookRoot.lastIndexOf("/"))
                val drmKey = temp.substring(0, temp.lastIndexOf("/"))
                val filename = drmKey.substring(drmKey.lastIndexOf("/") + 1, drmKey.length)
                val dirName = bookRoot.substring(bookRoot.lastIndexOf("/") + 1, bookRoot.length)
                isDrmContentFlag = drmKeyList.contains(filename)
            }
            // A child directory under a matching key that holds at most two entries is skipped.
            // Everything else is copied recursively.
            if (isDrmContentFlag && fromFile.list().size <= 2) {
                continue
            } else {
                copyRecursive(fromFile, toFile)
            }
        }
    }
}

/**
 * 폴더의 생성 시 상위 폴더를 모두 생성한다.
 *
 * @param dir    생성할 디렉토리
 */
fun ensureDirectory(dir: File) {
    // The recursion climbs to the nearest existing ancestor and then creates each level on the way
    // back down, parents first. A level named "mimetype" is neither created nor given a .nomedia
    // file.
    if (dir.exists()) return
    ensureDirectory(dir.parentFile)
    if (dir.getName() != "mimetype") {
        dir.mkdir()
        createNoMediaFile(dir.getPath())
    }
}

/**
 * Places an empty .nomedia file in the directory; Android's media scanner ignores directories that
 * contain one.
 */
fun createNoMediaFile(path: String) {
    try {
        var noMediaPath = path
        // Adds '/' only when it is missing, so "/sdcard/books" becomes "/sdcard/books/.nomedia".
        if(noMediaPath.substring(noMediaPath.length-1) != "/"){
            noMediaPath = noMediaPath + "/"
        }
        val noMediaFile = File("$noMediaPath.nomedia")
        if (!noMediaFile.exists()) {
            noMediaFile.createNewFile()
        }
    } catch (e: Exception) {
        e.toString()
    }
}

/**
 * Only direct children are tested, by substring, so "tmp" matches "a_tmp_1". Each match, whether
 * file or directory, is removed through deleteRecursively.
 */
fun deleteMatching(path: String, matchString: String) {
    val dir = File(path)
    if (dir.exists()) {
        val files = dir.listFiles()
        if (files != null && files!!.size > 0) {
            for (i in files!!.indices) {

                if (files!![i].name.contains(matchString)) {
                    files!![i].absolutePath
                    val f = File(files!![i].absolutePath)
                    deleteRecursively(f)
                }
            }
        }
    }
}

/**
 * Children are deleted depth-first before the directory itself, because File.delete fails on a
 * non-empty directory. Every delete result is ignored.
 */
fun deleteRecursively(file: File) {
    if (file.exists()) {
        val files = file.listFiles()
        if (files != null && files!!.size > 0) {
            for (i in files!!.indices) {

                if (files!![i].isDirectory) {
                    deleteRecursively(files!![i])
                } else {
                    files!![i].delete()
                }
            }
        }
    }
    file.delete()
}

/**
 * Gives -1 for an empty list.
 */
fun List<*>.getLastIndex() = this.size.minus(1)

/**
 * A null receiver is concatenated as "null". For example,
 * "book".appendMimeSuffix("application/epub+zip") gives "book_EPUB", and a null block gives
 * "_ELSE".
 */
fun String?.appendMimeSuffix(block: String?): String {
    return this + when {
        block?.contains("epub+zip") == true -> "_EPUB"
        else -> "_ELSE"
    }
}

/**
 * String을 GZIP 압축해서 byte[] 형태로 반환한다.
 *
 * @param str	압축할 String
 * @return	압축된 GZIP byte[]
 */
fun compressGzip(str: String?): ByteArray? {
    // Both null and empty input return null, not an empty gzip stream.
    if (str == null || str.length == 0) {
        return null
    }
    val out = ByteArrayOutputStream()
    var gzip: GZIPOutputStream? = null
    try {
        gzip = GZIPOutputStream(out)

        // Kotlin's toByteArray encodes as UTF-8.
        gzip.write(str.toByteArray())
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        try {
            // Closing writes the remaining deflated data and the gzip trailer, so this must happen
            // before out is read.
            gzip?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // After an IOException, whatever bytes were written so far are still returned.
    return out.toByteArray()
}

/**
 * Only null input gives null. Input that is not gzip makes the GZIPInputStream constructor throw,
 * which is printed, and an empty array is returned.
 */
fun decompressGzip(bytes: ByteArray?): ByteArray? {
    if (bytes == null) {
        return null
    }
    val out = ByteArrayOutputStream()
    var input: ByteArrayInputStream? = null
    var zin: GZIPInputStream? = null
    try {
        input = ByteArrayInputStream(bytes)
        zin = GZIPInputStream(input)

        val buf = ByteArray(1024)
        while (true) {
            val len = zin.read(buf)
            if (len == -1) {
                break
            }
            out.write(buf, 0, len)
        }
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        // streams are closed quietly
        try {
            zin?.close()
        } catch (e: IOException) {
        }
        try {
            input?.close()
        } catch (e: IOException) {
        }
        try {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
            // afterwards.
            out.close()
        } catch (e: IOException) {
        }
    }

    return out.toByteArray()
}

//Extracts the EPUB archive, skipping container.xml and content.opf. Entry names are read with the detected charset.
@Synchronized
fun unzipEpub(filePath: String, unzipPath: String) {
    // As a top-level @Synchronized function, it locks on the file's class, so only one extraction
    // runs at a time. A missing archive returns silently.
    val innerFile = File(filePath)
    if (!innerFile.exists())
        return

    // First pass: the names of all file entries are fed to the detector. Each name is re-encoded
    // as UTF-8 bytes before being handed over.
    val detector = UniversalDetector(null)

    var zip = ZipFile(innerFile)
    val ein = zip.getEntries()
    while (ein.hasMoreElements()) {
        val ze = ein.nextElement() as ZipEntry
        if (!ze.isDirectory) {
            val filename = ze.name
            detector.handleData(filename.toByteArray(), 0, filename.toByteArray().size)
        }
    }

    detector.dataEnd()
    zip.close()

    // With no detected charset, UTF-8 is used. The archive is reopened so that the second pass
    // decodes names with this charset.
    val encoding = detector.getDetectedCharset()
    if (encoding == null) {
        zip = ZipFile(innerFile, "UTF-8")
    }
    else {
        zip = ZipFile(innerFile, encoding!!)
    }

    val baseDir = File("$unzipPath/")
    val entry = zip.getEntries()
    while (entry.hasMoreElements()) {
        val ze = entry.nextElement() as ZipEntry
        if (ze.isDirectory) {
            // Directory entry names end in '/', which is dropped, and backslashes are converted to
            // '/'.
            var subPath = ze.name.substring(0, ze.name.length - 1)
            subPath = subPath.replace('\\', '/')

            val dir = File("$unzipPath/$subPath")
            // Entries whose canonical path falls outside unzipPath are skipped.
            if (!isWithinDirectory(baseDir, dir))
                continue
            // Only names without a dot, other than "mimetype", are created. mkdir makes a single
            // level; parents for files are created through ensureDirectory.
            if (dir.name.indexOf('.') < 0 && dir.name != "mimetype") {
                dir.mkdir()
                createNoMediaFile(dir.getPath())
            }
        } else {
            var filePath = ze.name

            // The test is by substring, so a path such as META-INF/container.xml is not written.
            if (filePath.contains("container.xml") || filePath.contains("content.opf"))
                continue
            filePath = filePath.replace('\\', '/')

            val dstf = File("$unzipPath/$filePath")
            if (!isWithinDirectory(baseDir, dstf))
                continue
            // 상위 폴더가 없다면 먼저 작성해준다.
            ensureDirectory(dstf.parentFile)

            dstf.createNewFile()

            val ins = zip.getInputStream(ze)
            val os = FileOutputStream(dstf)
            val bufSize = 1024 * 100
            var readLen = 0
            val buf = ByteArray(bufSize)
            // Copies in 100 KB chunks until read returns -1.
            while (ins.read(buf).also { readLen = it } != -1)
                os.write(buf, 0, readLen)
            ins.close()
            os.close()
        }

    }

    zip.close()
}

/**
 * Canonical paths resolve ".." and symbolic links. The separator is added so that base /data/book
 * does not accept /data/book2/x.
 */
private fun isWithinDirectory(baseDir: File, target: File): Boolean {
    val basePath = baseDir.canonicalPath
    val targetPath = target.canonicalPath
    val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
    return targetPath == basePath || targetPath.startsWith(prefix)
}

//파라미터로 넘어온 2개의 다각형이 서로 교차하는지를 판단한다.
fun segmentsIntersect(polygon1: List<PointF>, polygon2: ArrayList<PointF>): Boolean {
    // Each list is treated as a polyline of consecutive points; the edge from last back to first
    // is not tested. r and s locate the crossing along each segment, and both must lie in [0,1].
    // For p(0,0)-p2(2,2) and q(0,2)-q2(2,0), the denominator is -8 and r = s = 0.5, so the result
    // is true. Parallel segments divide by zero, producing NaN or Infinity, and fail the test.
    // Lists with fewer than two points give empty ranges and return false.
    var p: PointF? = null
    var p2: PointF? = null
    var q: PointF? = null
    var q2: PointF? = null
    var r: Float = 0f
    var s: Float = 0f

    for (i in 0..polygon1.size - 2) {
        for (j in 0..polygon2.size - 2) {
            p = polygon1.get(i)
            p2 = polygon1.get(i + 1)
            q = polygon2.get(j)
            q2 = polygon2.get(j + 1)
            r = ((p!!.y - q!!.y) * (q2!!.x - q.x) - (p.x - q.x) * (q2.y - q.y)) / ((p2!!.x - p.x) * (q2.y - q.y) - (p2.y - p.y) * (q2.x - q.x))
            s = ((p.y - q.y) * (p2.x - p.x) - (p.x - q.x) * (p2.y - p.y)) / ((p2.x - p.x) * (q2.y - q.y) - (p2.y - p.y) * (q2.x - q.x))

            if (r >= 0 && r <= 1 && s >= 0 && s <= 1) {
                return true
            }
        }
    }
    return false
}

fun String?.format(vararg args: Any?): String {
    // A null receiver becomes "null".
    val template = this.toString()
    @Suppress("UNCHECKED_CAST")
    val values = args as Array<Any?>
    // Each argument is replaced in place by its string. If toString throws, the failure is logged
    // at WARNING and replaced by text built from the class name and identity hash, so formatting
    // continues.
    for (index in values.indices) {
        val arg = values[index]
        values[index] = if (arg == null) {
            com.bumptech.glide.e_2.c(98, "")
        } else {
            try {
                arg.toString()
            } catch (e: Exception) {
                val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                Logger.getLogger(com.bumptech.glide.e_2.c(-27, ""))
                    .log(Level.WARNING, com.bumptech.glide.e_2.c(1749, "") + objectToString, e)
                "<" + objectToString + com.bumptech.glide.e_2.c(10, "") + e.javaClass.name + ">"
            }
        }
    }
    // Capacity is the template length plus 16 per argument; for example, 40 characters with 3
    // arguments gives 88.
    return buildString(template.length + values.size * 16) {
        var i = 0
        var eoff = 0
        // Each marker found consumes one argument, and the text between markers is copied
        // verbatim. eoff = off + 2 treats the marker as two characters long. Markers left over
        // after the arguments run out stay in the text unchanged.
        while (i < values.size) {
            val off = template.indexOf(com.bumptech.glide.d_2.k(70, ""), eoff)
            if (off == -1) {
                break
            } else {
                append(template, eoff, off)
                append(values[i++])
                eoff = off + 2
            }
        }
        append(template, eoff, template.length)

        // when the placeholders run out, the remaining arguments
        // are appended after the text, closed by ']'
        if (i < values.size) {
            append(com.bumptech.glide.d_2.k(82, ""))
            append(values[i++])
            while (i < values.size) {
                append(com.bumptech.glide.d_2.k(413, "1>"))
                append(values[i++])
            }
            append("]")
        }
    }
}

fun Any?.listOf(): List<Any?> {
    // Wraps the receiver, even null, in an immutable one-element list.
    return Collections.singletonList(this)
}

/**
 * A non-empty vararg is returned as a fixed-size list view over the array.
 */
fun listOf(vararg list: Any?) = if (list.size > 0) list.asList() else emptyList<Any?>()



/**
 * 2개 String 에 대해서 서로 교차해서 알파벳을 생성한다.
 * 예: 아래헤 해당

 *
 * e.g
 * input: ("heyoo","wrldt")
 * output: hweryloodt
 *
 * @param first, second
 * @return String - interleaved
 */
fun interleave(first: String, second: String): String {
    // Allowed only when first is as long as second or exactly one longer. For example,
    // ("abc","de") gives "adbec"; any other length difference throws IllegalArgumentException.
    if ((0..1).contains(first.length - second.length)) {
        return (StringBuilder().apply {
            for (i in 0..first.length - 1) {
                append(first[i])
                if (second.length > i) {
                    append(second[i])
                }
            }
        }).toString()
    } else {
        throw(IllegalArgumentException(com.bumptech.glide.e_2.c(-10, "")))
    }
}

/**
 * Ensures the given directory exists, and attempts to create the directory
 * if it does not exist.  Also creates .nomedia within the given folder.
 *
 * @param directory
 */
fun ensureDirectoryWithNoMedia(directory: File) {
    // Unlike ensureDirectory, it has no "mimetype" exception, and every newly created level gets a
    // .nomedia file.
    if (directory.exists()) return
    ensureDirectoryWithNoMedia(directory.parentFile)
    directory.mkdir()
    createNoMediaFile(directory.getPath())
}

/**
 * 예약도서 DB 데이터를 객체에 매핑하는 메서드.
 * @param cursor 예약도서 DB 데이터 커서
 * @return ReserveAsset 예약도서 객체
 */
fun readReserveAsset(cursor: Cursor): ReserveAsset {

    // Reads only the cursor's current row, so the caller must position the cursor first.
    // getColumnIndex returns -1 for a column that does not exist.
    var reservedAsset = ReserveAsset()
    // 예약도서와 상관없는 데이터
    reservedAsset.serialId = cursor.getString(cursor.getColumnIndex("serialId"))
    reservedAsset.userId = cursor.getString(cursor.getColumnIndex("userId"))
    reservedAsset.vendor = cursor.getString(cursor.getColumnIndex("vendor"))

    reservedAsset.uuid = cursor.getString(cursor.getColumnIndex("uuid"))
    reservedAsset.id = cursor.getString(cursor.getColumnIndex(""))
    reservedAsset.refId = cursor.getString(cursor.getColumnIndex("refId"))

    reservedAsset.type = cursor.getString(cursor.getColumnIndex("type"))

    reservedAsset.title = cursor.getString(cursor.getColumnIndex("title"))

    reservedAsset.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"))


    reservedAsset.coverSizeW = cursor.getInt(cursor.getColumnIndex("coverSizeW"))
    reservedAsset.coverSizeH = cursor.getInt(cursor.getColumnIndex("coverSizeH"))

    // 예약도서와 상관있는 데이터
    reservedAsset.reserveDate = cursor.getLong(cursor.getColumnIndex("reserveDate"))
    reservedAsset.email = cursor.getString(cursor.getColumnIndex("email"))
    reservedAsset.priority = cursor.getInt(cursor.getColumnIndex("priority"))

    // formats always holds a single Format with a fixed mimetype; it is not read from the cursor.
    val format = Format()
    format.mimetype = "applicatipn/phej+zip"


    val formatList = ArrayList<Format>()
    formatList.add(format)
    reservedAsset.formats = formatList

    return reservedAsset
}
