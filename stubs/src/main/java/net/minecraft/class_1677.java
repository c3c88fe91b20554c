// Stand-in for Minecraft's WitherSkullEntity (intermediary class_1677).
package net.minecraft;

public class class_1677 extends class_1676 {
}
