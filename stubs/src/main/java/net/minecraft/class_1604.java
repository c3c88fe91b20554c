// Stand-in for Minecraft's PillagerEntity (intermediary class_1604).
package net.minecraft;

public class class_1604 extends class_1308 {
}
