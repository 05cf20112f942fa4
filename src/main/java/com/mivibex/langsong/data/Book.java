/*
 * Models a downloadable book as a CourseItem, carrying data type, data size, thread count,
 * download state, local path and ids, plus links to a parent book and an unzip task. Instances
 * come from a FeedItem proto, from a legacy id through fromId, or from server JSON through
 * BookFactory.fromJson. toProto writes dataType, dataSize and threads back as Metadata rank,
 * attempts and timeLimit on top of the CourseItem proto. Both fromId and fromJson derive the
 * product id from the book id with BookFactory.toStorageId.
 */
package com.mivibex.langsong.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import media.feed.proto.FeedItem;
import media.feed.proto.Metadata;

import java.io.File;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class Book extends CourseItem {

    /**
     * Shared factory instance; fromId reaches toStorageId through it.
     */
    public static final Book.BookFactory FACTORY = new Book.BookFactory(null);
    @Nullable
    private Book parent;
    @Nullable
    private CallTask unzipTask;
    private int dataType;
    private int dataSize;
    @NotNull
    private Book.DownloadState state;
    private int threads;
    private int bookId;
    private int downloadId;
    @NotNull
    private String path;

    public Book() {
        this(null, 1, null);
    }

    /**
     * Each metadata field is read from the proto's audio album, falling back to 0, 0 and 3 threads
     * when the proto or album is null; state always starts at INIT and path at the empty string.
     */
    public Book(@Nullable FeedItem proto) {
        super(proto);
        Metadata album = proto != null ? proto.getAudioAlbum() : null;
        this.dataType = album != null ? album.getRank() : 0;
        album = proto != null ? proto.getAudioAlbum() : null;
        this.dataSize = album != null ? album.getAttempts() : 0;
        this.state = Book.DownloadState.INIT;
        album = proto != null ? proto.getAudioAlbum() : null;
        this.threads = album != null ? album.getTimeLimit() : 3;
        this.path = "";
    }

    // Kotlin default-argument constructor
    public Book(FeedItem proto, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask selects the default, so mask 1 passes null whatever proto is.
        this((mask & 1) != 0 ? null : proto);
    }

    /** A book known only by its legacy id: its storage id is derived from it. */
    @NotNull
    public static Book fromId(int bookId) {
        Book book = new Book();
        book.setBookId(bookId);
        book.setProductId(FACTORY.toStorageId(bookId));
        return book;
    }

    @Nullable
    public final Book getParent() {
        return this.parent;
    }

    @Nullable
    public final CallTask getUnzipTask() {
        return this.unzipTask;
    }

    public final boolean isLibraryInstalled() {
        StringBuilder builder = new StringBuilder();
        // The file name is appended to path with no separator inserted, so path must already end
        // with one; with the default empty path the check is made against the bare relative name.
        return (new File(builder.append(this.path).append("libBookFunction.so").toString())).exists();
    }

    public static final class BookFactory {
        private BookFactory() {
        }

        public BookFactory(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Ids above 100000 are reduced by 100000 and all others by 10000 before the base is added:
         * 100007 gives 100120007, and 12345 gives 100122345.
         */
        public final long toStorageId(int bookId) {
            return 100120000L + (long)(bookId > 100000 ? bookId - 100000 : bookId - 10000);
        }

        @NotNull
        public final Book fromJson(@NotNull JSONObject bookJson) throws JSONException {
            Intrinsics.checkParameterIsNotNull(bookJson, "bookJson");
            Book book = new Book(null, 1, null);
            book.setRowId(-1L);
            book.setBookId(bookJson.getInt("book_id"));
            book.setProductId(this.toStorageId(book.getBookId()));
            String value = bookJson.getString("title");
            Intrinsics.checkExpressionValueIsNotNull(value, "bookJson.getString(\"title\")");
            book.setName(value);
            value = bookJson.getString("edition");
            Intrinsics.checkExpressionValueIsNotNull(value, "bookJson.getString(\"edition\")");
            book.setEdition(value);
            value = bookJson.getString("cover");
            Intrinsics.checkExpressionValueIsNotNull(value, "bookJson.getString(\"cover\")");
            book.setCoverUrl(value);
            book.setUpdateTime(new Date(bookJson.getLong("data_version")));
            // Stored as 2 minus data_type: data_type 1 gives 1 and data_type 2 gives 0.
            book.setDataType(2 - bookJson.getInt("data_type"));
            book.setDataSize(bookJson.getInt("data_size"));
            book.setState(Book.DownloadState.FINISH);
            // price and discount are narrowed from double to float.
            book.setMinVersion(bookJson.getInt("min_apk_version"));
            book.setPrice((float)bookJson.getDouble("price"));
            book.setMultiplier((float)bookJson.getDouble("discount"));
            return book;
        }
    }

    /**
     * Download lifecycle; books built from a proto start at INIT and books parsed from JSON are
     * set to FINISH.
     */
    public static enum DownloadState {
        ERROR,
        CLICK_TO_DOWNLOAD,
        INIT,
        DOWNLOADING,
        FINISH;

    }

    public final void setState(@NotNull Book.DownloadState state) {
        Intrinsics.checkParameterIsNotNull(state, "<set-?>");
        this.state = state;
    }

    public final void setParent(@Nullable Book book) {
        this.parent = book;
    }

    public final void setUnzipTask(@Nullable CallTask task) {
        this.unzipTask = task;
    }

    public final void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public final void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public final void setPath(@NotNull String path) {
        Intrinsics.checkParameterIsNotNull(path, "<set-?>");
        this.path = path;
    }

    public final void setThreads(int threads) {
        this.threads = threads;
    }

    public final void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public final void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @Override
    @NotNull
    public FeedItem toProto() {
        // Builds on the CourseItem proto and attaches a fresh Metadata payload holding only
        // dataType, dataSize and threads, the same three fields the proto constructor reads as
        // rank, attempts and timeLimit.
        FeedItem.Builder ret = FeedItem.builderFrom(super.toProto());
        Metadata.Builder meta = Metadata.newBuilder();
        Intrinsics.checkExpressionValueIsNotNull(meta, "builder");
        meta.setRank(this.dataType);
        meta.setAttempts(this.dataSize);
        meta.setTimeLimit(this.threads);
        Intrinsics.checkExpressionValueIsNotNull(ret, "ret");
        ret.setPayload(meta.build());
        FeedItem built = ret.build();
        Intrinsics.checkExpressionValueIsNotNull(built, "ret.build()");
        return built;
    }

    @NotNull
    public final String getPath() {
        return this.path;
    }

    public final int getDownloadId() {
        return this.downloadId;
    }

    public final int getDataSize() {
        return this.dataSize;
    }

    @NotNull
    public final Book.DownloadState getState() {
        return this.state;
    }

    public final int getThreads() {
        return this.threads;
    }

    public final int getBookId() {
        return this.bookId;
    }

    public final int getDataType() {
        return this.dataType;
    }
}
