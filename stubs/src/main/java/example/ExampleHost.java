// Stand-in for the host: does the part of Fabric Loader and Minecraft that starts a client mod and drives it,
// on a small fixed scene. Commands typed into chat come on standard input, one a line.
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1041;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1547;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_746;

public final class ExampleHost {
    public static void main(String[] args) throws Exception {
        // The loader: create each client entrypoint that fabric.mod.json names and initialize it.
        try (Reader reader = new InputStreamReader(ExampleHost.class.getResourceAsStream("/fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            // This reads only string entries under entrypoints.client. Fabric Loader also accepts
            // object entries with an adapter, which getAsString rejects here.
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client"))
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
        }

        // The game: a client, and a world with the player at the origin looking along -Z.
        class_310 client = new class_310(new class_1041(854, 480), new class_315(70));
        class_1937 world = new class_1937();
        client.field_1687 = world;
        class_746 player = world.spawn(new class_746(), 0, 0, 0);
        player.name = "Player";
        player.yaw = 180;
        client.field_1724 = player;
        client.field_1773.method_19418().pos = player.method_33571();
        world.blocks.add(new class_238(new class_243(4, 0, -12), new class_243(5, 3, -2)));

        class_1308 zombie = world.spawn(new class_1308(), 1, 0, -3);
        zombie.type = class_1299.field_6051;
        zombie.target = player;

        class_1547 skeleton = world.spawn(new class_1547(), 0, 0, -10);
        skeleton.type = class_1299.field_6137;
        skeleton.target = player;
        skeleton.mainHand = new class_1799(new class_1753());
        skeleton.using = true;
        skeleton.useTicksLeft = 72000 - 20;

        class_1665 arrow = world.spawn(new class_1665(), -21, 1.5, 0);
        arrow.width = arrow.height = 0.5;
        arrow.velocity = new class_243(0.5, 0, 0);
        arrow.owner = skeleton;

        world.spawn(new class_1657(), -2.5, 0, -6).name = "Steve";

        // Chat: each "/..." line runs through the client commands.
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // The callback is fired once here, with null for the registry access, which Fabric
        // supplies as a real CommandRegistryAccess.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        FabricClientCommandSource source = new FabricClientCommandSource() {
            public void sendFeedback(class_2561 message) {
                System.out.println(message.getString());
            }

            public void sendError(class_2561 message) {
                System.out.println("error: " + message.getString());
            }
        };
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (!line.startsWith("/"))
                continue;
            try {
                dispatcher.execute(line.substring(1), source);
            } catch (CommandSyntaxException e) {
                System.out.println("error: " + e.getMessage());
            }
        }

        // 40 ticks (entities move by their velocity), then one HUD frame.
        for (int tick = 0; tick < 40; tick++) {
            // Each entity moves by its velocity only, while Minecraft's own entity ticks also
            // apply gravity and drag.
            for (class_1297 entity : world.entities)
                entity.pos = entity.pos.method_1019(entity.velocity);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
        class_332 context = new class_332();
        // This passes null for the tick counter, which Fabric supplies in the game.
        HudRenderCallback.EVENT.invoker().onHudRender(context, null);
        for (int[] fill : context.fills)
            System.out.printf("rect (%d,%d)-(%d,%d) color %08X%n", fill[0], fill[1], fill[2], fill[3], fill[4]);
        for (String message : player.chat)
            System.out.println("chat: " + message);
    }
}
