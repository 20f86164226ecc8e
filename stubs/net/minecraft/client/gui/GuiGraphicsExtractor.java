// Stand-in for Minecraft's GuiGraphicsExtractor: HUD drawing, here filled into an image the host can write as a PNG.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private int fills;

    public GuiGraphicsExtractor(int width, int height) { image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }

    public int guiWidth() { return image.getWidth(); }

    public int guiHeight() { return image.getHeight(); }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        fills++;
        for (int x = Math.max(0, x0); x < Math.min(x1, guiWidth()); x++)
            for (int y = Math.max(0, y0); y < Math.min(y1, guiHeight()); y++) image.setRGB(x, y, argb);
    }

    public BufferedImage image() { return image; }

    public int fills() { return fills; }
}
