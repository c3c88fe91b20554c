// Stand-in for Minecraft's AbstractSkeletonEntity (intermediary class_1547).
package net.minecraft;

public class class_1547 extends class_1308 {
}
