// Stand-in for Minecraft's BowItem (intermediary class_1753): drawn for as long as it is held up.
package net.minecraft;

public class class_1753 extends class_1792 {
    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return 72000;
    }

    public static float method_7722(int useTicks) {
        // Linear here, unlike Minecraft's (f*f + 2f) / 3 curve.
        return Math.min(useTicks / 20.0F, 1.0F);
    }
}
