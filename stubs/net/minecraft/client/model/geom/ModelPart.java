// Stand-in for Minecraft's ModelPart: boxes of a model, described rather than drawn.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Direction;

public record ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
    /**
     * Only this part's own cubes are described, children left out; Minecraft's ModelPart draws
     * them instead.
     */
    @Override public String toString() { return cubes.stream().map(Cube::toString).collect(Collectors.joining(" + ")); }

    public record Cube(int texU, int texV, float originX, float originY, float originZ, float width, float height, float depth,
            float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight, Set<Direction> visibleFaces) {
        @Override public String toString() {
            return number(width) + "x" + number(height) + "x" + number(depth) + (growX != 0 ? "+" + number(growX) : "")
                    + " uv " + texU + "," + texV;
        }

        private static String number(float value) { return value == (int) value ? Integer.toString((int) value) : Float.toString(value); }
    }
}
