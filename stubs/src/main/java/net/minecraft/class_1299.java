// Stand-in for Minecraft's EntityType (intermediary class_1299): the hostile types the mod names, each distinct.
package net.minecraft;

/**
 * These types are bare markers told apart only by identity, whereas Minecraft's also carry
 * registry ids and sizes.
 */
public class class_1299<T> {
    public static final class_1299<?> field_6051 = new class_1299<>(), field_6071 = new class_1299<>(),
            field_6123 = new class_1299<>(), field_6137 = new class_1299<>(), field_6098 = new class_1299<>(),
            field_49148 = new class_1299<>(), field_6105 = new class_1299<>(), field_22281 = new class_1299<>(),
            field_25751 = new class_1299<>(), field_6076 = new class_1299<>(), field_38095 = new class_1299<>(),
            field_6134 = new class_1299<>(), field_6117 = new class_1299<>(), field_6090 = new class_1299<>(),
            field_6059 = new class_1299<>(), field_47244 = new class_1299<>(), field_6119 = new class_1299<>(),
            field_6130 = new class_1299<>(), field_6078 = new class_1299<>(), field_6046 = new class_1299<>(),
            field_6086 = new class_1299<>(), field_6118 = new class_1299<>(), field_6116 = new class_1299<>(),
            field_6128 = new class_1299<>(), field_6107 = new class_1299<>(), field_6145 = new class_1299<>(),
            field_6102 = new class_1299<>(), field_23696 = new class_1299<>(), field_6069 = new class_1299<>(),
            field_6099 = new class_1299<>(), field_6065 = new class_1299<>(), field_6054 = new class_1299<>(),
            field_6050 = new class_1299<>(), field_6091 = new class_1299<>(), field_6055 = new class_1299<>(),
            field_20346 = new class_1299<>(), field_6147 = new class_1299<>(), field_6074 = new class_1299<>(),
            field_6079 = new class_1299<>(), field_6084 = new class_1299<>();
}
