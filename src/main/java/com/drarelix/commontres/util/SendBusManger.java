/*
 * An immutable holder for one event: three nullable values set in the constructor and read back
 * through getters, with no check on how they relate to each other.
 */
package com.drarelix.commontres.util;

import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * SendBus 发出的事件：type 是 SendBusConstants 里的键，intent 可带跳转信息，t 是随事件的数据，
 * 接收方按 type 自行转型。
 */
public class SendBusManger {

    @Nullable
    private final String type;
    @Nullable
    private final Intent intent;
    @Nullable
    private final Object t;

    /**
     * Any of the three may be null, so a receiver has to check before using it.
     */
    public SendBusManger(@Nullable String type, @Nullable Intent intent, @Nullable Object t) {
        this.type = type;
        this.intent = intent;
        this.t = t;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public Intent getIntent() {
        return intent;
    }

    @Nullable
    public Object getT() {
        return t;
    }
}
