// Stand-in for Minecraft's TntMinecartEntity (intermediary class_1701).
package net.minecraft;

public class class_1701 extends class_1297 {
}
