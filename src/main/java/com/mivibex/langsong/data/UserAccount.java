/*
 * Holds an account's id, nickname and remark, built from an AccountProto with 0 and empty-string
 * defaults for a null proto or null fields; toProto rebuilds the proto for User.toProto.
 */
package com.mivibex.langsong.data;

import kotlin.jvm.internal.Intrinsics;

import media.feed.proto.AccountProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserAccount {
    private long id;
    @NotNull
    private String nickname;
    @NotNull
    private String remark;

    public UserAccount(@Nullable AccountProto proto) {
        this.id = proto != null ? proto.getId() : 0;
        this.nickname = proto != null && proto.getNickname() != null ? proto.getNickname() : "";
        this.remark = proto != null && proto.getRemark() != null ? proto.getRemark() : "";
    }

    @Nullable
    public final AccountProto toProto() {
        AccountProto.Builder builder = AccountProto.newBuilder();
        Intrinsics.checkExpressionValueIsNotNull(builder, "builder");
        builder.setId(this.id);
        builder.setNickname(this.nickname);
        builder.setRemark(this.remark);
        return builder.build();
    }

    @Override
    @NotNull
    public String toString() {
        // Shows only the nickname, so an account without one prints as an empty string.
        return this.nickname;
    }
}
