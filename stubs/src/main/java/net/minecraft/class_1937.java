// Stand-in for Minecraft's World (intermediary class_1937): the entities and solid block boxes the host places.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_1937 {
    public final List<class_1297> entities = new ArrayList<>();
    public final List<class_238> blocks = new ArrayList<>();

    public <T extends class_1297> T spawn(T entity, double x, double y, double z) {
        entity.world = this;
        entity.pos = new class_243(x, y, z);
        entities.add(entity);
        return entity;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (!type.isInstance(entity))
                continue;
            class_238 b = entity.method_5829();
            boolean meets = b.field_1323 < box.field_1320 && b.field_1320 > box.field_1323
                    && b.field_1322 < box.field_1325 && b.field_1325 > box.field_1322
                    && b.field_1321 < box.field_1324 && b.field_1324 > box.field_1321;
            if (meets && predicate.test(type.cast(entity)))
                found.add(type.cast(entity));
        }
        return found;
    }

    /**
     * Only the host's boxes stop the ray here, and a hit keeps no block or side, unlike
     * Minecraft's block hit result.
     */
    public class_239 method_17742(class_3959 context) {
        double nearest = Double.MAX_VALUE;
        for (class_238 block : blocks) {
            double t = block.entry(context.start, context.end);
            if (t >= 0)
                nearest = Math.min(nearest, t);
        }
        if (nearest == Double.MAX_VALUE)
            return new class_239(class_239.class_240.field_1333, context.end);
        return new class_239(class_239.class_240.field_1332,
                context.start.method_1019(context.end.method_1020(context.start).method_1021(nearest)));
    }
}
