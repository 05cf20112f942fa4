/*
 * Writes a book's metadata as book_info.json in a folder under the app's files dir and reads it
 * back as a Book. It then stores that Book as book.probuf and checks that the generic CourseItem
 * factory rebuilds an equal Book from it. The second test changes DataStore's shared paid
 * resources and paid book ids, and empties both again at the end.
 */
package com.mivibex.langsong.data;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import app.config.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import media.feed.proto.FeedItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookFilesTest {

    @Test
    public void bookReadsBackFromBookInfoJsonAndFromBookProbuf() throws Exception {
        String folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "10042").getPath();
        JSONObject json = new JSONObject().put("book_id", 10042).put("title", "Sample").put("edition", "Grade 3")
                .put("cover", "http://127.0.0.1/c/cover.png").put("data_version", 1700000000000L).put("data_type", 1)
                .put("data_size", 2048).put("min_apk_version", 3).put("price", 12.5).put("discount", 0.8);
        FileUtils.writeFile(json.toString().getBytes(UTF_8), folder + "/book_info.json");

        // Parsing the bytes read back from disk tests the written file itself; book_id 10042 must
        // give book number 100120042.
        Book legacy = Book.FACTORY.fromJson(new JSONObject(new String(FileUtils.readFile(folder + "/book_info.json"), UTF_8)));
        assertEquals(100120042L, legacy.getBookNumber());
        // Threads, sort index and version are absent from the JSON, so they are set here to show
        // that the proto carries them.
        legacy.setThreads(5);
        legacy.setSortIndex(2);
        legacy.setVersion(7);
        FileUtils.writeFile(legacy.toProto().toByteArray(), folder + "/book.probuf");

        CourseItem item = CourseItem.FACTORY.fromProto(FeedItem.parseBytes(FileUtils.readFile(folder + "/book.probuf")));
        Book book = (Book) item;
        assertEquals(legacy, book);
        // 12.5f and 0.8f are floats because the list compares boxed values, so the price and
        // multiplier getters must return float.
        assertEquals(Arrays.asList("Sample", "Grade 3", "http://127.0.0.1/c/cover.png", new Date(1700000000000L), 3, 12.5f, 0.8f, 1, 2048, 5, 2, 7),
                Arrays.asList(book.getTitle(), book.getEdition(), book.getCoverUrl(), book.getUpdateTime(), book.getMinVersion(),
                        book.getPrice(), book.getMultiplier(), book.getDataType(), book.getDataSize(), book.getThreads(),
                        book.getSortIndex(), book.getVersion()));
        assertFalse(CourseItem.FACTORY.fromProto(FeedItem.newBuilder().setViewCount(100120042L).build()) instanceof Book);
    }

    @Test
    public void aBookIsFullVersionOnceBoughtByTheUserOrOnTheDevice() {
        Book book = Book.fromId(10042);
        DataStore.getPaidResources().clear();
        DataStore.INSTANCE.setPaidBookIds(new JSONArray().put(100120001L));
        assertFalse(book.isFullVersion());

        // A proto round trip of this same book in the paid resources is enough for full version,
        // with the id list unchanged.
        DataStore.getPaidResources().add(CourseItem.FACTORY.fromProto(book.toProto()));
        assertTrue(book.isFullVersion());

        DataStore.getPaidResources().clear();
        DataStore.INSTANCE.setPaidBookIds(new JSONArray().put(Book.fromId(10001).getProductId()).put(Book.fromId(10042).getProductId()));
        assertTrue(book.isPurchased());
        DataStore.INSTANCE.setPaidBookIds(new JSONArray());
    }
}
