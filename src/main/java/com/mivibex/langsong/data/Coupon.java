/*
 * Holds a coupon's id, discount factor and expiry in milliseconds, parsed leniently from JSON with
 * defaults. Coupons are ordered by discount and then by expiry, and identified by coupon id.
 */
package com.mivibex.langsong.data;

import app.core.JsonUtils;

import org.json.JSONObject;

public class Coupon implements Comparable<Coupon> {
    public long couponId;   //coupon_id
    public float discount;
    public long expiryTime;  //过期时间, 毫秒

    public Coupon() {
    }

    public Coupon(JSONObject object) {
        this.couponId = JsonUtils.optLong(object, "coupon_id", -1);
        this.discount = (float) JsonUtils.optDouble(object, "discount", 1.0);
        // expiry_date arrives in seconds and is scaled to milliseconds, so a missing value yields
        // -1000.
        this.expiryTime = JsonUtils.optLong(object, "expiry_date", -1) * 1000L;
        Coupon.UsageState.fromState(JsonUtils.optInt(object, "state", 1));
    }

    @Override
    public int compareTo(Coupon other) {
        // Smaller discount first, so 0.8 sorts before 0.9; on a tie the earlier expiry comes
        // first.
        return this.discount < other.discount ? -1 : (this.discount > other.discount ? 1 : (this.expiryTime < other.expiryTime ? -1 : (this.expiryTime > other.expiryTime ? 1 : 0)));
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Coupon) {
            Coupon other = (Coupon)object;
            return this.couponId == other.couponId;
        }

        return super.equals(object);
    }

    @Override
    public int hashCode() {
        return (int)this.couponId;
    }

    static enum UsageState {
        NOT_USE,
        USED;

        public static Coupon.UsageState fromState(int state) {
            // Any nonzero state, including the default 1, means USED.
            return state != 0 ? USED : NOT_USE;
        }
    }
}
