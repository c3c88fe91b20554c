// Stand-in for Minecraft's fireball (intermediary class_1687).
package net.minecraft;

public class class_1687 extends class_1676 {
}
