/*
 * Loads the mod once, starts a server on a fresh temporary world folder so the mod opens its store
 * there, and runs /calvotix add and delete as a source of a chosen permission level. Each test
 * checks the result count, the feedback gathered in order, and the region files under
 * calvotix/minecraft/overworld against snapshots of the same stub overworld.
 */
package com.calvotix;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs /calvotix as the host joins the mod, over its stone at x = -1 and chest at x = 1. */
class CalvoTixTest {

	/**
	 * Static so onInitialize runs once; loading again would add the mod's listeners to the static
	 * events a second time.
	 */
	private static CommandDispatcher<CommandSourceStack> dispatcher;

	private final ServerLevel level = ServerLevel.overworld();
	private final List<String> feedback = new ArrayList<>();
	private final Path regions;
	private final MinecraftServer server;

	CalvoTixTest(@TempDir Path world) throws Exception {
		if (dispatcher == null) dispatcher = Main.loadMod();
		regions = world.resolve("calvotix/minecraft/overworld");
		server = new MinecraftServer(world);
		// Fires the start event so the mod opens a store for this server.
		ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
	}

	private int run(String command, int permissionLevel) throws CommandSyntaxException {
		return dispatcher.execute("calvotix " + command,
			new CommandSourceStack(server, level, permissionLevel, message -> feedback.add(message.getString())));
	}

	/** Checks that region (regionX, 0) holds the snapshots of just these x positions. */
	private void assertRegion(int regionX, int... xs) throws Exception {
		// Built with BlockDelta.toTag and compared with the whole file, so an extra or missing
		// position fails; with no xs the file must exist and be empty.
		CompoundTag expected = new CompoundTag();
		for (int x : xs) {
			BlockPos pos = new BlockPos(x, 64, 0);
			var blockEntity = level.getBlockEntity(pos);
			expected.put(Long.toString(pos.asLong()), new BlockDelta(level.getBlockState(pos).text(),
				blockEntity == null ? null : blockEntity.tag()).toTag());
		}
		assertEquals(expected, NbtIo.readCompressed(regions.resolve("r." + regionX + ".0.wam"), NbtAccounter.unlimitedHeap()));
	}

	@Test
	void addSnapshotsTheBoxIntoEachRegionAndKeepsOtherPositions() throws Exception {
		// Reversed corners span x = -1 to 1: three blocks, x = -1 in region -1 and x = 0, 1 in
		// region 0.
		assertEquals(3, run("add 1 64 0 -1 64 0", 2));
		assertEquals(List.of("[CalvoTix] Snapshotted 3 blocks into 2 regions."), feedback);
		assertRegion(-1, -1);
		assertRegion(0, 0, 1);
		// Snapshotting x = 0 again must keep x = 1.
		run("add 0 64 0 0 64 0", 2);
		assertRegion(0, 0, 1);
		// A one-block box at the largest int x still counts 1.
		assertEquals(1, run("add 2147483647 0 0 2147483647 0 0", 2));
	}

	@Test
	void deleteRemovesOnlyTheBox() throws Exception {
		run("add -1 64 0 1 64 0", 2);
		assertEquals(2, run("delete -1 64 0 0 64 0", 2));
		assertEquals("[CalvoTix] Removed 2 positions from 2 regions.", feedback.get(1));
		assertRegion(-1);
		assertRegion(0, 1);
	}

	@Test
	void failuresAnswerAndWriteNothing() throws Exception {
		assertTrue(assertThrows(CommandSyntaxException.class, () -> run("add -2000000000 0 0 2000000000 0 0", 2))
			.getMessage().startsWith("[CalvoTix] Box too large"));
		assertThrows(CommandSyntaxException.class, () -> run("add 0 64 0 0 64 0", 1));
		assertFalse(Files.exists(regions));

		Files.createDirectories(regions);
		Files.writeString(regions.resolve("r.0.0.wam"), "not a region");
		// A file that is not a stored tag makes add and delete answer 0 and report failure instead
		// of throwing.
		assertEquals(0, run("add 0 64 0 0 64 0", 2));
		assertEquals(0, run("delete 0 64 0 0 64 0", 2));
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
		assertEquals(0, run("add 0 64 0 0 64 0", 2));
		assertTrue(feedback.get(0).startsWith("[CalvoTix] Failed to write WAM data"));
		assertTrue(feedback.get(1).startsWith("[CalvoTix] Failed to update WAM data"));
		assertTrue(feedback.get(2).startsWith("[CalvoTix] No active WAM store"));
	}
}
