// Stand-in for Minecraft's Entity (intermediary class_1297): position, size, motion and rotation set by the host.
// Its type is one of its own unless the host sets another.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    public final UUID uuid = UUID.randomUUID();
    public class_1299<?> type = new class_1299<>();
    public class_1937 world;
    public String name = "";
    public class_243 pos = new class_243(0, 0, 0);
    public class_243 velocity = new class_243(0, 0, 0);
    public double width = 0.6, height = 1.8;
    public float yaw, pitch;

    public class_243 method_73189() {
        return pos;
    }

    public class_1937 method_73183() {
        return world;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_238 method_5829() {
        return new class_238(pos.method_1031(-width / 2, 0, -width / 2), pos.method_1031(width / 2, height, width / 2));
    }

    public class_243 method_18798() {
        return velocity;
    }

    public class_243 method_33571() {
        // Eye height here is always 0.85 of height, while Minecraft gives a standing player its
        // own 1.62.
        return pos.method_1031(0, height * 0.85, 0);
    }

    public float method_17682() {
        return (float) height;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }
}
