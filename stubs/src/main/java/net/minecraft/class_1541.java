// Stand-in for Minecraft's TntEntity (primed TNT) (intermediary class_1541).
package net.minecraft;

public class class_1541 extends class_1297 {
}
