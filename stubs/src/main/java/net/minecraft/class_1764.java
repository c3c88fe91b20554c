// Stand-in for Minecraft's CrossbowItem (intermediary class_1764).
package net.minecraft;

public class class_1764 extends class_1792 {
    public static boolean method_7781(class_1799 stack) {
        return stack.charged;
    }
}
