// Stand-in for Minecraft's WindChargeEntity (intermediary class_8956).
package net.minecraft;

public class class_8956 extends class_1676 {
}
