/*
 * Holds one mutable plan cell at x, z: an optional biome id plus entity and structure rules, each
 * with a FilterMode, its id set, a set of forced ids and a forced weight, and a forced height for
 * entities. copy builds an independent cell with new sets. isEmpty is true only when there is no
 * biome and none of the four rule kinds is present. normalize replaces null fields, removes blank
 * ids and clamps the numbers, so the cell is usable after loose input.
 */
package cn.ixvemex.customworldplanner.data;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PlanCell {
    public int x;
    public int z;
    public String biome = "";
    public FilterMode entityMode = FilterMode.NONE;
    public Set<String> entities = new LinkedHashSet<>();
    public Set<String> forcedEntities = new LinkedHashSet<>();
    public int forcedEntityWeight = 50;
    public int forcedEntityHeight = 64;
    public FilterMode structureMode = FilterMode.NONE;
    public Set<String> structures = new LinkedHashSet<>();
    public Set<String> forcedStructures = new LinkedHashSet<>();
    public int forcedStructureWeight = 50;

    public PlanCell() {
    }

    public PlanCell(final int x, final int z) {
        this.x = x;
        this.z = z;
    }

    public PlanCell(final int x, final int z, final String biome) {
        this(x, z);
        this.biome = biome;
    }

    /**
     * Each set is rebuilt, so editing the copy's sets leaves the original untouched.
     */
    public PlanCell copy() {
        final PlanCell result = new PlanCell(this.x, this.z, this.biome);
        result.entityMode = this.entityMode;
        result.entities = new LinkedHashSet<>(this.entities);
        result.forcedEntities = new LinkedHashSet<>(this.forcedEntities);
        result.forcedEntityWeight = this.forcedEntityWeight;
        result.forcedEntityHeight = this.forcedEntityHeight;
        result.structureMode = this.structureMode;
        result.structures = new LinkedHashSet<>(this.structures);
        result.forcedStructures = new LinkedHashSet<>(this.forcedStructures);
        result.forcedStructureWeight = this.forcedStructureWeight;
        return result;
    }

    public boolean hasBiome() {
        return this.biome != null && !this.biome.isBlank();
    }

    public boolean hasEntityRule() {
        // Listed ids count as a rule even under NONE, so a cell whose mode was cycled back to NONE
        // with its list kept is still not empty.
        return this.entityMode != FilterMode.NONE || !this.entities.isEmpty();
    }

    public boolean hasForcedEntityRule() {
        return !this.forcedEntities.isEmpty();
    }

    public boolean hasStructureRule() {
        return this.structureMode != FilterMode.NONE || !this.structures.isEmpty();
    }

    public boolean hasForcedStructureRule() {
        return !this.forcedStructures.isEmpty();
    }

    public boolean isEmpty() {
        return !this.hasBiome() && !this.hasEntityRule() && !this.hasForcedEntityRule()
                && !this.hasStructureRule() && !this.hasForcedStructureRule();
    }

    /**
     * For example, a null biome becomes "" and " minecraft:plains " loses its spaces. Null sets
     * become empty sets, and null or blank ids are dropped from existing ones. The height is
     * passed through PlanProfile.clampForceHeight.
     */
    public void normalize() {
        this.biome = this.biome == null ? "" : this.biome.strip();
        if (this.entityMode == null) this.entityMode = FilterMode.NONE;
        if (this.entities == null) this.entities = new LinkedHashSet<>();
        else this.entities.removeIf(id -> id == null || id.isBlank());
        if (this.forcedEntities == null) this.forcedEntities = new LinkedHashSet<>();
        else this.forcedEntities.removeIf(id -> id == null || id.isBlank());
        this.forcedEntityWeight = clampWeight(this.forcedEntityWeight);
        this.forcedEntityHeight = PlanProfile.clampForceHeight(this.forcedEntityHeight);
        if (this.structureMode == null) this.structureMode = FilterMode.NONE;
        if (this.structures == null) this.structures = new LinkedHashSet<>();
        else this.structures.removeIf(id -> id == null || id.isBlank());
        if (this.forcedStructures == null) this.forcedStructures = new LinkedHashSet<>();
        else this.forcedStructures.removeIf(id -> id == null || id.isBlank());
        this.forcedStructureWeight = clampWeight(this.forcedStructureWeight);
    }

    // Non-positive weights fall back to the default of 50
    private static int clampWeight(final int weight) {
        // Positive weights are capped at 100, e.g. 150 becomes 100 and 37 stays 37.
        return weight <= 0 ? 50 : Math.max(1, Math.min(100, weight));
    }
}
