// Stand-in for the app's server: its book catalogue, download info, and the book zips and covers it serves.
package server;

import com.mivibex.langsong.data.Book;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import media.feed.proto.FeedItem;

import org.json.JSONException;
import org.json.JSONObject;

final class Catalogue {
    /** book_id|title|edition|data_type (1 split reader, 0 media)|price|discount|free pages; JSON as get_book_list.php gives it. */
    private static final String[] BOOKS = {
            "10001|Sample Reader One|Grade 1, first term|1|12.00|0.8|2",
            "10002|Sample Reader Two|Grade 1, second term|0|12.00|0.8|2",
            "10009|Listening Stand-in|Server edition|0|6.00|1.0|1",
    };
    final List<JSONObject> books = new ArrayList<>();
    private final Map<Integer, JSONObject> byId = new HashMap<>();
    private final Map<Integer, byte[]> zips = new HashMap<>();
    /** Folders searched for a book's files, <root>/<book_id or storage id>/: system property standin.books (path list). */
    private final String[] roots = System.getProperty("standin.books", "stubs/server/books" + File.pathSeparator + "src/main/assets/books").split(File.pathSeparator);

    Catalogue() {
        try {
            for (String line : BOOKS) {
                String[] f = line.split("\\|");
                JSONObject b = new JSONObject().put("book_id", Integer.parseInt(f[0])).put("title", f[1]).put("edition", f[2])
                        .put("cover", "").put("data_version", 1700000000000L).put("data_type", 2 - Integer.parseInt(f[3]))
                        .put("min_apk_version", 1).put("price", Double.parseDouble(f[4]))
                        .put("discount", Double.parseDouble(f[5])).put("free_pages", Integer.parseInt(f[6]));
                books.add(b.put("data_size", dataSize(b)));
                byId.put(b.getInt("book_id"), b);
                byId.put((int) Book.FACTORY.toStorageId(b.getInt("book_id")), b);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Once the server listens at base: each book's cover URL names its placeholder there (covers/<book_id>.png). */
    void servedAt(String base) {
        try {
            for (JSONObject b : books) b.put("cover", base + "covers/" + id(b) + ".png");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A book's placeholder cover: a PNG of one colour, its hue from the book id; null for an unknown book. */
    byte[] cover(int id) throws IOException {
        if (find(id) == null) return null;
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(id % 12 / 12f, 0.5f, 0.7f);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** By book id or by the storage id the app derives from it. */
    JSONObject find(long id) {
        return byId.get((int) id);
    }

    static int id(JSONObject book) {
        return book.optInt("book_id");
    }

    /** The catalogue entry as the app holds it: its own Book built from the JSON, as a FeedItem. */
    FeedItem item(JSONObject json) {
        try {
            Book book = Book.FACTORY.fromJson(json);
            book.setThreads(json.getInt("free_pages"));
            book.setDataSize(dataSize(json));
            return book.toProto();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    List<FeedItem> items(Iterable<Integer> ids) {
        List<FeedItem> out = new ArrayList<>();
        for (int id : ids) if (find(id) != null) out.add(item(find(id)));
        return out;
    }

    private File[] files(JSONObject book) {
        for (String root : roots) {
            for (long folder : new long[]{id(book), Book.FACTORY.toStorageId(id(book))}) {
                File[] files = new File(root, String.valueOf(folder)).listFiles();
                if (files != null && files.length > 0) {
                    Arrays.sort(files);
                    return files;
                }
            }
        }
        return new File[0];
    }

    private int dataSize(JSONObject book) {
        long size = 0;
        for (File f : files(book)) if (!f.getName().startsWith("book")) size += f.length();
        return (int) size;
    }

    /** Download info: rank = data type, attempts = data size, time_limit = free pages, label/hint/note = zip URLs. */
    byte[] metadata(JSONObject book, String base) {
        String url = base + "books/" + id(book) + ".zip";
        return Wire.write("Metadata", "rank", 2 - book.optInt("data_type"), "attempts", dataSize(book),
                "time_limit", book.optInt("free_pages"), "label", url, "hint", url + "?mirror=1", "note", url + "?mirror=2");
    }

    /** The book's files (book.probuf, libBookFunction.so, <page>.db3) zipped in memory; null when it has none. */
    synchronized byte[] zip(int id) throws IOException {
        JSONObject book = find(id);
        if (book == null || files(book).length == 0) return null;
        byte[] zip = zips.get(id);
        if (zip != null) return zip;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("book.probuf"));
            out.write(item(book).toByteArray());
            for (File f : files(book)) {
                if (f.getName().startsWith("book")) continue;
                out.putNextEntry(new ZipEntry(f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
            }
        }
        zips.put(id, zip = bytes.toByteArray());
        return zip;
    }
}
