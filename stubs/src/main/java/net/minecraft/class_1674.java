// Stand-in for Minecraft's small fireball (intermediary class_1674).
package net.minecraft;

public class class_1674 extends class_1676 {
}
