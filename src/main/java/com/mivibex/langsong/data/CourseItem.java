/*
 * Maps one store resource between its FeedItem wire form and typed fields, using the field
 * meanings given above. The Factory picks the subclass from the payload, and toProto writes the
 * same fields back. Purchase checks combine DataStore's paid resources with the device's paid book
 * ids. Identity is the product id: equals, hashCode, existsIn and getPosition compare only that,
 * while ordering uses the sort index.
 */
package com.mivibex.langsong.data;

import com.mivibex.langsong.LocalBookActivity;
import com.mivibex.langsong.PaymentActivity;

import java.util.Date;
import java.util.List;

import media.feed.proto.FeedItem;

/**
 * One resource of the store (base of Book and QuestionSet). In its FeedItem: view_count = product id,
 * title = name, url = edition, image_url = cover, timestamp = update time, duration = minimum
 * app version, like_count = version, rank = sort index, score = price, weight = discount multiplier,
 * file_size = follow-read flag. The product id is also the book number, folder and server id.
 */
public class CourseItem implements Comparable<CourseItem>, PaymentActivity.Goods {
    public static final Factory FACTORY = new Factory();
    /**
     * Stays -1 until setRowId is called; toProto never writes it.
     */
    private long rowId = -1;
    private long productId;
    private String name = "";
    private String edition = "";
    private String coverUrl = "";
    private Date updateTime = new Date(0);
    private int minVersion;
    private int version;
    private int sortIndex;
    private int followRead;
    private float price;
    private float multiplier = 1f;

    public CourseItem(FeedItem proto) {
        // A null proto keeps every default: product id 0, empty strings, epoch time and multiplier
        // 1.
        if (proto == null) {
            return;
        }
        productId = proto.getViewCount();
        name = proto.getTitle();
        edition = proto.getUrl();
        coverUrl = proto.getImageUrl();
        updateTime = new Date(proto.getTimestamp());
        // Duration and like count arrive as longs and are cast to int.
        minVersion = (int) proto.getDuration();
        version = (int) proto.getLikeCount();
        sortIndex = proto.getRank();
        price = proto.getScore();
        // A zero weight means no discount, so 0 becomes 1 while 0.8 stays 0.8.
        multiplier = proto.getWeight() == 0f ? 1f : proto.getWeight();
        followRead = (int) proto.getFileSize();
    }

    public static final class Factory {
        private Factory() {
        }

        /** An audio album is a Book, a paper a QuestionSet, anything else a plain CourseItem. */
        public CourseItem fromProto(FeedItem item) {
            // Reads only the payload case; a FeedItem without a payload becomes a plain
            // CourseItem.
            switch (item.getPayloadCase()) {
                case AUDIO_ALBUM:
                    return new Book(item);
                case PAPER:
                    return new QuestionSet(item);
                default:
                    return new CourseItem(item);
            }
        }
    }

    public FeedItem toProto() {
        // Writes the fields back to the slots the constructor reads, so constructing from the
        // result restores every value except the row id. No payload is set, so Factory.fromProto
        // on it yields a plain CourseItem.
        return FeedItem.newBuilder().setViewCount(productId).setTitle(name).setUrl(edition)
                .setImageUrl(coverUrl).setTimestamp(updateTime.getTime()).setDuration(minVersion)
                .setLikeCount(version).setRank(sortIndex).setScore(price).setWeight(multiplier)
                .setFileSize(followRead).build();
    }

    /** Bought by the current user (paid resources) or on this device (paid book ids). */
    public boolean isPurchased() {
        // Checks the current user's paid resources first, matching by product id through existsIn.
        if (existsIn(DataStore.getPaidResources())) {
            return true;
        }
        // Then scans the device's paid book ids, where an entry that is not a number reads as -1.
        for (int i = 0; i < DataStore.INSTANCE.getPaidBookIds().length(); i++) {
            if (DataStore.INSTANCE.getPaidBookIds().optLong(i, -1) == productId) {
                return true;
            }
        }
        return false;
    }

    public boolean isOwned() {
        // Ownership and full version both reduce to the purchase check.
        return isPurchased();
    }

    public boolean isFullVersion() {
        return isPurchased();
    }

    public boolean existsIn(List<? extends CourseItem> items) {
        for (CourseItem item : items) {
            // Compares product ids only, so an updated copy of the same item counts as present.
            if (item.productId == productId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(CourseItem other) {
        // Orders by sort index only; two different items with the same index compare as 0, so a
        // stable sort keeps their input order.
        return Integer.compare(sortIndex, other.sortIndex);
    }

    @Override
    public boolean equals(Object other) {
        // Equality ignores name, version and price: two items with the same product id are equal,
        // which matches hashCode.
        return other instanceof CourseItem && ((CourseItem) other).productId == productId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(productId);
    }

    @Override
    public String toString() {
        return name;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getId() {
        return productId;
    }

    /**
     * The book number, server id, key and id all return the product id.
     */
    public long getBookNumber() {
        return productId;
    }

    public long getServerId() {
        return productId;
    }

    public long getKey() {
        return productId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** The data version time (data_version of the book list). */
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /** The lowest app version code that reads this item (min_apk_version). */
    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    /** Goods.quantity: PaymentActivity's discount multiplier. */
    public float getQuantity() {
        return multiplier;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    /** The place of this book (the same product id) in the book list. */
    public int getPosition() {
        // Returns -1 when no book in the list has this product id.
        return LocalBookActivity.bookList.indexOf(this);
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getFollowRead() {
        return followRead;
    }

    @Override
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public PaymentActivity.Goods.PayGoodsType getPayType() {
        return PaymentActivity.Goods.PayGoodsType.StudyRes;
    }
}
