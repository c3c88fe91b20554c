// Stand-in for Minecraft's EntityAttributes (intermediary class_5134): the attribute keys the mod reads.
package net.minecraft;

public final class class_5134 {
    public static final String field_47759 = "entity_interaction_range";
    public static final String field_23721 = "attack_damage";
    public static final String field_23724 = "armor";
    public static final String field_23725 = "armor_toughness";
}
