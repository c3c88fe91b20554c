// Stand-in for Minecraft's EnderPearlEntity (intermediary class_1684).
package net.minecraft;

public class class_1684 extends class_1676 {
}
