/*
 * Adds a client-side combat HUD: on every second client tick it scans living entities, projectiles
 * and some other entity kinds around the player, gives each living entity a marker state, and
 * picks one crosshair state plus a lethal-pulse flag. onClientTick writes entityStates,
 * crosshairState and lethalPulse, while onHudRender and the static getCrosshairColor only read
 * them, so the HUD always shows the latest completed scan. simulateForwardHit steps projectile
 * paths forward, predictMaceLanding steps the player's fall, and applyDefense reduces damage
 * estimates. Chat commands from registerCommands edit the PvpHelperConfig object, save it at once,
 * and copy display toggles into static flags.
 */
package com.example.pvphelper;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1541;
import net.minecraft.class_1547;
import net.minecraft.class_1548;
import net.minecraft.class_1604;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1674;
import net.minecraft.class_1676;
import net.minecraft.class_1677;
import net.minecraft.class_1684;
import net.minecraft.class_1687;
import net.minecraft.class_1701;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_4184;
import net.minecraft.class_4836;
import net.minecraft.class_5134;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_8956;
import net.minecraft.class_9362;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * Used as the client initializer; the tick, HUD and command callbacks only exist after
 * onInitializeClient has registered them.
 */
@Environment(EnvType.CLIENT)
public class PvpHelperClient implements ClientModInitializer {
    /**
     * Set in onInitializeClient and read without locking by getCrosshairColor, which falls back to
     * white while it is still null.
     */
    private static volatile PvpHelperClient instance;

    /**
     * Static copies of the config display toggles, so the static getCrosshairColor can read them;
     * every setter writes both the static flag and the config field to keep them equal.
     */
    private static boolean showEntityMarkers = false;
    private static boolean crosshairEnabled = true;
    private static boolean highContrastColors = false;
    /**
     * Loaded at construction, before the field initializers below that read it; lastMaceHoldTick
     * depends on it, so this field must stay declared above that one.
     */
    private final PvpHelperConfig config = PvpHelperConfig.load();

    /**
     * Entity types that isSupportedEntity always accepts and canThreatenMelee always treats as
     * able to attack in melee.
     */
    private static final Set<class_1299<?>> ALWAYS_HOSTILE_TYPES = Set.of(
            class_1299.field_6051, class_1299.field_6071, class_1299.field_6123, class_1299.field_6137,
            class_1299.field_6098, class_1299.field_49148, class_1299.field_6105, class_1299.field_22281,
            class_1299.field_25751, class_1299.field_6076, class_1299.field_38095, class_1299.field_6134,
            class_1299.field_6117, class_1299.field_6090, class_1299.field_6059, class_1299.field_47244,
            class_1299.field_6119, class_1299.field_6130, class_1299.field_6078, class_1299.field_6046,
            class_1299.field_6086, class_1299.field_6118, class_1299.field_6116, class_1299.field_6128,
            class_1299.field_6107, class_1299.field_6145, class_1299.field_6102, class_1299.field_23696,
            class_1299.field_6069, class_1299.field_6099, class_1299.field_6065, class_1299.field_6054);

    /**
     * Entity types that are scanned but count as melee-capable only while they are a class_1308
     * whose method_5968 is non-null.
     */
    private static final Set<class_1299<?>> CONDITIONALLY_HOSTILE_TYPES = Set.of(
            class_1299.field_6050,
            class_1299.field_6091,
            class_1299.field_6055,
            class_1299.field_20346,
            class_1299.field_6147,
            class_1299.field_6074,
            class_1299.field_6079,
            class_1299.field_6084);

    /**
     * Per-entity marker states stored in entityStates; NORMAL entries are never drawn, and MARKED
     * is only given to tracked players that are not already YELLOW or RED.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_GREEN = 1;
    private static final int STATE_YELLOW = 2;
    private static final int STATE_RED = 3;
    private static final int STATE_MARKED = 4;

    /**
     * Crosshair states, chosen once per scan in the priority order ORANGE, RED, YELLOW, GREEN,
     * WHITE.
     */
    private static final int CROSSHAIR_WHITE = 0;
    private static final int CROSSHAIR_GREEN = 1;
    private static final int CROSSHAIR_YELLOW = 2;
    private static final int CROSSHAIR_RED = 3;
    private static final int CROSSHAIR_ORANGE = 4;
    /**
     * Replaced as a whole from newStates on each processed tick and keyed by entity UUID, so an
     * entity that leaves the scan radius loses its marker.
     */
    private final Map<UUID, Integer> entityStates = new HashMap<>();
    /**
     * Written by onClientTick and read by getCrosshairColorInternal; volatile so a reader on
     * another thread sees the latest scan value.
     */
    private volatile int crosshairState = CROSSHAIR_WHITE;
    /**
     * True when some danger was found and the largest estimated hit is at least
     * self.method_6032(); it drives the alpha pulse on the crosshair and on RED markers.
     */
    private volatile boolean lethalPulse = false;
    /**
     * Last sampled position per arrow UUID, used to derive a velocity from two consecutive scans;
     * pruned each scan to the arrows still present.
     */
    private final Map<UUID, class_243> lastArrowPositions = new HashMap<>();
    /**
     * Same scheme for pearls and for the class_1676 hazards; pearl entries are only updated after
     * the debug pass has read them.
     */
    private final Map<UUID, class_243> lastPearlPositions = new HashMap<>();
    private final Map<UUID, class_243> lastHazardPositions = new HashMap<>();
    /**
     * Rebuilt on every processed tick by recordDebugPath and drawn only when the matching debug
     * flag is on; both lists are cleared even when the flags are off.
     */
    private final List<class_243> debugBlockMarkers = new ArrayList<>();
    private final List<class_243> debugTrajectoryDots = new ArrayList<>();
    /**
     * Tick counts at which the last throttled debug chat message went out; both start at zero, so
     * the first message appears once currentTick reaches 20.
     */
    private long lastPerfTimingTick = 0;
    private long lastChatStateTick = 0;

    /**
     * Counts every client tick that has a world and a player, including the odd ticks that are
     * skipped.
     */
    private long currentTick = 0;
    /**
     * Starts one window in the past so the mace check is off at start: with a window of 10, at
     * currentTick 2 the gap is 2 - (-10) = 12, which is above 10.
     */
    private long lastMaceHoldTick = -config.maceHoldWindowTicks;

    @Override
    public void onInitializeClient() {
        // Published before the callbacks are registered so that getCrosshairColor can find this
        // object as soon as rendering starts.
        instance = this;
        showEntityMarkers = config.markersEnabled;
        crosshairEnabled = config.crosshairEnabled;
        highContrastColors = config.highContrastColors;
        config.save();
        // Scanning runs at the end of each client tick and drawing runs in the HUD callback, so
        // every frame draws the state of the most recent completed scan.
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
        HudRenderCallback.EVENT.register(this::onHudRender);
        ClientCommandRegistrationCallback.EVENT.register(this::registerCommands);
    }

    /**
     * Builds /pvphelper with the subcommands markers, crosshair, colors, friends, track and debug;
     * every executor returns 1 on success and 0 when a state word is rejected.
     */
    private void registerCommands(CommandDispatcher<FabricClientCommandSource> dispatcher,
            class_7157 registryAccess) {
        RequiredArgumentBuilder<FabricClientCommandSource, String> trackPlayer = ClientCommandManager
                .argument("player", StringArgumentType.word());
        // The state argument only suggests on and off but accepts any single word, so setTrack and
        // setDebugOption must check it themselves.
        RequiredArgumentBuilder<FabricClientCommandSource, String> trackState = ClientCommandManager
                .argument("state", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    builder.suggest("on");
                    builder.suggest("off");
                    return builder.buildFuture();
                })
                .executes(ctx -> setTrack(ctx.getSource(), StringArgumentType.getString(ctx, "player"),
                        StringArgumentType.getString(ctx, "state")));
        // Chaining state under player gives the form track <player> <state>; executes sits only on
        // the state node, so track <player> on its own does not run.
        trackPlayer.then(trackState);

        // The literal list sits beside the player argument and gives track list as a separate
        // branch that prints the tracked names.
        LiteralArgumentBuilder<FabricClientCommandSource> track = ClientCommandManager.literal("track")
                .then(ClientCommandManager.literal("list")
                        .executes(ctx -> listTracked(ctx.getSource())));
        track.then(trackPlayer);

        RequiredArgumentBuilder<FabricClientCommandSource, String> debugState = ClientCommandManager
                .argument("state", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    builder.suggest("on");
                    builder.suggest("off");
                    return builder.buildFuture();
                })
                .executes(ctx -> setDebugOption(ctx.getSource(), StringArgumentType.getString(ctx, "option"),
                        StringArgumentType.getString(ctx, "state")));
        // Suggestions come from DEBUG_OPTIONS, but any word is accepted and passed on to
        // setDebugOption.
        RequiredArgumentBuilder<FabricClientCommandSource, String> debugOption = ClientCommandManager
                .argument("option", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    for (String option : DEBUG_OPTIONS)
                        builder.suggest(option);
                    return builder.buildFuture();
                });
        // Gives debug <option> <state>, built the same way as the track branch.
        debugOption.then(debugState);

        LiteralArgumentBuilder<FabricClientCommandSource> debug = ClientCommandManager.literal("debug")
                .then(ClientCommandManager.literal("list")
                        .executes(ctx -> listDebugFlags(ctx.getSource())));
        debug.then(debugOption);

        // Markers, crosshair and colors use fixed literals that pass true or false directly, so
        // only the track and debug branches have to parse an on or off word.
        dispatcher.register(
                ClientCommandManager.literal("pvphelper")
                        .then(ClientCommandManager.literal("markers")
                                .then(ClientCommandManager.literal("on")
                                        .executes(ctx -> setMarkers(ctx.getSource(), true)))
                                .then(ClientCommandManager.literal("off")
                                        .executes(ctx -> setMarkers(ctx.getSource(), false))))
                        .then(ClientCommandManager.literal("crosshair")
                                .then(ClientCommandManager.literal("on")
                                        .executes(ctx -> setCrosshair(ctx.getSource(), true)))
                                .then(ClientCommandManager.literal("off")
                                        .executes(ctx -> setCrosshair(ctx.getSource(), false))))
                        .then(ClientCommandManager.literal("colors")
                                .then(ClientCommandManager.literal("default")
                                        .executes(ctx -> setColorMode(ctx.getSource(), false)))
                                .then(ClientCommandManager.literal("highcontrast")
                                        .executes(ctx -> setColorMode(ctx.getSource(), true))))
                        .then(ClientCommandManager.literal("friends")
                                .then(ClientCommandManager.literal("add")
                                        .then(ClientCommandManager.argument("name", StringArgumentType.word())
                                                .executes(ctx -> addFriend(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name")))))
                                .then(ClientCommandManager.literal("remove")
                                        .then(ClientCommandManager.argument("name", StringArgumentType.word())
                                                .executes(ctx -> removeFriend(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name")))))
                                .then(ClientCommandManager.literal("list")
                                        .executes(ctx -> listFriends(ctx.getSource()))))
                        .then(track)
                        .then(debug));
    }

    /**
     * Names that isDebugEnabled is called with; also offered by the debug suggestions and printed
     * by debug list when nothing is enabled.
     */
    private static final List<String> DEBUG_OPTIONS = List.of(
            "block_marker", "hitbox_overlay", "trajectory_dots", "chat_state", "perf_timing");

    /**
     * Parses the state case-insensitively, stores the lower-cased option name in config.debugFlags
     * and saves. Any option word is stored, even one outside DEBUG_OPTIONS; such a name shows up
     * in the list, but no check reads it.
     */
    private int setDebugOption(FabricClientCommandSource source, String option, String state) {
        String lower = option.toLowerCase(Locale.ROOT);
        boolean on;
        String normalizedState = state.toLowerCase(Locale.ROOT);
        if (normalizedState.equals("on"))
            on = true;
        else if (normalizedState.equals("off"))
            on = false;
        else {
            source.sendError(class_2561.method_43470("PVP Helper: state must be \"on\" or \"off\", got \"" + state + "\""));
            return 0;
        }
        if (on)
            config.debugFlags.add(lower);
        else
            config.debugFlags.remove(lower);
        config.save();
        source.sendFeedback(class_2561.method_43470("PVP Helper debug: " + lower + " " + (on ? "ON" : "OFF")));
        return 1;
    }

    /**
     * With no flags set it prints the available options instead of an empty list.
     */
    private int listDebugFlags(FabricClientCommandSource source) {
        if (config.debugFlags.isEmpty()) {
            source.sendFeedback(class_2561.method_43470(
                    "PVP Helper debug: nothing enabled. Options: " + String.join(", ", DEBUG_OPTIONS)));
        } else {
            source.sendFeedback(class_2561.method_43470("PVP Helper debug enabled: " + String.join(", ", config.debugFlags)));
        }
        return 1;
    }

    /**
     * Exact match against the stored names, which setDebugOption lower-cases, so callers must pass
     * lower-case names.
     */
    private boolean isDebugEnabled(String option) {
        return config.debugFlags.contains(option);
    }

    /**
     * Updates the static flag read by onHudRender and the persisted config field, then saves.
     */
    private int setMarkers(FabricClientCommandSource source, boolean state) {
        showEntityMarkers = state;
        config.markersEnabled = state;
        config.save();
        source.sendFeedback(class_2561.method_43470("PVP Helper: entity markers " + (state ? "ON" : "OFF")));
        return 1;
    }

    /**
     * Same pattern as setMarkers; with crosshairEnabled false, getCrosshairColor returns white
     * whatever the scan found.
     */
    private int setCrosshair(FabricClientCommandSource source, boolean state) {
        crosshairEnabled = state;
        config.crosshairEnabled = state;
        config.save();
        source.sendFeedback(class_2561.method_43470("PVP Helper: colored crosshair " + (state ? "ON" : "OFF")));
        return 1;
    }

    /**
     * Switches the palette used by getCrosshairColorInternal; marker colors in drawEntityMarkers
     * do not depend on this flag.
     */
    private int setColorMode(FabricClientCommandSource source, boolean highContrast) {
        highContrastColors = highContrast;
        config.highContrastColors = highContrast;
        config.save();
        source.sendFeedback(class_2561.method_43470("PVP Helper: " + (highContrast ? "high-contrast" : "default") + " colors"));
        return 1;
    }

    /**
     * Names are stored lower-cased so isIgnoredFriendly matches regardless of case; the reply
     * echoes the name as typed.
     */
    private int addFriend(FabricClientCommandSource source, String playerName) {
        config.friendlyPlayers.add(playerName.toLowerCase(Locale.ROOT));
        config.save();
        source.sendFeedback(class_2561.method_43470("PVP Helper: ignored friendly " + playerName));
        return 1;
    }

    /**
     * Removal also lower-cases, and it reports success whether or not the name was present.
     */
    private int removeFriend(FabricClientCommandSource source, String playerName) {
        config.friendlyPlayers.remove(playerName.toLowerCase(Locale.ROOT));
        config.save();
        source.sendFeedback(class_2561.method_43470("PVP Helper: removed friendly " + playerName));
        return 1;
    }

    private int listFriends(FabricClientCommandSource source) {
        if (config.friendlyPlayers.isEmpty()) {
            source.sendFeedback(class_2561.method_43470("PVP Helper: no ignored friendlies"));
        } else {
            source.sendFeedback(class_2561.method_43470("PVP Helper friendlies: " + String.join(", ", config.friendlyPlayers)));
        }
        return 1;
    }

    /**
     * Parses the state like setDebugOption; unlike removeFriend, the off branch uses the boolean
     * from remove to report whether the name was actually tracked.
     */
    private int setTrack(FabricClientCommandSource source, String playerName, String state) {
        boolean on;
        String normalizedState = state.toLowerCase(Locale.ROOT);
        if (normalizedState.equals("on"))
            on = true;
        else if (normalizedState.equals("off"))
            on = false;
        else {
            source.sendError(class_2561.method_43470("PVP Helper: state must be \"on\" or \"off\", got \"" + state + "\""));
            return 0;
        }
        // Lower-casing here matches isTracked, which lower-cases the in-game name before looking
        // it up.
        String lower = playerName.toLowerCase(Locale.ROOT);
        if (on) {
            config.markedPlayers.add(lower);
            config.save();
            source.sendFeedback(class_2561.method_43470("PVP Helper: tracking player \"" + playerName + "\""));
        } else {
            boolean removed = config.markedPlayers.remove(lower);
            config.save();
            source.sendFeedback(class_2561.method_43470(removed
                    ? "PVP Helper: stopped tracking \"" + playerName + "\""
                    : "PVP Helper: \"" + playerName + "\" wasn't being tracked"));
        }
        return 1;
    }

    private int listTracked(FabricClientCommandSource source) {
        if (config.markedPlayers.isEmpty()) {
            source.sendFeedback(class_2561.method_43470("PVP Helper: not tracking anyone"));
        } else {
            source.sendFeedback(class_2561.method_43470("PVP Helper tracking: " + String.join(", ", config.markedPlayers)));
        }
        return 1;
    }

    /**
     * Only class_1657 entities can be tracked, and the match is by lower-cased method_5477 text
     * rather than by UUID, so any player showing that name is marked.
     */
    private boolean isTracked(class_1309 entity) {
        return entity instanceof class_1657 p
                && config.markedPlayers.contains(p.method_5477().getString().toLowerCase(Locale.ROOT));
    }

    /**
     * Decides the RED melee state. Friendlies never count; a class_1308 whose method_5968 is self
     * counts at any distance; a class_1548 with method_7000 true counts; otherwise the entity must
     * pass canMeleeReach.
     */
    private boolean isThreateningMe(class_1309 entity, class_1657 self) {
        if (isIgnoredFriendly(entity))
            return false;
        if (entity instanceof class_1308 m && m.method_5968() == self)
            return true;
        if (entity instanceof class_1548 c && c.method_7000())
            return true;
        return canMeleeReach(entity, self);
    }

    /**
     * Runs one full scan. Order matters: the engagement loop sets RED or YELLOW first, the later
     * projectile and mace passes overwrite those entries, and tracked players are added last
     * without replacing YELLOW or RED. The crosshair state and the lethal flag come from danger
     * flags gathered along the way.
     */
    private void onClientTick(class_310 client) {
        // Nothing runs, and currentTick does not advance, while there is no player or no world.
        if (!(client.field_1724 != null && client.field_1687 != null)) {
            return;
        }
        // Taken before the odd-tick return below, but only reported by perf_timing on processed
        // ticks.
        long tickStart = System.nanoTime();

        currentTick++;
        class_746 self = client.field_1724;
        // Work runs on even ticks only, so each scan comes two ticks after the previous one; the
        // velocity estimates below halve a two-tick displacement for that reason.
        if ((currentTick & 1) != 0)
            return;

        // Holding a class_9362 in either hand refreshes the mace window; this is only checked on
        // processed ticks.
        if (self.method_6047().method_7909() instanceof class_9362
                || self.method_6079().method_7909() instanceof class_9362) {
            lastMaceHoldTick = currentTick;
        }
        // Entities that can get RED or YELLOW from the engagement loop: living, not self, not a
        // listed friend, and either a player or a type from one of the two sets.
        List<class_1309> engagedNearby = client.field_1687.method_8390(
                class_1309.class,
                new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                e -> e != self
                        && !isIgnoredFriendly(e)
                        && isSupportedEntity(e));

        // Broader list without the type filter, used as shooters and as hit candidates for every
        // projectile simulation.
        List<class_1309> nearby = client.field_1687.method_8390(
                class_1309.class,
                new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                e -> e != self && !isIgnoredFriendly(e));

        // Built fresh each scan so stale entries never survive; copied into entityStates only
        // after all passes have run.
        Map<UUID, Integer> newStates = new HashMap<>();
        boolean meleeDanger = false;
        boolean projectileDanger = false;
        // Largest estimated damage to self from any source in this scan, later compared with
        // self.method_6032() for lethalPulse.
        double maxDamage = 0;

        for (class_1309 mover : engagedNearby) {
            int state = STATE_NORMAL;

            boolean isMeleeThreat = isThreateningMe(mover, self);
            boolean isMarksman = false;
            // A class_1547, class_1604 or class_4836 that targets self while method_6115 is true
            // counts as a ranged threat; it gets YELLOW and sets projectile danger but adds no
            // damage estimate here.
            if (mover instanceof class_1547 s && s.method_5968() == self && s.method_6115())
                isMarksman = true;
            if (mover instanceof class_1604 p && p.method_5968() == self && p.method_6115())
                isMarksman = true;
            if (mover instanceof class_4836 pg && pg.method_5968() == self && pg.method_6115())
                isMarksman = true;

            if (isMarksman) {
                state = STATE_YELLOW;
                projectileDanger = true;
            }

            // Ranged threats take precedence, so an entity matching both tests never becomes RED
            // in this loop.
            if (isMeleeThreat && !isMarksman) {
                state = STATE_RED;
                meleeDanger = true;
                // isThreateningMe can be true for a targeting mob that is far away, so damage is
                // only estimated when it can actually reach.
                if (canMeleeReach(mover, self)) {
                    maxDamage = Math.max(maxDamage, estimateMeleeDamage(mover, self));
                }
                // A class_1548 with method_7000 true raises the estimate to self.method_6032(),
                // which always turns on lethalPulse.
                if (mover instanceof class_1548 c && c.method_7000()) {
                    maxDamage = Math.max(maxDamage, self.method_6032());
                }
            }
            // Every engaged entity gets an entry, even a NORMAL one.
            newStates.put(mover.method_5667(), state);
        }

        // Any class_1541 within a distance of 6.0 of self counts as melee danger with estimated
        // damage equal to self.method_6032(), so lethalPulse turns on whenever one is that close.
        List<class_1541> tnts = client.field_1687.method_8390(
                class_1541.class,
                new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                t -> true);
        for (class_1541 t : tnts) {
            double dist = self.method_73189().method_1022(t.method_73189());
            if (dist <= 6.0) {
                meleeDanger = true;
                maxDamage = Math.max(maxDamage, self.method_6032());
            }
        }

        // Set when a predicted path from self's own bow, crossbow or arrow hits a candidate; used
        // only for the YELLOW crosshair fallback.
        boolean ownShotOnTarget = false;

        // Shooters are every nearby living entity plus self, so the player's own drawn bow is
        // simulated too.
        List<class_1309> charging = new ArrayList<>(nearby);
        if (!charging.contains(self))
            charging.add(self);

        for (class_1309 shooter : charging) {
            class_243 dir = null;

            // Bow: used ticks are maxUse minus method_6014, turned into a pull fraction by
            // class_1753.method_7722. A fraction of 0.05 or less is ignored; otherwise the launch
            // speed is the fraction times 3, so 1.0 gives 3.0 and 0.5 gives 1.5 per tick.
            if (shooter.method_6115() && shooter.method_6030().method_7909() instanceof class_1753) {
                class_1799 active = shooter.method_6030();
                int maxUse = active.method_7909().method_7881(active, shooter);
                int used = maxUse - shooter.method_6014();
                float pullProgress = class_1753.method_7722(used);

                if (pullProgress > 0.05f) {
                    dir = directionFromRotation(shooter);
                    double bowVel = pullProgress * 3.0f;
                    dir = dir.method_1021(bowVel);
                }
            }
            // Only tried when no bow draw applied; a crossbow in either hand for which method_7781
            // is true launches at config.crossbowArrowSpeed.
            if (dir == null) {
                class_1799 main = shooter.method_6047();
                class_1799 off = shooter.method_6079();
                boolean isCharged = (main.method_7909() instanceof class_1764 && class_1764.method_7781(main)) ||
                        (off.method_7909() instanceof class_1764 && class_1764.method_7781(off));

                if (isCharged) {
                    // Assume max power when charged
                    dir = directionFromRotation(shooter);
                    dir = dir.method_1021(config.crossbowArrowSpeed);
                }
            }

            // Entities with nothing drawn or loaded are skipped without a simulation.
            if (dir == null)
                continue;

            class_243 pos = shooter.method_33571();
            // The shooter is passed as excludeOwner so the path cannot hit the entity it starts
            // inside; its eye position is the launch point.
            class_1309 hit = simulateForwardHit(pos, dir, shooter, shooter, shooter.method_73183(), self,
                    nearby, config.arrowGravity, config.arrowDrag);

            // Both ends of a predicted hit become YELLOW, overwriting a RED set by the engagement
            // loop.
            if (hit != null) {
                newStates.put(shooter.method_5667(), STATE_YELLOW);
                newStates.put(hit.method_5667(), STATE_YELLOW);

                if (shooter == self) {
                    ownShotOnTarget = true;
                }
                // Only a hit on self raises projectile danger and the damage estimate; hits on
                // others only recolor them.
                if (hit == self) {
                    projectileDanger = true;
                    maxDamage = Math.max(maxDamage, estimateProjectileDamage(shooter, self));
                }
            }
        }

        // Arrows already in flight. Their velocity is the position change since the previous scan,
        // halved because scans are two ticks apart: a move from x=10 to x=16 gives 3 per tick. An
        // arrow with no saved position uses method_18798 instead.
        List<class_1665> arrows = client.field_1687.method_8390(
                class_1665.class,
                new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                a -> true);
        // Positions from the previous scan, kept for the debug path below
        Map<UUID, class_243> previousArrowPositions = new HashMap<>(lastArrowPositions);
        for (class_1665 a : arrows) {
            class_243 currentPos = a.method_73189();
            class_243 lastPos = lastArrowPositions.get(a.method_5667());

            class_243 velocity;
            if (lastPos != null) {
                velocity = currentPos.method_1020(lastPos).method_1021(0.5);
            } else {
                velocity = a.method_18798();
            }
            // Saved after the old value was read; the debug pass later uses the copy in
            // previousArrowPositions, because this map now holds current positions.
            lastArrowPositions.put(a.method_5667(), currentPos);

            class_1297 owner = a.method_24921();

            // An owner that is not a class_1309 gives excludeOwner null, so no candidate is
            // skipped.
            class_1309 hit = simulateForwardHit(currentPos, velocity,
                    owner instanceof class_1309 ? (class_1309) owner : null, a, a.method_73183(), self, nearby,
                    config.arrowGravity, config.arrowDrag);

            if (hit != null) {

                if (owner instanceof class_1309 shooter) {
                    newStates.put(shooter.method_5667(), STATE_YELLOW);
                    if (shooter == self)
                        ownShotOnTarget = true;
                }
                newStates.put(hit.method_5667(), STATE_YELLOW);
                if (hit == self) {
                    projectileDanger = true;
                    // Without a living owner the damage falls back to the same base of 6.0 through
                    // applyDefense.
                    maxDamage = Math.max(maxDamage,
                            owner instanceof class_1309 l ? estimateProjectileDamage(l, self) : applyDefense(6.0, self));
                }
            }
        }

        // Drops saved positions of arrows no longer in range, which keeps the map from growing and
        // stops an arrow that comes back later from using a stale position.
        Set<UUID> activeArrows = new HashSet<>();
        for (class_1665 a : arrows)
            activeArrows.add(a.method_5667());
        lastArrowPositions.keySet().retainAll(activeArrows);

        // Other projectile kinds, gathered into one list and simulated as straight lines: gravity
        // 0 and drag 1.0 keep the velocity constant.
        List<class_1676> projectiles = new ArrayList<>();
        projectiles.addAll(client.field_1687.method_8390(
                class_1687.class,
                new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                h -> true));
        projectiles.addAll(client.field_1687.method_8390(
                class_1674.class,
                new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                h -> true));
        projectiles.addAll(client.field_1687.method_8390(
                class_1677.class,
                new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                h -> true));
        projectiles.addAll(client.field_1687.method_8390(
                class_8956.class,
                new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                h -> true));

        Set<UUID> activeHazards = new HashSet<>();
        for (class_1676 hazard : projectiles) {
            activeHazards.add(hazard.method_5667());

            class_243 currentPos = hazard.method_73189();
            class_243 lastPos = lastHazardPositions.get(hazard.method_5667());
            class_243 velocity;
            if (lastPos != null) {
                velocity = currentPos.method_1020(lastPos).method_1021(0.5); // gain effective velocity
            } else {
                velocity = hazard.method_18798();
            }

            lastHazardPositions.put(hazard.method_5667(), currentPos);

            class_1297 owner = hazard.method_24921();
            class_1309 hit = simulateForwardHit(currentPos, velocity,
                    owner instanceof class_1309 ? (class_1309) owner : null, hazard, hazard.method_73183(), self, nearby, 0.0, 1.0);

            // These only count when self is the predicted hit; a flat 8.0 is used as damage, and a
            // living owner becomes RED.
            if (hit == self) {
                projectileDanger = true;
                maxDamage = Math.max(maxDamage, 8.0);
                if (owner instanceof class_1309 shooter) {
                    newStates.put(shooter.method_5667(), STATE_RED);
                }
            }
        }
        // Same pruning as for arrows, done after the loop because activeHazards is filled inside
        // it.
        lastHazardPositions.keySet().retainAll(activeHazards);

        // class_1701 entities within 6.0 are handled exactly like the class_1541 check above.
        List<class_1701> minecarts = client.field_1687.method_8390(
                class_1701.class,
                new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                t -> true);
        for (class_1701 m : minecarts) {
            double dist = self.method_73189().method_1022(m.method_73189());
            if (dist <= 6.0) {
                meleeDanger = true;
                maxDamage = Math.max(maxDamage, self.method_6032());
            }
        }

        // Pearls are never threat-checked; they are scanned only for the debug path and to keep
        // their position history current.
        List<class_1684> pearls = client.field_1687.method_8390(
                class_1684.class,
                new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                p -> true);
        Set<UUID> activePearls = new HashSet<>();
        for (class_1684 pearl : pearls)
            activePearls.add(pearl.method_5667());
        // Pruned before the debug pass so it only reads positions of pearls that are still
        // present.
        lastPearlPositions.keySet().retainAll(activePearls);

        // Precompute projectile-simulation debug data (dots + block markers),
        // only if those debug flags are enabled.
        boolean blockMarkerDebug = isDebugEnabled("block_marker");
        boolean trajectoryDotsDebug = isDebugEnabled("trajectory_dots");
        // Cleared unconditionally, so turning a flag off empties its overlay from the next scan
        // on.
        debugBlockMarkers.clear();
        debugTrajectoryDots.clear();
        // The debug simulation reuses the arrow and pearl lists from this scan and adds no world
        // queries.
        if (blockMarkerDebug || trajectoryDotsDebug) {
            for (class_1665 a : arrows) {
                class_243 currentPos = a.method_73189();
                // Reads previousArrowPositions so the debug velocity matches the one used for the
                // hit test above.
                class_243 lastPos = previousArrowPositions.get(a.method_5667());
                class_243 velocity = (lastPos != null) ? currentPos.method_1020(lastPos).method_1021(0.5) : a.method_18798();
                recordDebugPath(currentPos, velocity, a, a.method_73183(),
                        config.arrowGravity, config.arrowDrag, blockMarkerDebug, trajectoryDotsDebug);
            }
            for (class_1684 pearl : pearls) {
                class_243 currentPos = pearl.method_73189();
                // lastPearlPositions still holds the previous scan here, because the update loop
                // comes after this block.
                class_243 lastPos = lastPearlPositions.get(pearl.method_5667());
                class_243 velocity = (lastPos != null) ? currentPos.method_1020(lastPos).method_1021(0.5) : pearl.method_18798();
                recordDebugPath(currentPos, velocity, pearl, pearl.method_73183(),
                        config.pearlGravity, config.pearlDrag, blockMarkerDebug, trajectoryDotsDebug);
            }
        }

        // Stored after the debug pass; moving this earlier would make every pearl's estimated
        // velocity zero, since current minus current is nothing.
        for (class_1684 pearl : pearls) {
            lastPearlPositions.put(pearl.method_5667(), pearl.method_73189());
        }

        // Mace fall-zone alert: only while a mace was held within
        // maceHoldWindowTicks, and only on nearby targets we're meaningfully above.

        if (currentTick - lastMaceHoldTick <= config.maceHoldWindowTicks) {
            // Only engagedNearby entities are candidates, and self must be at least
            // maceMinHeightAboveTarget higher than the target.
            for (class_1309 target : engagedNearby) {
                double altitudeDiff = self.method_73189().field_1351 - target.method_73189().field_1351;
                if (altitudeDiff < config.maceMinHeightAboveTarget)
                    continue;
                if (!predictMaceLanding(self, target))
                    continue;
                // Written after the projectile passes, so a predicted landing replaces YELLOW for
                // that target; it does not touch the crosshair or lethalPulse.
                newStates.put(target.method_5667(), STATE_RED);
            }
        }

        // Cleared and refilled in place rather than reassigned, since the field is final and
        // drawEntityMarkers reads it.
        entityStates.clear();
        entityStates.putAll(newStates);
        // Tracked players come from a separate scan that skips only self, so a tracked name that
        // is also on the friend list still gets marked; existing YELLOW or RED states are kept.
        if (!config.markedPlayers.isEmpty()) {
            List<class_1309> trackedCandidates = client.field_1687.method_8390(
                    class_1309.class,
                    new class_238(self.method_73189(), self.method_73189()).method_1014(config.entityScanRadius),
                    e -> e != self);
            for (class_1309 e : trackedCandidates) {
                if (!isTracked(e))
                    continue;
                Integer existing = entityStates.get(e.method_5667());
                if (existing != null && (existing == STATE_YELLOW || existing == STATE_RED))
                    continue;
                entityStates.put(e.method_5667(), STATE_MARKED);
            }
        }

        // Melee danger outranks projectile danger, and both together give ORANGE; field_1692 being
        // non-null only matters when no danger and no own shot were found.
        if (meleeDanger && projectileDanger) {
            crosshairState = CROSSHAIR_ORANGE;
        } else if (meleeDanger) {
            crosshairState = CROSSHAIR_RED;
        } else if (projectileDanger) {
            crosshairState = CROSSHAIR_YELLOW;
        } else if (ownShotOnTarget) {
            crosshairState = CROSSHAIR_YELLOW; // your own shot is on target
        } else if (client.field_1692 != null) {
            crosshairState = CROSSHAIR_GREEN;
        } else {
            crosshairState = CROSSHAIR_WHITE;
        }

        // Example: a largest estimate of 7.5 against a method_6032 of 6.0 turns the pulse on; with
        // no danger flag set it stays off whatever maxDamage is.
        lethalPulse = (meleeDanger || projectileDanger)
                && maxDamage >= self.method_6032();

        // The timing covers the whole scan; the message goes out at most once every 20 client
        // ticks.
        if (isDebugEnabled("perf_timing")) {
            long elapsedMicros = (System.nanoTime() - tickStart) / 1000;
            if (currentTick - lastPerfTimingTick >= 20) {
                lastPerfTimingTick = currentTick;
                self.method_7353(class_2561.method_43470("[PVP Helper debug] tick computation: " + elapsedMicros + "us" +
                        ", entities tracked: " + entityStates.size() +
                        ", arrows: " + arrows.size() +
                        ", pearls: " + pearls.size()), false);
            }
        }

        // Prints the derived flags at most once every 20 client ticks, with its own timestamp kept
        // apart from perf_timing.
        if (isDebugEnabled("chat_state") && currentTick - lastChatStateTick >= 20) {
            lastChatStateTick = currentTick;
            String crosshairName = switch (crosshairState) {
                case CROSSHAIR_GREEN -> "GREEN";
                case CROSSHAIR_YELLOW -> "YELLOW";
                case CROSSHAIR_RED -> "RED";
                case CROSSHAIR_ORANGE -> "ORANGE";
                default -> "WHITE";
            };
            self.method_7353(class_2561.method_43470("[PVP Helper debug] crosshair=" + crosshairName +
                    " lethalPulse=" + lethalPulse +
                    " meleeDanger=" + meleeDanger +
                    " projectileDanger=" + projectileDanger +
                    " tracking=" + config.markedPlayers.size()), false);
        }
    }

    /**
     * Turns pitch and yaw in degrees into a unit direction. Yaw 0 and pitch 0 give (0, 0, 1); yaw
     * 90 gives (-1, 0, 0); pitch -90 gives (0, 1, 0).
     */
    private class_243 directionFromRotation(class_1309 shooter) {
        float pitch = shooter.method_36455();
        float yaw = shooter.method_36454();
        double pitchRad = Math.toRadians(pitch);
        double yawRad = Math.toRadians(yaw);
        double x = -Math.sin(yawRad) * Math.cos(pitchRad);
        double y = -Math.sin(pitchRad);
        double z = Math.cos(yawRad) * Math.cos(pitchRad);
        return new class_243(x, y, z).method_1029();
    }

    /**
     * Players always pass; other entities pass only when their type is in one of the two sets,
     * with no check of method_5968.
     */
    private boolean isSupportedEntity(class_1309 entity) {
        if (entity instanceof class_1657)
            return true;
        class_1299<?> t = entity.method_5864();
        return ALWAYS_HOSTILE_TYPES.contains(t)
                || CONDITIONALLY_HOSTILE_TYPES.contains(t);
    }

    /**
     * Like isSupportedEntity, except that a conditional type only counts while it is a class_1308
     * with a non-null method_5968.
     */
    private boolean canThreatenMelee(class_1309 entity) {
        if (entity instanceof class_1657)
            return true;
        class_1299<?> type = entity.method_5864();
        if (ALWAYS_HOSTILE_TYPES.contains(type))
            return true;
        if (CONDITIONALLY_HOSTILE_TYPES.contains(type)) {
            return entity instanceof class_1308 m && m.method_5968() != null;
        }
        return false;
    }

    /**
     * Non-players are never friendly; players are matched by lower-cased method_5477 text against
     * config.friendlyPlayers.
     */
    private boolean isIgnoredFriendly(class_1309 entity) {
        if (entity instanceof class_1657 p) {
            String name = p.method_5477().getString().toLowerCase(Locale.ROOT);
            return config.friendlyPlayers.contains(name);
        }
        return false;
    }

    /**
     * True when the threat is melee-capable, the gap between the two hitboxes is within its reach,
     * and a ray from eye to eye is not blocked.
     */
    private boolean canMeleeReach(class_1309 threat, class_1657 target) {
        if (!canThreatenMelee(threat))
            return false;

        // Gap between the two hitboxes on each axis (0 where they overlap)
        class_238 threatBox = threat.method_5829();
        class_238 targetBox = target.method_5829();
        // Each gap is the larger of the two one-sided distances, floored at 0. Example: threat box
        // x 0..1 and target box x 2.5..3.1 give max(0-3.1, 2.5-1) = 1.5; with y and z overlapping,
        // 1.5 squared is 2.25, within a reach of 3.0 squared.
        double dx = Math.max(0.0,
                Math.max(threatBox.field_1323 - targetBox.field_1320, targetBox.field_1323 - threatBox.field_1320));
        double dy = Math.max(0.0,
                Math.max(threatBox.field_1322 - targetBox.field_1325, targetBox.field_1322 - threatBox.field_1325));
        double dz = Math.max(0.0,
                Math.max(threatBox.field_1321 - targetBox.field_1324, targetBox.field_1321 - threatBox.field_1324));

        // Must be within melee reach
        if (dx * dx + dy * dy + dz * dz > Math.pow(getMeleeReach(threat), 2.0))
            return false;

        // Line-of-sight check (raycast from threat eyes to target eyes).
        class_3959 ctx = new class_3959(
                threat.method_33571(),
                target.method_33571(),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                threat);

        // The clip stops at the first matching block and excludes the threat itself; any result
        // other than field_1332 counts as clear sight.
        class_239 hr = threat.method_73183().method_17742(ctx);

        return hr.method_17783() != class_239.class_240.field_1332;
    }

    /**
     * Uses the entity's attribute value when it has one, otherwise config.defaultMeleeReach.
     */
    private double getMeleeReach(class_1309 entity) {
        class_1324 attr = entity.method_5996(class_5134.field_47759);
        if (attr != null)
            return attr.method_6194();
        return config.defaultMeleeReach;
    }

    /**
     * The base is the attacker's attribute value, or 3.0 when it has none, before applyDefense
     * reduces it.
     */
    private double estimateMeleeDamage(class_1309 attacker, class_1309 target) {
        class_1324 attack = attacker.method_5996(class_5134.field_23721);
        double power = (attack != null) ? attack.method_6194() : 3.0;
        return applyDefense(power, target);
    }

    /**
     * Ignores the shooter and always uses a base of 6.0.
     */
    private double estimateProjectileDamage(class_1309 shooter, class_1309 target) {
        return applyDefense(6.0, target);
    }

    /**
     * Scales damage by the target's two attribute values and then by the level of a method_6112
     * effect.
     */
    private double applyDefense(double base, class_1309 target) {
        double damage = base;
        // A null target returns the base unchanged.
        if (target == null)
            return damage;

        double armor = 0;
        double toughness = 0;
        class_1324 a = target.method_5996(class_5134.field_23724);
        if (a != null)
            armor = a.method_6194();
        class_1324 t = target.method_5996(class_5134.field_23725);
        if (t != null)
            toughness = t.method_6194();

        // Reduction in points, between armor/5 and 20. Example: base 6, armor 20, toughness 8:
        // 6/(2+2) = 1.5 and 20-1.5 = 18.5, which beats 4, so damage becomes 6 * (1 - 18.5/25) =
        // 1.56.
        double reduction = Math.min(20.0, Math.max(armor / 5.0, armor - damage / (2 + toughness / 4.0)));
        damage *= (1.0 - (reduction / 25.0));

        class_1293 res = target.method_6112(class_1294.field_5907);
        if (res != null) {
            // Amplifier 0 means level 1 and removes 20%; level 5 or higher leaves zero.
            int level = res.method_5578() + 1;
            damage *= Math.max(0, 1.0 - (level * 0.2));
        }
        // The final clamp keeps the result from going negative.
        return Math.max(0.0, damage);
    }

    // Simulates where the player falls and whether the landing point is near the target.
    private boolean predictMaceLanding(class_1657 player, class_1309 target) {
        // Steps the player's current position and velocity forward for up to maceSimTicks. Each
        // step is clipped at blocks, its end point is compared with the target's present position,
        // and the loop ends at the first block hit.
        class_243 pos = player.method_73189();
        class_243 vel = player.method_18798();
        class_1937 world = player.method_73183();

        for (int t = 0; t < config.maceSimTicks; t++) {
            class_243 nextPos = pos.method_1019(vel);
            class_239 blockHit = world.method_17742(
                    new class_3959(pos, nextPos,
                            class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348,
                            player));

            // The step end is pulled back to the block contact so the closeness test uses where
            // the fall actually stops.
            class_243 stepEnd = (blockHit != null && blockHit.method_17783() == class_239.class_240.field_1332)
                    ? blockHit.method_17784()
                    : nextPos;

            boolean hitBlock = (blockHit != null && blockHit.method_17783() == class_239.class_240.field_1332);

            double dx = stepEnd.field_1352 - target.method_73189().field_1352;
            double dz = stepEnd.field_1350 - target.method_73189().field_1350;
            double horizDist = Math.sqrt(dx * dx + dz * dz);

            // The target is not moved forward in time; only its present position is used.
            double heightDiff = Math.abs(stepEnd.field_1351 - target.method_73189().field_1351);
            boolean nearHeight = heightDiff <= 2.0;

            // Closeness is tested before the block check, so a step that lands on the ground
            // beside the target still counts. Example: a step end 1.2 away horizontally and 0.5
            // vertically passes with a maceFallRadius of 1.5.
            if (horizDist <= config.maceFallRadius && nearHeight)
                return true;
            if (hitBlock)
                return false;

            pos = nextPos;
            // Only the vertical part changes: it is multiplied by playerFallDrag and then
            // playerFallGravity is subtracted, so horizontal speed stays constant.
            vel = vel.method_18805(1.0, config.playerFallDrag, 1.0).method_1023(0, config.playerFallGravity, 0);
        }
        return false;
    }

    // Projectile simulation for debug visuals (block markers + dots).
    // Separate from simulateForwardHit because visual debugging should only run
    // when a flag is enabled, while threat-level hit detection must always run.
    private void recordDebugPath(class_243 startPos, class_243 startVel,
            class_1297 ownerForCollision, class_1937 world,
            double gravity, double drag,
            boolean collectBlock, boolean collectDots) {
        // Uses the same stepping as simulateForwardHit but ignores entities, recording the first
        // block contact and the end of every fourth step.
        class_243 vel = startVel;
        class_243 pos = startPos;
        for (int t = 0; t < config.trajectorySimTicks; t++) {
            class_243 nextPos = pos.method_1019(vel);
            class_239 blockHit = world.method_17742(
                    new class_3959(pos, nextPos,
                            class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348,
                            ownerForCollision));

            // Stops at the first block contact; the marker is the contact point, not the step end.
            if (blockHit != null && blockHit.method_17783() == class_239.class_240.field_1332) {
                if (collectBlock)
                    debugBlockMarkers.add(blockHit.method_17784());
                return;
            }

            // Steps 0, 4, 8 and so on add their end point, so 30 unblocked steps give 8 dots.
            if (collectDots && (t % 4) == 0) {
                debugTrajectoryDots.add(nextPos);
            }

            pos = nextPos;
            // Velocity is scaled by drag and then gravity is subtracted from its vertical part,
            // matching simulateForwardHit.
            vel = vel.method_1021(drag).method_1023(0, gravity, 0);
        }
    }

    /**
     * Steps a projectile for up to trajectorySimTicks and returns the first candidate whose
     * padded, motion-shifted hitbox a step touches, or null. Candidates are tested in list order,
     * so when two boxes lie on one step the earlier one wins even if it is farther away.
     */
    private class_1309 simulateForwardHit(class_243 startPos, class_243 startVel,
            class_1309 excludeOwner,
            class_1297 ownerForCollision,
            class_1937 world,
            class_1657 self,
            List<class_1309> nearby,
            double gravity, double drag) {
        class_243 vel = startVel;
        class_243 pos = startPos;

        // Include the local player in hit tests so we can warn you about your own
        // projectiles.
        List<class_1309> candidates = new ArrayList<>(nearby);
        // Self is appended if missing; excludeOwner still removes it when self is the shooter.
        if (!candidates.contains(self))
            candidates.add(self);

        // A path that neither hits nor is blocked within trajectorySimTicks steps returns null.
        for (int t = 0; t < config.trajectorySimTicks; t++) {
            class_243 nextPos = pos.method_1019(vel);

            // 1) block collision for this step (prevents hits through walls)
            class_239 blockHit = world.method_17742(
                    new class_3959(pos, nextPos,
                            class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348,
                            ownerForCollision));
            class_243 stepEnd = nextPos;
            boolean blockedThisStep = false;
            if (blockHit != null && blockHit.method_17783() == class_239.class_240.field_1332) {
                stepEnd = blockHit.method_17784();
                blockedThisStep = true;
            }

            // 2) entity hitbox collision against this segment (start -> stepEnd)
            for (class_1309 cand : candidates) {
                if (cand == excludeOwner)
                    continue;
                // Each box is shifted by the candidate's velocity times the step index, as if it
                // keeps moving in a straight line, then padded by arrowHitboxPad on all sides; at
                // step 0 it is not shifted.
                class_238 box = cand.method_5829().method_997(cand.method_18798().method_1021(t)).method_1014(config.arrowHitboxPad);
                // Checks both ends and the segment itself, so a fast step that crosses a box
                // without ending inside it is still caught.
                if (box.method_1006(pos) || box.method_1006(stepEnd) || box.method_993(pos, stepEnd)) {
                    return cand;
                }
            }

            // Entities are tested on the blocked step first, so a candidate standing before the
            // wall is still hit.
            if (blockedThisStep)
                return null;

            // Advances from nextPos rather than stepEnd; this is only reached on unblocked steps,
            // where the two are equal.
            pos = nextPos;
            vel = vel.method_1021(drag).method_1023(0, gravity, 0);
        }
        return null;
    }

    /**
     * Draws markers and debug overlays from the state computed by the last scan; it computes no
     * threats itself.
     */
    private void onHudRender(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Also needs field_1773, which both draw methods use for the camera and the projection.
        if (!(client.field_1724 != null && client.field_1687 != null && client.field_1773 != null))
            return;

        if (showEntityMarkers && !entityStates.isEmpty()) {
            drawEntityMarkers(context, client);
        }

        // Any stored flag, even an unknown name, leads into drawDebugOverlays; each overlay then
        // checks its own flag.
        if (!config.debugFlags.isEmpty()) {
            drawDebugOverlays(context, client);
        }
    }

    /**
     * Static entry for reading the current crosshair color; returns opaque white before
     * initialization or while the colored crosshair is off.
     */
    public static int getCrosshairColor() {
        PvpHelperClient inst = instance;
        if (inst == null || !crosshairEnabled)
            return 0xFFFFFFFF;
        return inst.getCrosshairColorInternal();
    }

    /**
     * Maps crosshairState to an ARGB color from the default or high-contrast palette; the pulse is
     * only applied to non-white states, and GREEN falls into the default branch.
     */
    private int getCrosshairColorInternal() {
        int color;
        if (crosshairState == CROSSHAIR_WHITE) {
            color = 0xFFFFFFFF;
        } else {
            switch (crosshairState) {
                case CROSSHAIR_YELLOW -> color = highContrastColors ? 0xFFFFFF00 : 0xFFFFE619;
                case CROSSHAIR_RED -> color = highContrastColors ? 0xFFFF0055 : 0xFFFF2626;
                case CROSSHAIR_ORANGE -> color = highContrastColors ? 0xFFFF7A00 : 0xFFFF8C1A;
                default -> color = highContrastColors ? 0xFF00FF66 : 0xFF33FF33;
            }
            float pulse = lethalPulse ? pulseAlpha() : 1.0f;
            color = withAlpha(color, pulse);
        }
        return color;
    }

    /**
     * A sine wave with a 600 ms period: at 150 ms t is 0.25 and alpha is 1.0; at 450 ms t is 0.75
     * and alpha is 0.4.
     */
    private float pulseAlpha() {
        double t = (System.currentTimeMillis() % 600) / 600.0;
        double wave = (Math.sin(t * Math.PI * 2) + 1) / 2; // 0..1
        return (float) (0.4 + 0.6 * wave); // 0.4 to 1.0
    }

    /**
     * Scales the existing alpha byte instead of replacing it: a top byte of 255 at 0.4 becomes
     * 102; the unsigned shift keeps the byte positive.
     */
    private int withAlpha(int colorARGB, float alpha) {
        int a = Math.round((colorARGB >>> 24) * alpha);
        return (a << 24) | (colorARGB & 0x00FFFFFF);
    }

    /**
     * Projects each marked entity's hitbox to a screen rectangle and outlines it in its state
     * color. Entities come from a fresh query but states from the last scan, so a newly arrived
     * entity stays unmarked until the next scan.
     */
    private void drawEntityMarkers(class_332 context, class_310 client) {
        class_4184 camera = client.field_1773.method_19418();
        class_243 camPos = camera.method_71156();

        // Fetch the fov, then the perspective matrix
        float fov = (float) client.field_1690.method_41808().method_41753();
        // The projection uses the current FOV option value and the view matrix holds only the
        // inverse camera rotation, because worldToScreen subtracts the camera position first.
        Matrix4f projection = client.field_1773.method_22973(fov);

        // Build a camera-relative view matrix from the camera rotation (inverse
        // rotation)
        Quaternionf invRot = new Quaternionf(camera.method_23767()).conjugate();
        Matrix4f view = new Matrix4f().rotation(invRot);

        // Screen size in the draw context's units; worldToScreen maps points into this range.
        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();

        List<class_1309> nearby = client.field_1687.method_8390(
                class_1309.class,
                new class_238(client.field_1724.method_73189(), client.field_1724.method_73189()).method_1014(config.entityScanRadius),
                e -> e != client.field_1724);

        for (class_1309 e : nearby) {
            Integer state = entityStates.get(e.method_5667());
            // Missing and NORMAL states are not drawn; onClientTick never assigns GREEN.
            if (state == null || state == STATE_NORMAL)
                continue;

            // RED and MARKED get their own colors; YELLOW and any other state take the default
            // branch.
            int baseColor;
            switch (state) {
                case STATE_RED -> baseColor = 0xE6FF2626;
                case STATE_MARKED -> baseColor = 0xE60DE5FF;
                default -> baseColor = 0xE6FFE619;
            }

            // Only MARKED players need a clear line from the camera to their mid-height; threat
            // states are drawn even when blocks are in the way.
            if (state == STATE_MARKED) {
                // Skip tracked players hidden behind blocks
                class_239 sightCheck = client.field_1687.method_17742(
                        new class_3959(camPos, e.method_73189().method_1031(0, e.method_17682() / 2.0, 0),
                                class_3959.class_3960.field_17558, class_3959.class_242.field_1348,
                                client.field_1724));
                if (sightCheck != null && sightCheck.method_17783() == class_239.class_240.field_1332)
                    continue;
            }

            // Only RED markers pulse, and only while lethalPulse is set.
            float alpha = (state == STATE_RED && lethalPulse) ? pulseAlpha() : 1.0f;
            int color = withAlpha(baseColor, alpha);

            class_238 box = e.method_5829();
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            boolean anyBehind = false;

            // All eight corners are projected, and the screen rectangle is their minimum and
            // maximum.
            double[] xs = { box.field_1323, box.field_1320 };
            double[] ys = { box.field_1322, box.field_1325 };
            double[] zs = { box.field_1321, box.field_1324 };

            for (double px : xs) {
                for (double py : ys) {
                    for (double pz : zs) {
                        class_243 corner = new class_243(px, py, pz);
                        float[] s = worldToScreen(projection, view, camPos, corner, sw, sh);
                        if (s == null) {
                            anyBehind = true;
                            continue;
                        }
                        minX = Math.min(minX, s[0]);
                        minY = Math.min(minY, s[1]);
                        maxX = Math.max(maxX, s[0]);
                        maxY = Math.max(maxY, s[1]);
                    }
                }
            }

            // If any corner is behind the camera the whole entity is skipped, since the rectangle
            // from the remaining corners would not enclose it.
            if (anyBehind)
                continue;

            // Drawn with the alpha already scaled by the pulse.
            drawScreenBoxOutline(context, minX, minY, maxX, maxY, color);
        }
    }

    // Debug overlays: block-impact markers, thin trajectory dots, hitbox outlines
    private void drawDebugOverlays(class_332 context, class_310 client) {
        // Shares its camera setup with drawEntityMarkers. Block markers and dots come from lists
        // built during the tick, while the hitbox overlay queries live and outlines every nearby
        // living entity whatever its state.
        class_4184 camera = client.field_1773.method_19418();
        class_243 camPos = camera.method_71156();

        float fov = (float) client.field_1690.method_41808().method_41753();
        Matrix4f projection = client.field_1773.method_22973(fov);

        Quaternionf invRot = new Quaternionf(camera.method_23767()).conjugate();
        Matrix4f view = new Matrix4f().rotation(invRot);

        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();

        // Fixed ARGB colors; the palette flag does not apply to debug overlays.
        int hitColor = 0xE6FF33FF;
        int dotColor = 0xE6FFFFFF;
        int boxColor = 0x99AAAAAA;

        if (isDebugEnabled("block_marker")) {
            for (class_243 impact : debugBlockMarkers) {
                drawDebugPoint(context, projection, view, camPos, impact, sw, sh, hitColor, 5f);
            }
        }

        if (isDebugEnabled("trajectory_dots")) {
            for (class_243 dot : debugTrajectoryDots) {
                drawDebugPoint(context, projection, view, camPos, dot, sw, sh, dotColor, 2f);
            }
        }

        if (isDebugEnabled("hitbox_overlay")) {
            List<class_1309> nearby = client.field_1687.method_8390(
                    class_1309.class,
                    new class_238(client.field_1724.method_73189(), client.field_1724.method_73189()).method_1014(config.entityScanRadius),
                    e -> e != client.field_1724);
            for (class_1309 e : nearby) {
                class_238 box = e.method_5829();
                float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
                float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                boolean anyBehind = false;
                double[] xs = { box.field_1323, box.field_1320 };
                double[] ys = { box.field_1322, box.field_1325 };
                double[] zs = { box.field_1321, box.field_1324 };
                // Same eight-corner projection and skip rule as in drawEntityMarkers.
                for (double px : xs)
                    for (double py : ys)
                        for (double pz : zs) {
                            float[] s = worldToScreen(projection, view, camPos, new class_243(px, py, pz), sw, sh);
                            if (s == null) {
                                anyBehind = true;
                                continue;
                            }
                            minX = Math.min(minX, s[0]);
                            minY = Math.min(minY, s[1]);
                            maxX = Math.max(maxX, s[0]);
                            maxY = Math.max(maxY, s[1]);
                        }
                if (anyBehind)
                    continue;
                drawScreenBoxOutline(context, minX, minY, maxX, maxY, boxColor);
            }
        }
    }

    /**
     * Fills a square of side 2*size centered on the projected point; points behind the camera are
     * skipped.
     */
    private void drawDebugPoint(class_332 context, Matrix4f projection, Matrix4f view,
            class_243 camPos, class_243 worldPos, int sw, int sh, int color, float size) {
        float[] s = worldToScreen(projection, view, camPos, worldPos, sw, sh);
        if (s == null)
            return;
        int sx = (int) (s[0] - size);
        int sy = (int) (s[1] - size);
        int ex = (int) (s[0] + size);
        int ey = (int) (s[1] + size);
        context.method_25294(sx, sy, ex, ey, color);
    }

    private void drawScreenBoxOutline(class_332 context, float minX, float minY, float maxX, float maxY, int color) {
        int thickness = 1;
        // Coordinates are truncated to ints, then four 1-pixel fills draw the top, bottom, left
        // and right edges inside the rectangle.
        int x0 = (int) minX, y0 = (int) minY, x1 = (int) maxX, y1 = (int) maxY;
        context.method_25294(x0, y0, x1, y0 + thickness, color);
        context.method_25294(x0, y1 - thickness, x1, y1, color);
        context.method_25294(x0, y0, x0 + thickness, y1, color);
        context.method_25294(x1 - thickness, y0, x1, y1, color);
    }

    /**
     * Returns pixel coordinates, or null when the point is at or behind the camera plane.
     */
    private float[] worldToScreen(Matrix4f projection, Matrix4f view, class_243 camPos, class_243 worldPos, int sw, int sh) {
        // Subtracting in double before the float cast keeps precision near the camera even at
        // large world coordinates.
        Vector4f v = new Vector4f(
                (float) (worldPos.field_1352 - camPos.field_1352),
                (float) (worldPos.field_1351 - camPos.field_1351),
                (float) (worldPos.field_1350 - camPos.field_1350),
                1.0f);

        // View first, then projection; swapping the two multiplications gives wrong positions.
        v.mul(view);
        v.mul(projection);

        // A w of 0.01 or less means the point is at or behind the camera; dividing by it would
        // mirror the point or make it huge.
        if (v.w <= 0.01f)
            return null; // behind camera

        float ndcX = v.x / v.w;
        float ndcY = v.y / v.w;
        // map normalized device coordinates to screen pixels
        float sx = (ndcX * 0.5f + 0.5f) * sw;
        // Y is flipped because NDC y grows upward while screen y grows downward. Example: with sh
        // 480, ndcY 1 gives 0 and ndcY 0 gives 240; ndcX 0 with sw 854 gives 427.
        float sy = (1.0f - (ndcY * 0.5f + 0.5f)) * sh;
        return new float[] { sx, sy };
    }
}
