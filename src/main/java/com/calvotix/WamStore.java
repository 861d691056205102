package com.calvotix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/**
 * The WAM store: a compressed NBT file a dimension and region, keying each {@link BlockDelta} by
 * {@code BlockPos.asLong()}.
 */
public final class WamStore {

	private final Path root;

	public WamStore(Path root) {
		this.root = root;
	}

	/** A position snapshotted again is replaced, and the region's other positions stay. */
	public void mergeRegion(String dimension, int regionX, int regionZ, Map<Long, BlockDelta> deltas)
		throws IOException {
		Path file = regionFile(dimension, regionX, regionZ);
		// A missing file starts an empty region, and an existing one is read in full so positions
		// not in deltas are written back unchanged. A read that throws leaves the file as it was.
		CompoundTag region = Files.exists(file) ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()) : new CompoundTag();
		deltas.forEach((pos, delta) -> region.put(Long.toString(pos), delta.toTag()));
		// Folders are made only here, so nothing appears on disk until a first merge.
		Files.createDirectories(file.getParent());
		NbtIo.writeCompressed(region, file);
	}

	/** A region that has no file has nothing to remove, and stays without one. */
	public void removeRegion(String dimension, int regionX, int regionZ, Set<Long> positions) throws IOException {
		Path file = regionFile(dimension, regionX, regionZ);
		if (!Files.exists(file)) return;
		CompoundTag region = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
		// Positions absent from the file are skipped, and the file is rewritten even if it ends up
		// empty.
		positions.forEach(pos -> region.remove(Long.toString(pos)));
		NbtIo.writeCompressed(region, file);
	}

	private Path regionFile(String dimension, int regionX, int regionZ) {
		// minecraft:overworld becomes minecraft/overworld, as a file name may not hold a colon.
		return root.resolve(dimension.replace(':', '/')).resolve("r." + regionX + "." + regionZ + ".wam");
	}
}
