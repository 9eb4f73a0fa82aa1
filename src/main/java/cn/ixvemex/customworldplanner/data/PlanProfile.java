package cn.ixvemex.customworldplanner.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * A saved world plan: its size settings and the painted cells. PlanRepository stores it as JSON
 * through Gson, which fills the public fields directly.
 */
public final class PlanProfile {
    public String id;
    public String name;
    public int radius = 1000;
    public int cellSize = 16;
    public float transitionScale = 1.0F;
    public List<PlanCell> cells = new ArrayList<>();
    // Position in cells by packed (x, z), so lookups stay fast on large plans. Gson skips transient
    // fields and leaves this null; it is rebuilt on the first lookup after Gson, copy or normalize.
    private transient Map<Long, Integer> index;

    public static PlanProfile createDefault(final String name) {
        final PlanProfile profile = new PlanProfile();
        profile.id = UUID.randomUUID().toString();
        profile.name = name;
        return profile;
    }

    /**
     * Deep copy with the same id: editing the copy's cells never changes this profile.
     */
    public PlanProfile copy() {
        final PlanProfile result = new PlanProfile();
        result.id = this.id;
        result.name = this.name;
        result.radius = this.radius;
        result.cellSize = this.cellSize;
        result.transitionScale = this.transitionScale;
        if (this.cells != null) {
            for (final PlanCell cell : this.cells) {
                if (cell != null) result.cells.add(cell.copy());
            }
        }
        return result;
    }

    /**
     * Deep copy saved as a separate plan: a new id and the name marked as a copy.
     */
    public PlanProfile duplicate() {
        final PlanProfile result = this.copy();
        result.id = UUID.randomUUID().toString();
        result.name = this.name + " 副本";
        return result;
    }

    /**
     * Repairs what a hand-edited or older file may hold and clamps the settings to the ranges the
     * editor accepts. Null and empty cells are dropped, and a later cell at the same coordinates
     * replaces an earlier one. Running it twice changes nothing more.
     */
    public void normalize() {
        // A missing id gets a new one, so the file is never saved as "null.json".
        if (this.id == null || this.id.isBlank()) this.id = UUID.randomUUID().toString();
        if (this.name == null || this.name.isBlank()) this.name = "未命名规划";
        this.radius = Math.max(16, Math.min(29_000_000, this.radius));
        this.cellSize = Math.max(4, Math.min(4096, this.cellSize));
        this.transitionScale = Float.isNaN(this.transitionScale)
                ? 1.0F : Math.max(0.0F, Math.min(8.0F, this.transitionScale));
        final Map<Long, PlanCell> byKey = new LinkedHashMap<>();
        if (this.cells != null) {
            for (final PlanCell cell : this.cells) {
                if (cell == null) continue;
                cell.normalize();
                if (!cell.isEmpty()) byKey.put(key(cell.x, cell.z), cell);
            }
        }
        this.cells = new ArrayList<>(byKey.values());
        this.index = null;
    }

    public static int clampForceWeight(final int weight) {
        return Math.max(1, Math.min(100, weight));
    }

    // Forced entities spawn at this Y, so it stays inside the overworld's build height.
    public static int clampForceHeight(final int height) {
        return Math.max(-64, Math.min(319, height));
    }

    public PlanCell getCell(final int x, final int z) {
        final Integer slot = this.cellIndex().get(key(x, z));
        return slot == null ? null : this.cells.get(slot);
    }

    /**
     * True when any block of the cell lies in the world square -radius..radius on both axes.
     */
    public boolean containsCell(final int x, final int z) {
        return this.overlapsWorld(x) && this.overlapsWorld(z);
    }

    public void paintBiome(final int x, final int z, final String biome) {
        this.paint(x, z, cell -> cell.biome = biome);
    }

    public void clearBiome(final int x, final int z) {
        this.clear(x, z, cell -> cell.biome = "");
    }

    public void paintEntityRule(final int x, final int z, final FilterMode mode, final Collection<String> entries) {
        this.paint(x, z, cell -> {
            cell.entityMode = mode;
            cell.entities = new LinkedHashSet<>(entries);
        });
    }

    public void clearEntityRule(final int x, final int z) {
        this.clear(x, z, cell -> {
            cell.entityMode = FilterMode.NONE;
            cell.entities = new LinkedHashSet<>();
        });
    }

    public void paintForcedEntityRule(final int x, final int z, final Collection<String> entries,
                                      final int weight, final int height) {
        this.paint(x, z, cell -> {
            cell.forcedEntities = new LinkedHashSet<>(entries);
            cell.forcedEntityWeight = clampForceWeight(weight);
            cell.forcedEntityHeight = clampForceHeight(height);
        });
    }

    public void clearForcedEntityRule(final int x, final int z) {
        this.clear(x, z, cell -> cell.forcedEntities = new LinkedHashSet<>());
    }

    public void paintStructureRule(final int x, final int z, final FilterMode mode, final Collection<String> entries) {
        this.paint(x, z, cell -> {
            cell.structureMode = mode;
            cell.structures = new LinkedHashSet<>(entries);
        });
    }

    public void clearStructureRule(final int x, final int z) {
        this.clear(x, z, cell -> {
            cell.structureMode = FilterMode.NONE;
            cell.structures = new LinkedHashSet<>();
        });
    }

    public void paintForcedStructureRule(final int x, final int z, final Collection<String> entries, final int weight) {
        this.paint(x, z, cell -> {
            cell.forcedStructures = new LinkedHashSet<>(entries);
            cell.forcedStructureWeight = clampForceWeight(weight);
        });
    }

    public void clearForcedStructureRule(final int x, final int z) {
        this.clear(x, z, cell -> cell.forcedStructures = new LinkedHashSet<>());
    }

    private void paint(final int x, final int z, final Consumer<PlanCell> change) {
        PlanCell cell = this.getCell(x, z);
        if (cell == null) {
            cell = new PlanCell(x, z);
            this.index.put(key(x, z), this.cells.size());
            this.cells.add(cell);
        }
        change.accept(cell);
        this.removeIfEmpty(cell);
    }

    private void clear(final int x, final int z, final Consumer<PlanCell> change) {
        final PlanCell cell = this.getCell(x, z);
        if (cell != null) {
            change.accept(cell);
            this.removeIfEmpty(cell);
        }
    }

    // Painting an empty value (e.g. a blank biome) must not leave an empty cell behind either.
    // The last cell moves into the gap, so erasing a large region never shifts the whole list.
    private void removeIfEmpty(final PlanCell cell) {
        if (!cell.isEmpty()) return;
        final int slot = this.index.remove(key(cell.x, cell.z));
        final PlanCell last = this.cells.remove(this.cells.size() - 1);
        if (last != cell) {
            this.cells.set(slot, last);
            this.index.put(key(last.x, last.z), slot);
        }
    }

    private Map<Long, Integer> cellIndex() {
        if (this.index == null) {
            if (this.cells == null) this.cells = new ArrayList<>();
            this.cells.removeIf(cell -> cell == null);
            this.index = new HashMap<>();
            for (int slot = 0; slot < this.cells.size(); slot++) {
                final PlanCell cell = this.cells.get(slot);
                this.index.put(key(cell.x, cell.z), slot);
            }
        }
        return this.index;
    }

    private boolean overlapsWorld(final int cell) {
        // long, so cell * cellSize cannot overflow for cells far outside the world.
        final long min = (long) cell * this.cellSize;
        return min <= this.radius && min + this.cellSize - 1L >= -this.radius;
    }

    // x in the low 32 bits, z in the high 32 bits, times an odd constant: still one key per cell,
    // but Long.hashCode no longer collapses to x ^ z, which collides for every mirrored pair.
    private static long key(final int x, final int z) {
        return (((long) x & 0xFFFFFFFFL) | ((long) z << 32)) * 0x9E3779B97F4A7C15L;
    }
}
