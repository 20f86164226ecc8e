// Stand-in for GeckoLib's DataTickets: the render data GeckoLib itself fills.
package com.geckolib.constant;

import com.geckolib.constant.dataticket.DataTicket;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Holds only five tickets; GeckoLib's DataTickets defines many more.
 */
public final class DataTickets {
    public static final DataTicket<Double> TICK = DataTicket.create("tick", Double.class);
    public static final DataTicket<Integer> PACKED_LIGHT = DataTicket.create("packed_light", Integer.class);
    public static final DataTicket<Integer> PACKED_OVERLAY = DataTicket.create("packed_overlay", Integer.class);
    public static final DataTicket<Integer> RENDER_COLOR = DataTicket.create("render_color", Integer.class);
    public static final DataTicket<ItemDisplayContext> ITEM_RENDER_PERSPECTIVE =
            DataTicket.create("item_render_perspective", ItemDisplayContext.class);

    private DataTickets() {}
}
