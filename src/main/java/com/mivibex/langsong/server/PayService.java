package com.mivibex.langsong.server;

import c.a.l;

import f.b0;
import f.d0;

import h.r;
import h.y.m;

import org.jetbrains.annotations.NotNull;

public interface PayService {


    @m("pay/sign_alipay_res_order.php")
    @NotNull
    l<r<d0>> signAlipayResOrder(@h.y.a_2 @NotNull b0 body);


    @m("pay/pay_success.php")
    @NotNull
    l<r<d0>> paySuccess(@h.y.a_2 @NotNull b0 body);



}
