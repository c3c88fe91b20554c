/*
 * Each test starts from a deleted config file and a freshly initialized mod, then builds a scene
 * of spawned entities, runs chat commands through run() and advances time with tick() or hud().
 * hud() runs two ticks and then one HUD frame, and returns the set of fill colours drawn, while
 * PvpHelperClient.getCrosshairColor() is read for the crosshair. Commands are checked by their
 * feedback text and by what save() wrote to the config file. Debug output is read from
 * player.chat. The player stands at the origin, and the camera is set at its position when the
 * scene is built.
 */
package com.example.pvphelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the mod as the host does: its registered command, tick and HUD handlers, on a small stand-in world.
class PvpHelperClientTest {
    /**
     * Compared exactly against the fill colours that hud() collects and against
     * getCrosshairColor(): the *_BOX values for marker boxes, the others for the crosshair.
     */
    static final int RED_BOX = 0xE6FF2626, YELLOW_BOX = 0xE6FFE619, CYAN_BOX = 0xE60DE5FF;
    static final int WHITE = 0xFFFFFFFF, GREEN = 0xFF33FF33, YELLOW = 0xFFFFE619, RED = 0xFFFF2626, ORANGE = 0xFFFF8C1A;
    /**
     * This path is relative to the working directory, so the tests count on FabricLoader's config
     * directory resolving to config there when they read what save() wrote.
     */
    static final Path CONFIG = Path.of("config/pvphelper.json");

    /**
     * Feedback and error lines from the last run(), cleared when it starts.
     */
    final List<String> replies = new ArrayList<>();
    CommandDispatcher<FabricClientCommandSource> dispatcher;
    class_310 client;
    class_1937 world;
    class_746 player;
    /**
     * The raw fills of the last hud() frame. Index 4 of each holds the colour, and one marker box
     * is four fills, as the crossbow test counts.
     */
    List<int[]> fills;

    @BeforeEach
    void scene() throws Exception {
        // Deleting the file first makes the initializer start from defaults, and it makes the file
        // the initializer writes the one that startWritesTheDefaultConfig reads.
        Files.deleteIfExists(CONFIG);
        start();
        client = new class_310(new class_1041(854, 480), new class_315(70));
        world = client.field_1687 = new class_1937();
        player = client.field_1724 = world.spawn(new class_746(), 0, 0, 0);
        // Set once, from the player's spawn position. Tests that later reassign player.pos, like
        // the mace test, leave the camera here.
        client.field_1773.method_19418().pos = player.method_33571();
    }

    /**
     * The three events are cleared first so that handlers from an earlier start() don't run twice,
     * and the dispatcher is rebuilt. settingsSurviveARestart calls this again without deleting the
     * config, so the new instance loads what the old one saved.
     */
    void start() {
        ClientTickEvents.END_CLIENT_TICK.clear();
        HudRenderCallback.EVENT.clear();
        ClientCommandRegistrationCallback.EVENT.clear();
        new PvpHelperClient().onInitializeClient();
        dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
    }

    /**
     * Returns the replies joined by newlines, with errors prefixed by "error: ". A command the
     * dispatcher cannot parse throws instead of replying.
     */
    String run(String command) throws Exception {
        replies.clear();
        dispatcher.execute(command, new FabricClientCommandSource() {
            public void sendFeedback(class_2561 message) {
                replies.add(message.getString());
            }

            public void sendError(class_2561 message) {
                replies.add("error: " + message.getString());
            }
        });
        return String.join("\n", replies);
    }

    /**
     * On each tick every entity moves by its velocity, with no gravity or drag, and then the
     * end-of-tick handlers run with the client.
     */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (class_1297 entity : world.entities)
                entity.pos = entity.pos.method_1019(entity.velocity);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    /**
     * Two ticks come first so the tick handler has fresh state, then one frame is drawn into a new
     * class_332. The TreeSet collapses the four fills of a box, and any repeated colour, into one
     * sorted entry.
     */
    Set<Integer> hud() {
        tick(2);
        class_332 context = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(context, null);
        fills = context.fills;
        Set<Integer> colors = new TreeSet<>();
        fills.forEach(fill -> colors.add(fill[4]));
        return colors;
    }

    String saved() throws Exception {
        return Files.readString(CONFIG);
    }

    /**
     * The mob targets the player only when targeting is true. Otherwise it is judged by its
     * position alone.
     */
    class_1308 mob(double x, double z, boolean targeting) {
        class_1308 mob = world.spawn(new class_1308(), x, 0, z);
        mob.type = class_1299.field_6051;
        mob.target = targeting ? player : null;
        return mob;
    }

    class_1657 otherPlayer(String name, double x, double z) {
        class_1657 other = world.spawn(new class_1657(), x, 0, z);
        other.name = name;
        return other;
    }

    /**
     * Spawns the projectile at height 1 on the x = 0 line with velocity vz along z. From a
     * negative z, a positive vz carries it toward the player: from z = -24 at 1 a tick it reaches
     * the origin in 24 ticks.
     */
    void shot(class_1676 projectile, class_1297 owner, double z, double vz) {
        world.spawn(projectile, 0, 1, z).owner = owner;
        projectile.width = projectile.height = 0.5;
        projectile.velocity = new class_243(0, 0, vz);
    }

    @Test
    void startWritesTheDefaultConfig() throws Exception {
        // No command has run yet, so these keys come from the save the initializer itself makes.
        assertTrue(saved().contains("\"markersEnabled\": false"));
        assertTrue(saved().contains("\"crosshairEnabled\": true"));
    }

    @Test
    void markersCommandTurnsTheBoxesOnAndOff() throws Exception {
        // At (1, -2) the mob is about 2.24 blocks away, inside the default melee reach of 3.
        mob(1, -2, true);
        // Markers default to off, so even this threat draws nothing.
        assertEquals(Set.of(), hud());
        assertEquals("PVP Helper: entity markers ON", run("pvphelper markers on"));
        assertTrue(saved().contains("\"markersEnabled\": true"));
        assertEquals(Set.of(RED_BOX), hud());
        run("pvphelper markers off");
        assertEquals(Set.of(), hud());
    }

    @Test
    void crosshairCommandTurnsTheColourOff() throws Exception {
        mob(1, -2, true);
        hud();
        // The crosshair turns RED with markers off: markers only gate the boxes.
        assertEquals(RED, PvpHelperClient.getCrosshairColor());
        assertEquals("PVP Helper: colored crosshair OFF", run("pvphelper crosshair off"));
        assertTrue(saved().contains("\"crosshairEnabled\": false"));
        assertEquals(WHITE, PvpHelperClient.getCrosshairColor());
    }

    @Test
    void colorsCommandSwitchesThePalette() throws Exception {
        mob(1, -2, true);
        hud();
        assertEquals("PVP Helper: high-contrast colors", run("pvphelper colors highcontrast"));
        assertTrue(saved().contains("\"highContrastColors\": true"));
        assertEquals(0xFFFF0055, PvpHelperClient.getCrosshairColor());
        run("pvphelper colors default");
        assertEquals(RED, PvpHelperClient.getCrosshairColor());
    }

    @Test
    void friendsAreNoThreat() throws Exception {
        otherPlayer("Alex", 1, -1);
        hud();
        assertEquals(RED, PvpHelperClient.getCrosshairColor());
        assertEquals("PVP Helper: ignored friendly Alex", run("pvphelper friends add Alex"));
        // The reply echoes the name as typed, while the list and the file hold it lowercased.
        assertEquals("PVP Helper friendlies: alex", run("pvphelper friends list"));
        assertTrue(saved().contains("\"alex\""));
        hud();
        // Alex at (1, -1) stops counting as a threat once he is listed as friendly.
        assertEquals(WHITE, PvpHelperClient.getCrosshairColor());
        assertEquals("PVP Helper: removed friendly Alex", run("pvphelper friends remove Alex"));
        assertEquals("PVP Helper: no ignored friendlies", run("pvphelper friends list"));
    }

    @Test
    void trackedPlayerGetsACyanBoxOnlyInSight() throws Exception {
        run("pvphelper markers on");
        class_1657 steve = otherPlayer("Steve", -3, -8);
        assertEquals("PVP Helper: tracking player \"Steve\"", run("pvphelper track Steve on"));
        assertEquals("PVP Helper tracking: steve", run("pvphelper track list"));
        assertTrue(saved().contains("\"steve\""));
        // Steve is tracked and in sight about 8.5 blocks away, so he gets the cyan box.
        assertEquals(Set.of(CYAN_BOX), hud());
        // The sight line from the origin to (-3, -8) crosses z = -5.5 at x ≈ -2.1, inside this
        // box's x range of -5 to 0, so Steve is hidden and no box is drawn.
        world.blocks.add(new class_238(new class_243(-5, 0, -6), new class_243(0, 3, -5)));
        assertEquals(Set.of(), hud());
        // At (1, -1), about 1.4 blocks away and clear of the wall, Steve is a close threat, and
        // the red box replaces the cyan one.
        steve.pos = new class_243(1, 0, -1);
        assertEquals(Set.of(RED_BOX), hud());
        assertEquals("PVP Helper: stopped tracking \"Steve\"", run("pvphelper track Steve off"));
        // A second off reports that nothing was tracked rather than giving an error.
        assertEquals("PVP Helper: \"Steve\" wasn't being tracked", run("pvphelper track Steve off"));
    }

    @Test
    void badStatesAreErrors() throws Exception {
        // Bad states reach the source through sendError, hence the prefix that run() adds. The
        // rejected command tracks nobody, as the list below shows.
        assertEquals("error: PVP Helper: state must be \"on\" or \"off\", got \"maybe\"", run("pvphelper track Steve maybe"));
        assertEquals("error: PVP Helper: state must be \"on\" or \"off\", got \"yes\"", run("pvphelper debug chat_state yes"));
        assertEquals("PVP Helper: not tracking anyone", run("pvphelper track list"));
        assertTrue(run("pvphelper debug list").startsWith("PVP Helper debug: nothing enabled."));
    }

    @Test
    void debugCommandSetsOptionsAndSuggests() throws Exception {
        // The option name is accepted in any case and stored and reported in lowercase.
        assertEquals("PVP Helper debug: perf_timing ON", run("pvphelper debug PERF_TIMING on"));
        assertEquals("PVP Helper debug enabled: perf_timing", run("pvphelper debug list"));
        assertTrue(saved().contains("\"perf_timing\""));
        // The trailing space makes the last word empty, so every child of the debug node is
        // offered: the list literal first, then the option names from the argument's suggestion
        // provider.
        assertEquals(List.of("list", "block_marker", "hitbox_overlay", "trajectory_dots", "chat_state", "perf_timing"),
                dispatcher.getCompletionSuggestions("pvphelper debug ", null));
        assertEquals(List.of("on", "off"), dispatcher.getCompletionSuggestions("pvphelper debug chat_state ", null));
        run("pvphelper debug perf_timing off");
        assertTrue(run("pvphelper debug list").startsWith("PVP Helper debug: nothing enabled."));
    }

    @Test
    void archerDrawingAtYouIsYellow() throws Exception {
        run("pvphelper markers on");
        class_1547 skeleton = world.spawn(new class_1547(), 0, 0, -10);
        skeleton.type = class_1299.field_6137;
        skeleton.target = player;
        skeleton.mainHand = new class_1799(new class_1753());
        skeleton.using = true;
        skeleton.useTicksLeft = 72000 - 20;
        // Only the archer's box shows, yellow rather than red, and the crosshair follows it.
        assertEquals(Set.of(YELLOW_BOX), hud());
        assertEquals(YELLOW, PvpHelperClient.getCrosshairColor());
    }

    @Test
    void chargedCrossbowOnCourseMarksShooterAndTargetYellow() throws Exception {
        run("pvphelper markers on");
        class_1657 alex = otherPlayer("Alex", 0, -20);
        alex.mainHand = new class_1799(new class_1764());
        alex.mainHand.charged = true;
        // Steve stands between Alex at z = -20 and the player. Eight fills make two yellow boxes,
        // while the player's own crosshair stays WHITE.
        otherPlayer("Steve", 0, -10);
        assertEquals(Set.of(YELLOW_BOX), hud());
        assertEquals(2, fills.size() / 4);
        assertEquals(WHITE, PvpHelperClient.getCrosshairColor());
    }

    @Test
    void arrowOnCourseIsYellowAndLethalAtLowHealth() throws Exception {
        run("pvphelper markers on");
        run("pvphelper debug chat_state on");
        class_1308 shooter = mob(3, -20, false);
        // The arrow starts at z = -24 and moves 1 block a tick, so after the 20 ticks below it is
        // at z = -4, still short of the player.
        shot(new class_1665(), shooter, -24, 1);
        tick(20);
        // The test relies on one chat_state line per 20 ticks: entry 0 after tick(20), and entry 1
        // after tick(18) plus the two ticks that hud() runs.
        assertTrue(player.chat.get(0).contains("crosshair=YELLOW lethalPulse=false"));
        // At health 5 the same course becomes lethal. By then the first arrow is past the origin,
        // at z = 14.
        player.health = 5;
        shot(new class_1665(), shooter, -24, 1);
        tick(18);
        assertEquals(Set.of(YELLOW_BOX), hud());
        assertTrue(player.chat.get(1).contains("crosshair=YELLOW lethalPulse=true"));
    }

    @Test
    void fireballAtYouTurnsItsShooterRed() throws Exception {
        run("pvphelper markers on");
        shot(new class_1687(), mob(0, -24, false), -20, 1);
        // The fireball's shooter gets the red box, while the crosshair only turns yellow.
        assertEquals(Set.of(RED_BOX), hud());
        assertEquals(YELLOW, PvpHelperClient.getCrosshairColor());
    }

    @Test
    void tntIsDangerousWithinSixBlocksAndLethal() {
        // Both entities are 8 blocks away, beyond the six blocks in the test's name, so the
        // crosshair stays WHITE.
        world.spawn(new class_1541(), 0, 0, -8);
        world.spawn(new class_1701(), 0, 0, 8);
        hud();
        assertEquals(WHITE, PvpHelperClient.getCrosshairColor());
        class_1541 tnt = world.spawn(new class_1541(), 0, 0, -5);
        hud();
        // Only the colour bits are compared, because the top byte of the crosshair colour pulses.
        // The loop below waits up to 700 ms for a frame where that byte is under 0xFF.
        assertEquals(RED & 0xFFFFFF, PvpHelperClient.getCrosshairColor() & 0xFFFFFF);
        boolean pulsed = false;
        for (long end = System.currentTimeMillis() + 700; !pulsed && System.currentTimeMillis() < end;)
            pulsed = PvpHelperClient.getCrosshairColor() >>> 24 < 0xFF;
        assertTrue(pulsed);
        // Removing the near TNT shows that a class_1701 at 5 blocks is dangerous by itself.
        world.entities.remove(tnt);
        world.spawn(new class_1701(), 0, 0, 5);
        hud();
        assertEquals(RED & 0xFFFFFF, PvpHelperClient.getCrosshairColor() & 0xFFFFFF);
    }

    @Test
    void maceFallZoneMarksTheTargetOnlyWhileAMaceWasHeld() throws Exception {
        run("pvphelper markers on");
        // At y = 6 the player is 6 blocks above Alex at (0, -2), over the default
        // maceMinHeightAboveTarget of 3.
        player.pos = new class_243(0, 6, -2);
        otherPlayer("Alex", 0, -2);
        assertEquals(Set.of(), hud());
        player.mainHand = new class_1799(new class_9362());
        assertEquals(Set.of(RED_BOX), hud());
        // The hand holds an empty stack. Each hud() runs two ticks, so the loop spends 40 ticks,
        // the default maceHoldWindowTicks.
        player.mainHand = new class_1799(null);
        for (int i = 0; i < 20; i++)
            hud();
        // After 42 ticks without a mace, the mark is gone.
        assertEquals(Set.of(), hud());
    }

    @Test
    void crosshairShowsOrangeForBothDangersAndGreenOnATarget() {
        // With Alex assigned to client.field_1692 and no danger near, the crosshair is GREEN.
        client.field_1692 = otherPlayer("Alex", 0, -10);
        hud();
        assertEquals(GREEN, PvpHelperClient.getCrosshairColor());
        mob(1, -2, true);
        // An adjacent targeting mob and an arrow from z = -5 heading for the player are added on
        // top of the GREEN case, and the result is ORANGE.
        shot(new class_1665(), null, -5, 1);
        hud();
        assertEquals(ORANGE, PvpHelperClient.getCrosshairColor());
    }

    @Test
    void debugOverlaysDrawTheirMarks() throws Exception {
        world.blocks.add(new class_238(new class_243(-2, -5, -14), new class_243(2, 5, -13)));
        // Both shots start at z = -4 and move away from the player toward the block, which spans z
        // = -14 to -13.
        shot(new class_1665(), null, -4, -1);
        shot(new class_1684(), null, -4, -1);
        run("pvphelper debug block_marker on");
        assertEquals(Set.of(0xE6FF33FF), hud());
        // block_marker alone draws exactly two fills, both in one colour.
        assertEquals(2, fills.size());
        run("pvphelper debug trajectory_dots on");
        // trajectory_dots adds a second colour on top of the block marks.
        assertEquals(Set.of(0xE6FF33FF, 0xE6FFFFFF), hud());
        run("pvphelper debug hitbox_overlay on");
        mob(1, -5, false);
        // hitbox_overlay adds this colour among the others once a mob stands at (1, -5).
        assertTrue(hud().contains(0x99AAAAAA));
    }

    @Test
    void debugChatReportsStateAndTiming() throws Exception {
        run("pvphelper debug chat_state on");
        run("pvphelper debug perf_timing on");
        for (int i = 0; i < 10; i++)
            hud();
        // Ten frames are 20 ticks. With both options on, the timing line comes first and the state
        // line second.
        assertEquals(2, player.chat.size());
        assertTrue(player.chat.get(0).startsWith("[PVP Helper debug] tick computation: "));
        assertTrue(player.chat.get(1).startsWith("[PVP Helper debug] crosshair=WHITE lethalPulse=false"));
    }

    @Test
    void settingsSurviveARestart() throws Exception {
        run("pvphelper markers on");
        run("pvphelper colors highcontrast");
        run("pvphelper friends add Alex");
        run("pvphelper track Steve on");
        run("pvphelper debug chat_state on");
        // start() runs again without deleting the file, so the new instance must read every
        // setting back.
        start();
        assertEquals("PVP Helper friendlies: alex", run("pvphelper friends list"));
        assertEquals("PVP Helper tracking: steve", run("pvphelper track list"));
        assertEquals("PVP Helper debug enabled: chat_state", run("pvphelper debug list"));
        mob(1, -2, true);
        // Markers stayed on, so the box shows without the command being run again.
        assertEquals(Set.of(RED_BOX), hud());
        assertEquals(0xFFFF0055, PvpHelperClient.getCrosshairColor());
    }

    @Test
    void wallBetweenMobAndYouBlocksMelee() {
        mob(1, -2, false);
        hud();
        assertEquals(RED, PvpHelperClient.getCrosshairColor());
        world.blocks.add(new class_238(new class_243(-2, 0, -1.5), new class_243(2, 3, -1)));
        hud();
        assertEquals(WHITE, PvpHelperClient.getCrosshairColor());
    }

    @Test
    void armourAndResistanceLowerTheDamageEstimate() throws Exception {
        run("pvphelper debug chat_state on");
        // The mob's class_5134.field_23721 attribute is set to 10 against 8 health, which makes
        // its hit lethal.
        mob(1, -2, true).attributes.put(class_5134.field_23721, new class_1324(10));
        player.health = 8;
        for (int i = 0; i < 10; i++)
            hud();
        assertTrue(player.chat.get(0).contains("lethalPulse=true"));
        // Each later step changes one thing on the player: first an attribute of 20, then, with
        // the attributes cleared, a class_1293 built with 2. Either one alone must bring the
        // estimate under 8 health.
        player.attributes.put(class_5134.field_23724, new class_1324(20));
        for (int i = 0; i < 10; i++)
            hud();
        assertTrue(player.chat.get(1).contains("lethalPulse=false"));
        player.attributes.clear();
        player.effects.put(class_1294.field_5907, new class_1293(2));
        for (int i = 0; i < 10; i++)
            hud();
        assertTrue(player.chat.get(2).contains("lethalPulse=false"));
    }
}
