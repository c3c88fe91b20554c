// Stand-in for Minecraft's PersistentProjectileEntity (arrows) (intermediary class_1665).
package net.minecraft;

public class class_1665 extends class_1676 {
}
