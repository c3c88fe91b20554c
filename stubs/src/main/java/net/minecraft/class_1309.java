// Stand-in for Minecraft's LivingEntity (intermediary class_1309): health, hands, item use, attributes, effects.
// The stack in use is always the main-hand stack.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    public float health = 20;
    public class_1799 mainHand = new class_1799(null), offHand = new class_1799(null);
    public boolean using;
    public int useTicksLeft;
    public final Map<String, class_1324> attributes = new HashMap<>();
    public final Map<String, class_1293> effects = new HashMap<>();

    public float method_6032() {
        return health;
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public boolean method_6115() {
        return using;
    }

    /**
     * Minecraft gives an empty stack when no item is in use; this stub returns the main-hand stack
     * regardless.
     */
    public class_1799 method_6030() {
        return mainHand;
    }

    public int method_6014() {
        return useTicksLeft;
    }

    public class_1324 method_5996(String attribute) {
        return attributes.get(attribute);
    }

    public class_1293 method_6112(String effect) {
        return effects.get(effect);
    }
}
