/*
 * Gives an entity render state a map of GeckoLib data keyed by ticket. It also supplies default
 * light, overlay and color values when the interface lookup yields nothing for those tickets.
 */
package in2bubble.flying.unicorns.render;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.Map;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Entity render state with GeckoLib's keyed side-channel implemented. */
public final class UnicornRenderState extends LivingEntityRenderState implements GeoRenderState {
    /**
     * A reference map matches tickets by identity, so lookups must use the same ticket instance
     * that stored the value.
     */
    private final Map<DataTicket<?>, Object> data = new Reference2ObjectOpenHashMap<>();

    @Override public Map<DataTicket<?>, Object> getDataMap() { return this.data; }

    @Override
    public <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        this.data.put(ticket, data);
    }

    @Override
    public boolean hasGeckolibData(DataTicket<?> ticket) {
        return this.data.containsKey(ticket);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <D> D getGeckolibData(DataTicket<D> ticket) {
        // A non-null value from the interface lookup wins. Otherwise three tickets get fallbacks:
        // the state's own light coordinates, no overlay, and opaque white. Any other ticket yields
        // null.
        D stored = GeoRenderState.super.getGeckolibData(ticket);
        if (stored != null) return stored;
        if (DataTickets.PACKED_LIGHT.equals(ticket)) return (D) Integer.valueOf(this.lightCoords);
        if (DataTickets.PACKED_OVERLAY.equals(ticket)) return (D) Integer.valueOf(OverlayTexture.NO_OVERLAY);
        if (DataTickets.RENDER_COLOR.equals(ticket)) return (D) Integer.valueOf(0xFFFFFFFF);
        return null;
    }

    @Override
    public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D fallback) {
        // A null from the lookup, including for an unknown ticket, becomes fallback.
        D value = getGeckolibData(ticket);
        return value == null ? fallback : value;
    }
}
