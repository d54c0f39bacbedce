package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the libraries' content server (/content/{uuid}/...): the book files made for this project, served from
 * the files themselves under stubs/server/content/{uuid}/. A book's folder holds its format folders as the app asks
 * for them: _epub/ (the EPUB's files), _phej/ (a page book: its OPF and, under JALTETIX/, its pages) and phej/_infos/
 * (the page book's info files). "{name}.zip" is that folder zipped: epub.zip the EPUB (from _epub/), phej/_infos.zip.
 * HEAD gives the Content-Length, a GET with "Range: bytes=N-" the rest from N (206), and each file answer carries the
 * MD5-CheckSum of the whole file. A file that a book does not have is "no content" (204); an unknown book is 404.
 */
final class ContentServer {
    private final LocalServer server;
    private final Path root = Path.of("stubs/server/content");

    ContentServer(LocalServer server) {
        this.server = server;
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/content/".length());
        Path book = root.resolve(path.split("/")[0]).normalize();
        Path file = root.resolve(path).normalize();
        if (!book.startsWith(root) || !file.startsWith(book) || !Files.isDirectory(book) || book.equals(root)) {
            LocalServer.notFound(exchange);
            return;
        }
        byte[] bytes = content(file);
        if (bytes == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("MD5-CheckSum", md5(bytes));
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), bytes.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        int length = bytes.length - from;
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, length);
        }
    }

    /** The file's bytes, or for "{name}.zip" the folder {name} (or _{name}) zipped; null when there is neither. */
    private static byte[] content(Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            return Files.readAllBytes(file);
        }
        String name = file.getFileName().toString();
        if (!name.endsWith(".zip")) {
            return null;
        }
        Path folder = file.resolveSibling(name.substring(0, name.length() - 4));
        if (!Files.isDirectory(folder)) {
            folder = file.resolveSibling("_" + folder.getFileName());
        }
        return Files.isDirectory(folder) ? zip(folder) : null;
    }

    /** The folder's files zipped in name order with fixed times, "mimetype" first and stored, so each answer is the same. */
    private static byte[] zip(Path folder) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted((a, b) -> a.endsWith("mimetype") ? -1 : b.endsWith("mimetype") ? 1
                    : a.compareTo(b)).collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                byte[] data = Files.readAllBytes(file);
                ZipEntry entry = new ZipEntry(folder.relativize(file).toString().replace('\\', '/'));
                entry.setTime(0L);
                if (file.endsWith("mimetype")) {
                    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                    crc.update(data);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
