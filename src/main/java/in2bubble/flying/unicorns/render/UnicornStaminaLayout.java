package in2bubble.flying.unicorns.render;

/** Pure cell geometry used by the stamina HUD. */
public final class UnicornStaminaLayout {
    public static final int COUNT = 10;
    /**
     * A 9×9 glyph, one string per row. pixel() returns transparent for '.', outline colors for
     * '#', and fill colors for the other characters.
     */
    private static final String[] WING = {
            ".......#.", "......#W#", "....##WW#", "..##WWH#.", ".#WWH#WW#",
            "#WWH#WW#.", "#WH#WW#..", ".#WWS#...", "..###...."
    };

    private UnicornStaminaLayout() {}

    /** Twenty integer units, rounded up so any non-empty stamina is visible. */
    public static int filledUnits(float remainingFraction) {
        if (!Float.isFinite(remainingFraction)) return 0;
        // Non-finite input draws nothing. A fraction of 0.01 gives 0.2, which rounds up to 1 unit.
        return (int) Math.ceil(Math.clamp(remainingFraction, 0f, 1f) * 20f);
    }

    /** Heart rows for the given max health: ten hearts per row, between one and three rows. */
    public static int heartRows(float maxHealth) {
        // Health rounds to the nearest whole point and is capped at 30 hearts. A max health of 20
        // gives 10 hearts and 1 row. 41 gives 20 hearts and 2 rows. 0 still reserves 1 row.
        int hearts = Math.clamp((int) (maxHealth + 0.5f) / 2, 0, 30);
        return Math.max(1, (hearts + 9) / 10);
    }

    public static int rowY(int height, float maxHealth, boolean airVisible) {
        // The row sits 39 px up from the bottom plus 10 px per heart row. With height 240, 1 row
        // and no air, this gives 191.
        return height - 39 - heartRows(maxHealth) * 10 - (airVisible ? 10 : 0);
    }

    public static int slotX(int width, int slot) {
        // Slot 0 is rightmost, and each further slot moves 8 px left, so 9 px icons overlap by 1
        // px. With width 320, slot 0 is at 242 and slot 9 at 170.
        return width / 2 + 91 - 9 - slot * 8;
    }

    /** @return ARGB bitmap color; transparent for an outside cell. */
    public static int pixel(int x, int y, int fill, boolean resting) {
        char p = WING[y].charAt(x);
        if (p == '.') return 0;
        if (p == '#') return resting ? 0xFF5B403B : 0xFF29232D;
        // A half-filled wing lights only columns 0–4.
        boolean full = fill == 2 || (fill == 1 && x <= 4);
        if (!full) return p == 'W' ? 0xFF4B414F : 0xFF352E39;
        return switch (p) {
            case 'H' -> resting ? 0xFF9C7F75 : 0xFFBBA0D0;
            case 'W' -> resting ? 0xFFCAB8A6 : 0xFFFFF3E2;
            // Covers 'S'.
            default -> resting ? 0xFF85635D : 0xFF80668F;
        };
    }
}
