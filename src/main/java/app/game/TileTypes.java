package app.game;

/*
 * The tile types of the level files: table[type] = {unused, sprite, kind}. Sprite -1 marks a type
 * that is not used (Level.load empties such cells); kind 2 is a tile that neither blocks nor
 * supports, any other kind is solid.
 */
public final class TileTypes {
    public static final int[][] table = new int[128][];

    private static void set(int type, int sprite, int kind) {
        table[type] = new int[] {0, sprite, kind};
    }

    static {
        for (int t = 0; t < 128; t++) {
            set(t, -1, 2);
        }
        // actors: 1 Enemy, 2 Chaser, 3 Monster, 4 Turret
        set(1, 32, 2);
        set(2, 70, 2);
        set(3, 58, 2);
        set(4, 46, 2);
        // ground blocks
        for (int t = 5; t <= 10; t++) {
            set(t, 135 + t, 0);
        }
        // decorations that take their shade from below
        set(11, 146, 2);
        set(12, 147, 2);
        // ramps (the cell above a ramp lifts what stands in it)
        for (int t = 13; t <= 16; t++) {
            set(t, 137 + t, 0);
        }
        for (int t = 68; t <= 79; t++) {
            set(t, 132 + t, 0);
        }
        set(18, 148, 0); // water
        set(20, 149, 0); // sinking ground
        set(22, 157, 0); // crumbling plate
        set(23, 154, 0); // lava
        set(28, 155, 0);
        set(30, 156, 0);
        for (int t = 25; t <= 27; t++) {
            set(t, 158 + t, 2); // hazards
        }
        for (int t = 34; t <= 36; t++) {
            set(t, 152 + t, 2); // tokens
        }
        for (int t = 37; t <= 39; t++) {
            set(t, 152 + t, 2); // triggers
        }
        for (int t = 40; t <= 42; t++) {
            set(t, 152 + t, 2); // animations
        }
        set(49, 195, 2); // blinker
        set(50, 197, 2); // sentinels
        set(51, 198, 2);
        set(91, 196, 2);
        set(103, 197, 2); // armed sentinels
        set(104, 198, 2);
        set(53, 199, 2); // lever
        set(81, 158, 2); // exit
        for (int t = 85; t <= 88; t++) {
            set(t, t - 9, 2); // collectibles
        }
        set(95, 161, 2); // gates
        set(96, 165, 2);
        set(108, 130, 2); // pushable block
        set(109, 124, 2); // an armed sentinel's origin
    }
}
