/*
 * Holds client-side state shared by first-person horn rendering: a lift envelope per hand and
 * prebuilt arm models. tick clears the envelopes when the player changes and drops any hand no
 * longer holding a whistle. isSupportingHand reports whether an empty hand is backing a whistle in
 * the other hand.
 */
package in2bubble.flying.unicorns.render;

import in2bubble.flying.unicorns.item.HornPose;
import in2bubble.flying.unicorns.item.UnicornWhistleItem;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;

public final class HornHands {
    /**
     * Entries are created by HornHands26_3 while it draws a whistle and persist between frames
     * until tick removes them.
     */
    static final EnumMap<InteractionHand, HornPose.Envelope> ENVELOPES = new EnumMap<>(InteractionHand.class);
    static final ModelPart[][][] ARMS = new ModelPart[2][2][2];
    private static AbstractClientPlayer lastPlayer;

    static {
        for (int slim = 0; slim < 2; slim++) {
            for (int left = 0; left < 2; left++) {
                for (int sleeve = 0; sleeve < 2; sleeve++) {
                    // UV origins on a 64x64 skin: right arm (40,16), right sleeve (40,32), left
                    // arm (32,48), left sleeve (48,48); slim arms are 3 wide instead of 4, and
                    // sleeves are inflated by 0.25.
                    int u = left == 0 ? 40 : sleeve == 0 ? 32 : 48;
                    int v = left == 0 ? (sleeve == 0 ? 16 : 32) : 48;
                    float width = slim == 1 ? 3.0F : 4.0F;
                    float inflate = sleeve == 1 ? 0.25F : 0.0F;
                    ModelPart.Cube cube = new ModelPart.Cube(u, v, -width / 2.0F, 0.0F, -2.0F, width, 12.0F, 4.0F,
                            inflate, inflate, inflate, false, 64.0F, 64.0F, Set.of(Direction.values()));
                    ARMS[slim][left][sleeve] = new ModelPart(List.of(cube), Map.of());
                }
            }
        }
    }

    private HornHands() {}

    public static void tick(AbstractClientPlayer player) {
        if (player == null || player != lastPlayer) {
            ENVELOPES.clear();
            lastPlayer = player;
        }
        if (player != null) {
            ENVELOPES.keySet().removeIf(hand -> !(player.getItemInHand(hand).getItem() instanceof UnicornWhistleItem));
        }
    }

    public static boolean isSupportingHand(AbstractClientPlayer player, InteractionHand hand) {
        InteractionHand opposite = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        if (!(player.getItemInHand(opposite).getItem() instanceof UnicornWhistleItem)) {
            return false;
        }
        // True while the opposite hand is using the whistle, or while that hand's envelope for
        // this same player is still above 0.001, so support continues as the lift eases out.
        return player.isUsingItem() && player.getUsedItemHand() == opposite
                || lastPlayer == player && ENVELOPES.containsKey(opposite) && ENVELOPES.get(opposite).value() > 0.001;
    }
}
