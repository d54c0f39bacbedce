/*
 * Collects top-level helpers, chiefly for an unpacked EPUB folder. findOpfPath reads
 * META-INF/container.xml to locate the package document. parseOpf then DOM-parses that document
 * and copies metadata, spine ids, manifest hrefs, overlay hrefs, navigation and cover paths into a
 * PublicationMetadata. Both record progress and failures as Crashlytics log lines and custom keys,
 * and parseOpf returns null whenever findOpfPath does. The other functions stand alone: null
 * checks, point distances, camera choice, rectangle fitting, file reading, reflective construction
 * and small numeric and range extensions.
 */
@file:JvmName("EpubUtils")
package com.ralrelix.domain

import android.hardware.Camera
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import util.Strings

/**
 * Reads the int presence flag written ahead of the value: zero means null and consumes nothing
 * more, otherwise the creator reads the value from the current parcel position.
 */
fun readNullableParcelable(parcel: android.os.Parcel, creator: android.os.Parcelable.Creator<*>): Any? = if (parcel.readInt() != 0) creator.createFromParcel(parcel) else null

/**
 * Throws NullPointerException only when o is null, passing the index i into the message built by
 * Strings.buildMessage.
 */
fun requireNonNullAt(i: Int, o: Any?) {
    if (o == null) {
        throw NullPointerException(Strings.buildMessage(5, "dr'agnnt-", StringBuilder(20), i))
    }
}

/**
 * Checks only the first i slots of os and passes each index on, so the error identifies the
 * position; an i above os.size throws ArrayIndexOutOfBoundsException when the loop reaches
 * os.size.
 */
fun requireNonNullElements(i: Int, os: Array<Any?>) {
    for (i1 in 0 until i) {
        requireNonNullAt(i1, os[i1])
    }
}

/**
 * Euclidean distance computed in double and narrowed to Float; (0,0) to (3,4) gives 5.0.
 */
fun floatDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    val dx = (x1 - x2).toDouble()
    val dy = (y1 - y2).toDouble()
    return Math.sqrt(dx * dx + dy * dy).toFloat()
}

/**
 * Same computation for Int points: differences are taken in Int, then squared as doubles, so (1,1)
 * to (4,5) gives 5.0.
 */
fun intDistance(x1: Int, y1: Int, x2: Int, y2: Int): Float {
    val dx = (x1 - x2).toDouble()
    val dy = (y1 - y2).toDouble()
    return Math.sqrt(dx * dx + dy * dy).toFloat()
}

/**
 * Identity comes first, so two nulls are equal; a null o against a non-null o1 is false, otherwise
 * o.equals decides.
 */
fun objectsEqual(o: Any?, o1: Any?): Boolean = o === o1 || o != null && o.equals(o1)

/**
 * Returns null if findOpfPath fails or the DOM parse throws; otherwise it makes repeated passes
 * over the same manifest elements: spine idrefs to hrefs, overlay ids to hrefs, nav document, NCX,
 * then cover fallbacks.
 */
fun parseOpf(assetPath: String, bookId: String): PublicationMetadata? {
    FirebaseCrashlytics.getInstance().log("findOpfByPath")
    FirebaseCrashlytics.getInstance().setCustomKey("assetPath", assetPath)
    FirebaseCrashlytics.getInstance().setCustomKey("bookId", bookId)
    
    val opfRootPath = findOpfPath(assetPath) ?: run {
        FirebaseCrashlytics.getInstance().log("getOPFRoot null")
        FirebaseCrashlytics.getInstance().setCustomKey("getOPFRootNullError", "getOPFRootNullError")
        return null
    }
    
    var opfRoot: Document? = null
    // Any parse or IO exception is swallowed here and surfaces only as the null check below.
    try {
        val factory = DocumentBuilderFactory.newInstance()
        val builder = factory.newDocumentBuilder()
        val doc = builder.parse(java.io.FileInputStream(File(opfRootPath)))
        doc.documentElement.normalize()
        opfRoot = doc
    } catch (e: Exception) {
        e.message
    }
    
    if (opfRoot == null) {
        FirebaseCrashlytics.getInstance().setCustomKey("parseOPFRootNullError", "parseOPFRootNullError")
        return null
    }
    
    FirebaseCrashlytics.getInstance().log("parseOpf")
    
    val root = opfRoot.documentElement
    val rootNode = root.nodeName
    // Namespace prefix including the colon, taken from the root name: opf:package gives "opf:",
    // while an unprefixed name or one starting with a colon gives an empty prefix.
    val namespace = if (rootNode.indexOf(":") > 0) rootNode.substring(0, rootNode.indexOf(":") + 1) else ""
    
    val dict = HashMap<String, String>()
    val nodeList = root.childNodes
    var metaTagName = "metadata"
    // Takes the first direct child whose name contains metadata, so a prefixed opf:metadata is
    // found; with no match the plain name is kept.
    for (i in 0 until nodeList.length) {
        val item = nodeList.item(i)
        if (item.nodeName.contains("metadata")) {
            metaTagName = item.nodeName
            break
        }
    }
    
    val metas = opfRoot.getElementsByTagName(metaTagName)
    // Holds the name a meta must carry to be the cover pointer; once matched it is replaced by
    // that meta's content, the value the manifest search below compares against.
    var cover = "cover"
    
    // All metadata children land in one map, so a later entry with the same key overwrites an
    // earlier one.
    for (m2 in 0 until metas.length) {
        val metaElem = metas.item(m2) as Element
        val children = metaElem.childNodes
        for (l2 in 0 until children.length) {
            val node = children.item(l2)
            val metaAttribs = node.attributes
            val nodeName = node.nodeName
            
            if (nodeName != null && nodeName.indexOf("") == 0) {
                dict[nodeName.replace("", "")] = node.textContent
            } else if (nodeName != null && nodeName == "meta") {
                // A property attribute stores the element text under that property; otherwise a
                // content attribute stores content under the name attribute's value.
                if (metaAttribs.getNamedItem("property") != null) {
                    dict[metaAttribs.getNamedItem("property").nodeValue] = node.textContent
                } else if (metaAttribs.getNamedItem("content") != null) {
                    val nameVal = metaAttribs.getNamedItem("name").nodeValue
                    val contVal = metaAttribs.getNamedItem("content").nodeValue
                    dict[nameVal] = contVal
                    if (nameVal == cover) {
                        cover = contVal
                    }
                }
            }
        }
    }
    
    val spineItems = ArrayList<String>()
    val spineNodeList = ArrayList<String>()
    var tocId: String? = null
    
    // Spine, itemref and manifest tags are looked up with the root's prefix, while item, meta and
    // reference names below are compared without it.
    val spineElements = opfRoot.getElementsByTagName(namespace + "spine")
    for (su2 in 0 until spineElements.length) {
        val elem = spineElements.item(su2) as Element
        // With several spine elements, the last one's value is the one kept.
        tocId = elem.getAttribute("")
        val def = elem.getAttribute("page-progression-direction")
        if (def != null) {
            dict["page-progression-direction"] = def
        }
        val node = elem.childNodes
        for (sl2 in 0 until node.length) {
            val item = node.item(sl2)
            // Only element children named prefix plus itemref count; whitespace text nodes are
            // skipped.
            if (item.nodeName != "#text" && item.nodeName != null && item.attributes != null && item.nodeName == namespace + "itemref") {
                val isLinear = item.attributes.getNamedItem("linear")
                if (isLinear == null || isLinear.nodeValue != "") {
                    if (item.attributes.getNamedItem("idref") != null) {
                        spineItems.add(item.attributes.getNamedItem("idref").nodeValue)
                    }
                    if (item.attributes.getNamedItem("") != null) {
                        spineNodeList.add(item.attributes.getNamedItem("").nodeValue)
                    }
                }
            }
        }
    }
    
    val allItems = opfRoot.getElementsByTagName(namespace + "manifest")
    var coverUri: String? = null
    
    // Stops at the first item in each manifest that matches the cover value or has properties
    // cover-image; because break leaves only the inner loop, a later manifest's match overwrites
    // coverUri.
    for (aw2 in 0 until allItems.length) {
        val elem = allItems.item(aw2) as Element
        val children = elem.childNodes
        for (aw22 in 0 until children.length) {
            val node = children.item(aw22)
            // Skips DOM pseudo-names such as #text and #comment.
            if (node.nodeName == null || !node.nodeName.contains("#")) {
                if (node.nodeName != null && node.nodeName == "item" && node.attributes != null && node.attributes.getNamedItem("") != null && node.attributes.getNamedItem("").nodeValue == cover) {
                    coverUri = node.attributes.getNamedItem("href").nodeValue
                    break
                } else if (node.nodeName != null && node.nodeName == "item" && node.attributes != null && node.attributes.getNamedItem("properties") != null && node.attributes.getNamedItem("properties").nodeValue == "cover-image") {
                    coverUri = node.attributes.getNamedItem("href").nodeValue
                    break
                }
            }
        }
    }
    
    val allNav = ArrayList<String>()
    val spineNodeOverlay = HashMap<String, String>()
    
    // Resolve spine items to manifest hrefs and collect their media overlay ids
    for (aw2 in 0 until allItems.length) {
        val elem = allItems.item(aw2) as Element
        val children = elem.childNodes
        // For each spine idref in order, the first manifest child with that id supplies the href,
        // so allNav follows reading order; an idref with no match adds nothing.
        for (l in 0 until spineItems.size) {
            for (l2 in 0 until children.length) {
                val node = children.item(l2)
                if (node.nodeName == "#text" || node.nodeName == null || node.attributes == null) continue
                
                val nodeId = node.attributes.getNamedItem("").nodeValue
                if (nodeId == spineItems[l]) {
                    if (node.attributes.getNamedItem("media-overlay") != null) {
                        // Overlay ids are keyed by the spine idref so the next pass can map them
                        // to hrefs under the same key.
                        spineNodeOverlay[spineItems[l]] = node.attributes.getNamedItem("media-overlay").nodeValue
                    }
                    val href = node.attributes.getNamedItem("href").nodeValue
                    allNav.add(href)
                    break
                }
            }
        }
    }
    
    // Resolve media overlay ids to manifest hrefs
    val overlayHrefs = HashMap<String, String>()
    // Turns each overlay id into its manifest href under the same spine key, e.g. ch1 to smil1
    // becomes ch1 to ch1.smil when smil1's href is ch1.smil.
    for (i in 0 until allItems.length) {
        val elem = allItems.item(i) as Element
        val children = elem.childNodes
        for (key in spineNodeOverlay.keys) {
            val value = spineNodeOverlay[key]
            for (l2 in 0 until children.length) {
                val node = children.item(l2)
                if (node.nodeName == "#text" || node.nodeName == null || node.attributes == null) continue
                val valId = node.attributes.getNamedItem("").nodeValue
                if (valId == value) {
                    overlayHrefs[key] = node.attributes.getNamedItem("href").nodeValue
                    break
                }
            }
        }
    }
    
    // Nav search order: a manifest item whose whole properties value is nav ignoring case, then
    // the spine's toc value, then a last fallback; each later step runs only while epubNav is
    // still empty. A list such as "nav scripted" does not match the first step.
    var epubNav = ""
    for (i in 0 until allItems.length) {
        val elem = allItems.item(i) as Element
        val children = elem.childNodes
        for (j in 0 until children.length) {
            val node = children.item(j)
            if (node.nodeName == "#text" || node.nodeName == null || node.attributes == null) continue
            
            val props = node.attributes.getNamedItem("properties")
            if (props != null && props.nodeValue.lowercase(Locale.getDefault()) == "nav") {
                epubNav = node.attributes.getNamedItem("href").nodeValue
                break
            }
        }
    }
    
    if (epubNav.isEmpty() && tocId != null) {
        for (i in 0 until allItems.length) {
            val elem = allItems.item(i) as Element
            val children = elem.childNodes
            for (l in 0 until children.length) {
                val node = children.item(l)
                if (node.nodeName == "#text" || node.nodeName == null || node.attributes == null) continue
                val id = node.attributes.getNamedItem("").nodeValue
                if (id == tocId) {
                    epubNav = node.attributes.getNamedItem("href").nodeValue
                    break
                }
            }
        }
    }
    
    if (epubNav.isEmpty()) {
        for (lIndex in 0 until allItems.length) {
            val elem = allItems.item(lIndex) as Element
            val children = elem.childNodes
            for (k in 0 until children.length) {
                val node = children.item(k)
                if (node.nodeName == "#text" || node.nodeName == null || node.attributes == null) continue
                if (epubNav.isEmpty() && node.attributes.getNamedItem("").nodeValue == "") {
                    epubNav = node.attributes.getNamedItem("href").nodeValue
                    break
                }
            }
        }
    }
    
    // Each manifest pass can overwrite ncx, so the first match in the last manifest wins.
    var ncx = ""
    for (i in 0 until allItems.length) {
        val elem = allItems.item(i) as Element
        val children = elem.childNodes
        for (j in 0 until children.length) {
            val node = children.item(j)
            if (node.nodeName == "#text" || node.nodeName == null || node.attributes == null) continue
            val mediaType = node.attributes.getNamedItem("").nodeValue
            if (mediaType == "") {
                ncx = node.attributes.getNamedItem("href").nodeValue
                break
            }
        }
    }
    
    // Guide fallback: unlike the manifest loops there is no break, so the last reference of type
    // cover wins.
    if (coverUri == null) {
        val guideElements = opfRoot.getElementsByTagName(namespace + "guide")
        for (gi in 0 until guideElements.length) {
            val elem = guideElements.item(gi) as Element
            val children = elem.childNodes
            for (gj in 0 until children.length) {
                val node = children.item(gj)
                if (node.nodeName == "#text" || node.nodeName == null || node.attributes == null) continue
                if (node.nodeName == "reference") {
                    val type = if ("reference" == node.nodeName) node.attributes.getNamedItem("type") else null
                    if (type != null && "cover" == type.nodeValue) {
                        val href = node.attributes.getNamedItem("href")
                        if (href != null) {
                            coverUri = href.nodeValue
                        }
                    }
                }
            }
        }
    }
    
    val navList = allNav
    var finalCoverUri = coverUri
    // If any spine href contains cover ignoring case, the first spine href is used whichever entry
    // matched: both [cover.xhtml, ch1.xhtml] and [ch1.xhtml, Cover2.xhtml] yield the first entry.
    if (finalCoverUri == null) {
        for (nav in navList) {
            if (nav.lowercase(Locale.getDefault()).contains("cover")) {
                finalCoverUri = navList[0]
                break
            }
        }
    }
    
    // Field names don't describe contents: creator holds the cover href, identifier the OPF path,
    // titleText its folder, publisher the NCX href, language the nav href and renditionProperties
    // the metadata map.
    val publication = PublicationMetadata()
    publication.creator = finalCoverUri
    publication.identifier = opfRootPath
    
    // The folder keeps its trailing slash: /books/a/OEBPS/content.opf gives /books/a/OEBPS/; with
    // no slash titleText is left unset.
    if (opfRootPath.contains("/")) {
        publication.titleText = opfRootPath.substring(0, opfRootPath.lastIndexOf("/") + 1)
    }
    
    publication.spineItems = spineItems
    publication.resources = spineNodeList
    publication.navItems = allNav
    publication.extraProperties = overlayHrefs
    publication.publisher = ncx
    publication.language = epubNav
    publication.renditionProperties = dict
    
    FirebaseCrashlytics.getInstance().log("parseOpfEnd")
    return publication
}

// A negative id picks the first back-facing camera, falling back to camera 0.
fun findCameraId(cameraId: Int): Int {
    val numCameras = Camera.getNumberOfCameras()
    if (numCameras == 0) return -1
    
    val explicitRequest = cameraId >= 0
    var id = if (explicitRequest) {
        cameraId
    } else {
        var r = 0
        for (i2 in 0 until numCameras) {
            val info = android.hardware.Camera.CameraInfo()
            Camera.getCameraInfo(i2, info)
            if (info.facing == 0) {
                r = i2
                break
            }
        }
        r
    }
    
    // An explicit id at or beyond the count returns -1, the same value as no cameras: with 2
    // cameras, id 3 gives -1, while -1 searches for the back camera.
    if (id >= numCameras) {
        id = if (explicitRequest) -1 else 0
    }
    return id
}

/**
 * Moves a copy of src so its center is dst's center, then scales it about that center so it fits
 * inside dst with its aspect ratio kept; neither argument is modified.
 */
fun centerAndFitRect(src: android.graphics.RectF, dst: android.graphics.RectF): android.graphics.RectF {
    val result = android.graphics.RectF(src)
    val destRect = android.graphics.RectF(dst)

    val destOrigin = android.graphics.PointF(destRect.centerX(), destRect.centerY())
    val curOrigin = android.graphics.PointF(result.centerX(), result.centerY())
    result.offset(destOrigin.x - curOrigin.x, destOrigin.y - curOrigin.y)

    // The ratio test picks the limiting side: src 200x100 into dst 100x100 has 0.5 against 1, so
    // downscale is 200/100 = 2 and the result is 100x50; a smaller src gives downscale below 1 and
    // is enlarged.
    val downscale: Float = if (result.height() / result.width() > destRect.height() / destRect.width()) {
        result.height() / destRect.height()
    } else {
        result.width() / destRect.width()
    }

    val mat = android.graphics.Matrix()
    mat.setScale(1/downscale, 1/downscale, destOrigin.x, destOrigin.y)
    mat.mapRect(result)

    return result
}

/**
 * Returns the package document path inside assetPath, or null when container.xml can't be parsed
 * or points outside the folder.
 */
fun findOpfPath(assetPath: String): String? {
    val containerPath = Strings.concat(assetPath, "META-INF/container.xml")
    FirebaseCrashlytics.getInstance().setCustomKey("containerPath", containerPath)
    FirebaseCrashlytics.getInstance().setCustomKey("containerPathExit", File(containerPath).exists())
    
    if (!File(containerPath).exists()) {
        FirebaseCrashlytics.getInstance().setCustomKey("assetPathExit", File(assetPath).exists())
    }
    
    var opfFullPath = ""
    try {
        FirebaseCrashlytics.getInstance().setCustomKey("parsecontainerPath1", "1")
        val factory = DocumentBuilderFactory.newInstance()
        val builder = factory.newDocumentBuilder()
        
        var xmlContent = ""
        val file = File(containerPath)
        // A missing or unreadable container.xml leaves xmlContent empty, and parsing empty input
        // throws, which the outer catch turns into null.
        if (file.exists()) {
            try {
                val bytes = readFileBytes(file)
                xmlContent = String(bytes)
            } catch (e: Exception) {
                e.message
            }
        }
        
        val source = ByteArrayInputStream(xmlContent.toByteArray(Charsets.UTF_8))
        val doc = builder.parse(source)
        FirebaseCrashlytics.getInstance().setCustomKey("parsecontainerPath2", "2")
        
        // Uses the first rootfile only; a missing element or full-path attribute throws
        // NullPointerException, caught below.
        val attributes = doc.getElementsByTagName("rootfile").item(0).attributes
        opfFullPath = attributes.getNamedItem("full-path").nodeValue
        FirebaseCrashlytics.getInstance().setCustomKey("parsecontainerPath3", opfFullPath)
        // Rejects a full-path such as ../../other.opf that canonicalizes outside assetPath, so
        // only files inside the book folder are opened.
        if (!isInsideFolder(assetPath, Strings.concat(assetPath, opfFullPath))) {
            FirebaseCrashlytics.getInstance().setCustomKey("parsecontainerPath", "parsecontainerPathError")
            return null
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().setCustomKey("parsecontainerPath", "parsecontainerPathError")
        return null
    }
    
    return Strings.concat(assetPath, opfFullPath)
}

private fun isInsideFolder(base: String, path: String): Boolean {
    // Canonicalizing resolves .. and symlinks, and the single appended separator stops /books/a
    // from accepting /books/ab/x.opf.
    val basePath = File(base).canonicalFile.path.trimEnd(File.separatorChar) + File.separator
    return File(path).canonicalFile.path.startsWith(basePath)
}

/**
 * Loads the class and calls its no-argument constructor; an unknown class becomes
 * IllegalArgumentException, and every reflective failure goes through throwReflectionError.
 */
fun newInstanceByName(className: String) {
    val clazz = try {
        Class.forName(className)
    } catch (e: ClassNotFoundException) {
        throw IllegalArgumentException(com.bumptech.glide.e_2.c(156, ""), e)
    }
    
    val instance = try {
        clazz.getDeclaredConstructor().newInstance()
    } catch (e: InstantiationException) {
        throwReflectionError(clazz, e)
    } catch (e: IllegalAccessException) {
        throwReflectionError(clazz, e)
    } catch (e: NoSuchMethodException) {
        throwReflectionError(clazz, e)
    } catch (e: java.lang.reflect.InvocationTargetException) {
        throwReflectionError(clazz, e)
    }
    
    // Even a successful instantiation ends in an error that carries the instance
    throw RuntimeException(com.bumptech.glide.e_2.c(140, "") + instance)
}

/**
 * The Nothing return type lets each catch branch above serve as an expression; the cause is kept
 * and the class appended to the message.
 */
fun throwReflectionError(clazz: Class<*>, e: ReflectiveOperationException): Nothing {
    throw RuntimeException(com.bumptech.glide.d_2.k(190, "") + clazz, e)
}

/**
 * Sizes the buffer from file.length() and loops because read may return fewer bytes than
 * requested; a short read leaves the tail zero-filled.
 */
fun readFileBytes(file: File): ByteArray {
    val stream = try {
        java.io.FileInputStream(file)
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        null
    }
    // File.length() is 0 for a missing file, so the loop is skipped, the close on a null stream
    // throws inside its try and is caught, and an empty array is returned.
    val fileLength = file.length().toInt()
    val bytes = ByteArray(fileLength)
    var offset = 0
    while (offset < fileLength) {
        val readBytes = try {
            stream!!.read(bytes, offset, fileLength - offset)
        } catch (e: IOException) {
            e.printStackTrace()
            break
        }
        if (readBytes < 0) break
        offset += readBytes
    }
    if (offset < fileLength) {
        // The exception is created and caught at once, so it is only printed and the caller still
        // gets the partly filled array.
        try {
            throw IOException("Could not completely read file " + file.name)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    try {
        stream!!.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return bytes
}

/**
 * Rounds half away from zero by shifting 0.5 toward the sign and truncating: 2.5f gives 3, -2.5f
 * gives -3, and -2.4f becomes -2.9, then -2.
 */
fun Float.roundToInt(): Int = (this + if (this < 0) {-0.5f} else {0.5f}).toInt()

/**
 * Returns a progression over the same bounds as this range with the given step, keeping this range's direction.
 * @param step the step expressed as an `Int`; it must be positive.
 */
infix fun IntRange.withStep(step: Int): IntProgression {
    if (!(step > 0)) {
        throw IllegalArgumentException("Step must be positive, was: $step.")
    }
    // The given step takes this range's direction: (1..10) withStep 3 gives 1, 4, 7, 10.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

/**
 * Wraps on overflow like plain Int addition; an empty array sums to 0.
 */
fun IntArray.sum(): Int {
    var sum: Int = 0
    for (element in this) {
        sum += element
    }
    return sum
}

/**
 * Returns a range from this value up to but excluding the specified [to] value.
 *
 * If the [to] value is less than or equal to `this` value, then the returned range is empty.
 */
operator fun Int.rangeUntil(to: Int): IntRange {
    // to - 1 would underflow at Int.MIN_VALUE, so that case returns EMPTY; otherwise 3 rangeUntil
    // 3 gives 3..2, which is empty.
    return if (to <= Int.MIN_VALUE) IntRange.EMPTY else this..(to - 1)
}
