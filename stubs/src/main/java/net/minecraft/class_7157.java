// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): handed through.
package net.minecraft;

public interface class_7157 {
}
