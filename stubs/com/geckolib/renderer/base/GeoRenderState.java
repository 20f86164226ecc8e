// Stand-in for GeckoLib's GeoRenderState: a render state carrying GeckoLib's keyed data.
package com.geckolib.renderer.base;

import java.util.Map;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;

public interface GeoRenderState {
    Map<DataTicket<?>, Object> getDataMap();

    default <D> void addGeckolibData(DataTicket<D> ticket, D data) { getDataMap().put(ticket, data); }

    default boolean hasGeckolibData(DataTicket<?> ticket) { return getDataMap().containsKey(ticket); }

    @SuppressWarnings("unchecked")
    default <D> D getGeckolibData(DataTicket<D> ticket) { return (D) getDataMap().get(ticket); }

    default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D fallback) {
        D value = getGeckolibData(ticket);
        return value == null ? fallback : value;
    }

    /** The animatable's age in ticks (with the partial tick), as the renderer filled it. */
    default double getAnimatableAge() { return getOrDefaultGeckolibData(DataTickets.TICK, 0.0); }
}
