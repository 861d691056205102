package com.calvotix;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The `/calvotix` operator command: {@code add} snapshots every block currently in a closed
 * axis-aligned box and merges it into CalvoTix's WAM store; {@code delete} removes every
 * position inside a box from the store.
 *
 * Both subcommands take two corner coordinates and treat the box as fully closed. The dimension
 * is always the command source's dimension. Boxes above {@link #MAX_BLOCKS_PER_INVOCATION} total
 * blocks are rejected outright; split them into smaller calls instead.
 *
 * Permission: ops only (permission level 2). Both subcommands live under the single
 * {@code /calvotix} root command.
 */
public final class DeltaCommand {

	private static final Logger LOGGER = LoggerFactory.getLogger(DeltaCommand.class);

	/**
	 * Hard cap on how many individual blocks one /calvotix invocation may touch.
	 */
	private static final long MAX_BLOCKS_PER_INVOCATION = 1_048_576L; // 2^20

	private DeltaCommand() { }

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Permission is checked once on the root, and it covers both add and delete.
		dispatcher.register(Commands.literal("calvotix")
			.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
			.then(Commands.literal("add")
				.then(corners(DeltaCommand::runAdd)))
			.then(Commands.literal("delete")
				.then(corners(DeltaCommand::runDelete))));
	}

	/**
	 * Builds {@code <x1> <y1> <z1> <x2> <y2> <z2>} for both subcommands; they only differ in
	 * which executor they register.
	 */
	private static ArgumentBuilder<CommandSourceStack, ?> corners(RangeCommandExecutor executor) {
		// These argument names must match the getInteger lookups below, or execution fails at
		// runtime.
		return Commands.argument("x1", IntegerArgumentType.integer())
			.then(Commands.argument("y1", IntegerArgumentType.integer())
				.then(Commands.argument("z1", IntegerArgumentType.integer())
					.then(Commands.argument("x2", IntegerArgumentType.integer())
						.then(Commands.argument("y2", IntegerArgumentType.integer())
							.then(Commands.argument("z2", IntegerArgumentType.integer())
								.executes(context -> executor.run(context,
									new BlockPos(
										IntegerArgumentType.getInteger(context, "x1"),
										IntegerArgumentType.getInteger(context, "y1"),
										IntegerArgumentType.getInteger(context, "z1")),
									new BlockPos(
										IntegerArgumentType.getInteger(context, "x2"),
										IntegerArgumentType.getInteger(context, "y2"),
										IntegerArgumentType.getInteger(context, "z2")))))))));
	}

	private static int runAdd(CommandContext<CommandSourceStack> context, BlockPos corner1, BlockPos corner2)
		throws CommandSyntaxException {
		CommandSourceStack source = context.getSource();
		ServerLevel level = source.getLevel();
		MinecraftServer server = source.getServer();
		WamStore store = CalvoTix.getStore(server);
		// Returns 0 without throwing, so the box is never examined when there is no store.
		if (store == null) {
			source.sendFailure(Component.literal(
				"[CalvoTix] No active WAM store for this server (this shouldn't happen while a world is running)."));
			return 0;
		}

		// Corners may be given in any order. of() sorts each axis, and both corners are inclusive.
		BoundingBox box = BoundingBox.of(corner1, corner2);
		CommandSyntaxException tooLarge = box.rejectIfLargerThan(MAX_BLOCKS_PER_INVOCATION);
		// The size check runs before any block is read, so an oversized box touches neither the
		// world nor the store.
		if (tooLarge != null) throw tooLarge;

		// This is the source's own dimension. Every stored position is interpreted within it.
		String dimension = dimensionId(level);

		// Group by region so each region is written once per command invocation.
		Map<Long, Map<Long, BlockDelta>> byRegion = new HashMap<>();
		long blocksSnapshotted = 0;
		for (BlockPos pos : box) {
			BlockState state = level.getBlockState(pos);
			BlockEntity blockEntity = level.getBlockEntity(pos);
			CompoundTag blockEntityTag = null;
			if (blockEntity != null) {
				// Full metadata so the block entity's contents are part of the snapshot.
				blockEntityTag = blockEntity.saveWithFullMetadata(level.registryAccess());
			}
			BlockDelta delta = new BlockDelta(BlockDelta.serializeState(state), blockEntityTag);
			long regionKey = regionKeyFor(pos);
			// Each position appears once, keyed by pos.asLong(). The inner map is what mergeRegion
			// receives for that region.
			byRegion.computeIfAbsent(regionKey, key -> new HashMap<>()).put(pos.asLong(), delta);
			blocksSnapshotted++;
		}

		int regionsWritten = flushToRegions(store, dimension, byRegion, /*removing*/false);
		if (regionsWritten < 0) {
			source.sendFailure(Component.literal(
				"[CalvoTix] Failed to write WAM data for one or more regions; check server logs. "
					+ "Some positions in the box may not have been saved."));
			return 0;
		}

		// The success message is built lazily by a supplier, which needs an effectively final copy
		// of the counter.
		final long finalBlocksSnapshotted = blocksSnapshotted;
		// The true flag also broadcasts the message to other operators.
		source.sendSuccess(() -> Component.translatable(
			"message.calvotix.addSuccess", finalBlocksSnapshotted, regionsWritten), true);
		// The command result is an int, so the count is clamped. The cap of 2^20 already keeps it
		// far below Integer.MAX_VALUE.
		return (int) Math.min(blocksSnapshotted, Integer.MAX_VALUE);
	}

	private static int runDelete(CommandContext<CommandSourceStack> context, BlockPos corner1, BlockPos corner2)
		throws CommandSyntaxException {
		CommandSourceStack source = context.getSource();
		ServerLevel level = source.getLevel();
		MinecraftServer server = source.getServer();
		WamStore store = CalvoTix.getStore(server);
		if (store == null) {
			source.sendFailure(Component.literal(
				"[CalvoTix] No active WAM store for this server (this shouldn't happen while a world is running)."));
			return 0;
		}

		BoundingBox box = BoundingBox.of(corner1, corner2);
		CommandSyntaxException tooLarge = box.rejectIfLargerThan(MAX_BLOCKS_PER_INVOCATION);
		if (tooLarge != null) throw tooLarge;

		String dimension = dimensionId(level);

		Map<Long, Set<Long>> byRegion = new HashMap<>();
		long blocksMarkedForRemoval = 0;
		for (BlockPos pos : box) {
			long regionKey = regionKeyFor(pos);
			// A set is enough here because delete carries only positions, with no state.
			byRegion.computeIfAbsent(regionKey, key -> new HashSet<>()).add(pos.asLong());
			blocksMarkedForRemoval++;
		}

		int regionsWritten = removeFromRegions(store, dimension, byRegion);
		if (regionsWritten < 0) {
			source.sendFailure(Component.literal(
				"[CalvoTix] Failed to update WAM data for one or more regions; check server logs. "
					+ "Some positions in the box may not have been removed."));
			return 0;
		}

		final long finalBlocksMarkedForRemoval = blocksMarkedForRemoval;
		source.sendSuccess(() -> Component.translatable(
			"message.calvotix.removeSuccess", finalBlocksMarkedForRemoval, regionsWritten), true);
		return (int) Math.min(blocksMarkedForRemoval, Integer.MAX_VALUE);
	}

	private static int flushToRegions(
		WamStore store, String dimension, Map<Long, Map<Long, BlockDelta>> byRegion, boolean removing) {
		int written = 0;
		// HashMap order is unspecified, so which regions are already written at a failure is not
		// predictable.
		for (Map.Entry<Long, Map<Long, BlockDelta>> entry : byRegion.entrySet()) {
			int regionX = unpackRegionX(entry.getKey());
			int regionZ = unpackRegionZ(entry.getKey());
			try {
				store.mergeRegion(dimension, regionX, regionZ, entry.getValue());
				written++;
			} catch (IOException e) {
				LOGGER.error("[CalvoTix] /calvotix add failed to write region {},{} for {}.", regionX, regionZ, dimension, e);
				// Stops at the first failing region and returns -1. Regions merged before it stay
				// written, and the remaining ones are never attempted, so the store can hold part
				// of the box.
				return -1;
			}
		}
		return written;
	}

	private static int removeFromRegions(WamStore store, String dimension, Map<Long, Set<Long>> byRegion) {
		int written = 0;
		for (Map.Entry<Long, Set<Long>> entry : byRegion.entrySet()) {
			int regionX = unpackRegionX(entry.getKey());
			int regionZ = unpackRegionZ(entry.getKey());
			try {
				store.removeRegion(dimension, regionX, regionZ, entry.getValue());
				written++;
			} catch (IOException e) {
				LOGGER.error("[CalvoTix] /calvotix delete failed to update region {},{} for {}.", regionX, regionZ, dimension, e);
				// The failure behaves the same as in flushToRegions. Earlier regions stay removed
				// and later ones are skipped.
				return -1;
			}
		}
		return written;
	}

	/**
	 * Packs the region's (regionX, regionZ) pair into a single long so it can key a HashMap
	 * without needing a wrapper object: regionX in the high half, regionZ in the low half.
	 */
	private static long regionKeyFor(BlockPos pos) {
		// An arithmetic shift floors toward negative infinity, so block x = -1 maps to chunk -1,
		// not chunk 0. The region grouping depends on that.
		ChunkPos chunk = new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
		return packRegionKey(chunk.getRegionX(), chunk.getRegionZ());
	}

	private static long packRegionKey(int regionX, int regionZ) {
		// regionZ is masked to 32 bits so that a negative Z does not sign-extend into regionX's
		// half. For example, regionX = -1 and regionZ = -2 pack to 0xFFFFFFFF_FFFFFFFE. The unpack
		// methods then give back -1 through the arithmetic shift and -2 through the int cast.
		return ((long) regionX << 32) ^ (regionZ & 0xFFFFFFFFL);
	}

	private static int unpackRegionX(long key) {
		return (int) (key >> 32);
	}

	private static int unpackRegionZ(long key) {
		return (int) key;
	}

	private static String dimensionId(ServerLevel level) {
		return level.dimension().identifier().toString();
	}

	@FunctionalInterface
	private interface RangeCommandExecutor {
		int run(CommandContext<CommandSourceStack> context, BlockPos from, BlockPos to)
			throws CommandSyntaxException;
	}

	/**
	 * Inclusive min/max corner pair. Iterated in x-fastest order (x, then y, then z).
	 */
	private static final class BoundingBox implements Iterable<BlockPos> {
		private final int minX, minY, minZ, maxX, maxY, maxZ;

		private BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
			this.minX = minX;
			this.minY = minY;
			this.minZ = minZ;
			this.maxX = maxX;
			this.maxY = maxY;
			this.maxZ = maxZ;
		}

		static BoundingBox of(BlockPos a, BlockPos b) {
			return new BoundingBox(
				Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
				Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
		}

		long blockCount() {
			// Each extent is widened to long before the subtraction, since corners two billion
			// apart overflow an int difference, and a box of 2000 by 384 by 2000 the product.
			long dx = (long) maxX - minX + 1;
			long dy = (long) maxY - minY + 1;
			long dz = (long) maxZ - minZ + 1;
			return dx * dy * dz;
		}

		CommandSyntaxException rejectIfLargerThan(long limit) {
			long count = blockCount();
			if (count <= limit) return null;
			return new SimpleCommandExceptionType(
				Component.literal(
					"[CalvoTix] Box too large: " + count + " blocks requested, limit is " + limit
						+ ". Split this into smaller /calvotix calls."))
				.create();
		}

		@Override
		public Iterator<BlockPos> iterator() {
			return new Iterator<>() {
				int x = minX, y = minY, z = minZ;
				boolean done = false;

				@Override
				public boolean hasNext() {
					return !done;
				}

				@Override
				public BlockPos next() {
					// The position is captured before the counters advance. done only turns true
					// after the last corner has been returned, so a 1x1x1 box still yields exactly
					// one position. BoundingBox.of orders min and max, so every box holds at least
					// one block.
					BlockPos result = new BlockPos(x, y, z);
					if (x++ == maxX) {
						x = minX;
						if (y++ == maxY) {
							y = minY;
							// Once done is set, the x, y and z fields sit past the box. hasNext is
							// the only guard against reading them again.
							if (z++ == maxZ) done = true;
						}
					}
					return result;
				}
			};
		}
	}
}
