// Stand-in for Minecraft's StatusEffects (intermediary class_1294): the effect key the mod reads.
package net.minecraft;

public final class class_1294 {
    public static final String field_5907 = "resistance";
}
