// Stand-in for Minecraft's MobEntity (intermediary class_1308): a mob with an attack target.
package net.minecraft;

public class class_1308 extends class_1309 {
    public class_1309 target;

    public class_1309 method_5968() {
        return target;
    }
}
