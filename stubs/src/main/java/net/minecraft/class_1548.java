// Stand-in for Minecraft's CreeperEntity (intermediary class_1548).
package net.minecraft;

public class class_1548 extends class_1308 {
    public boolean ignited;

    public boolean method_7000() {
        return ignited;
    }
}
