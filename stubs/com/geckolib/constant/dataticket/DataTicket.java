// Stand-in for GeckoLib's DataTicket: a key for data carried by a render state; keys compare by identity.
package com.geckolib.constant.dataticket;

public final class DataTicket<D> {
    private DataTicket() {}

    public static <D> DataTicket<D> create(String id, Class<? extends D> type) { return new DataTicket<>(); }
}
