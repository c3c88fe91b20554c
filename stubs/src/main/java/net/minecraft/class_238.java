// Stand-in for Minecraft's Box (intermediary class_238): an axis-aligned box.
package net.minecraft;

public class class_238 {
    public final double field_1323, field_1322, field_1321, field_1320, field_1325, field_1324;

    public class_238(class_243 a, class_243 b) {
        field_1323 = Math.min(a.field_1352, b.field_1352);
        field_1322 = Math.min(a.field_1351, b.field_1351);
        field_1321 = Math.min(a.field_1350, b.field_1350);
        field_1320 = Math.max(a.field_1352, b.field_1352);
        field_1325 = Math.max(a.field_1351, b.field_1351);
        field_1324 = Math.max(a.field_1350, b.field_1350);
    }

    public class_238 method_1014(double d) {
        return new class_238(new class_243(field_1323 - d, field_1322 - d, field_1321 - d),
                new class_243(field_1320 + d, field_1325 + d, field_1324 + d));
    }

    public class_238 method_997(class_243 v) {
        return new class_238(new class_243(field_1323, field_1322, field_1321).method_1019(v),
                new class_243(field_1320, field_1325, field_1324).method_1019(v));
    }

    public boolean method_1006(class_243 p) {
        return p.field_1352 >= field_1323 && p.field_1352 < field_1320
                && p.field_1351 >= field_1322 && p.field_1351 < field_1325
                && p.field_1350 >= field_1321 && p.field_1350 < field_1324;
    }

    /**
     * Tests the segment from a to b, bounds counting as inside; Minecraft's Box.intersects(Vec3d,
     * Vec3d) tests the box the two points span, with strict bounds, so a diagonal segment passing
     * beside a corner differs.
     */
    public boolean method_993(class_243 a, class_243 b) {
        return entry(a, b) >= 0;
    }

    // Where the segment from a to b first enters this box, as a fraction of its length; -1 when it misses.
    double entry(class_243 a, class_243 b) {
        double[] start = { a.field_1352, a.field_1351, a.field_1350 };
        double[] delta = { b.field_1352 - a.field_1352, b.field_1351 - a.field_1351, b.field_1350 - a.field_1350 };
        double[] min = { field_1323, field_1322, field_1321 };
        double[] max = { field_1320, field_1325, field_1324 };
        double near = 0, far = 1;
        for (int i = 0; i < 3; i++) {
            if (delta[i] == 0) {
                if (start[i] < min[i] || start[i] > max[i])
                    return -1;
                continue;
            }
            double t1 = (min[i] - start[i]) / delta[i];
            double t2 = (max[i] - start[i]) / delta[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far)
                return -1;
        }
        return near;
    }
}
