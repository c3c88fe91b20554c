// Stand-in for Minecraft's Identifier (intermediary class_2960), named by the crosshair mixin.
package net.minecraft;

public class class_2960 {
}
