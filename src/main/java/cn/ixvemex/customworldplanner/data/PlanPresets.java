/*
 * Builds the built-in plans. Each preset pairs an id, a display name and a description with a
 * world radius, a cell size and a layout rule, which maps a cell centre to a vanilla biome name.
 * create() finds a preset by id and has build() turn it into a fresh PlanProfile. build() walks
 * every cell that touches the world square, scales the cell centre so the world edge sits at -1
 * and 1, and paints whatever the layout returns. The layouts are pure functions of (u, v) and use
 * only the shared helpers sector() and pick(), so a preset gives the same biomes on every run.
 */
package cn.ixvemex.customworldplanner.data;

import java.util.List;
import java.util.Optional;

/**
 * The built-in overworld presets. Each one is an ordinary plan whose every cell inside the radius
 * gets a vanilla overworld biome from a small deterministic rule, so it can be edited freely.
 */
public final class PlanPresets {
    /**
     * This order is the order definitions() returns. create() takes the first match, so if two
     * presets shared an id, only the earlier one could be built.
     */
    private static final List<Preset> PRESETS = List.of(
            new Preset("archipelago", "群岛", "温暖海域中散布着大小岛屿，岛心是丛林与森林，四周环绕沙滩。",
                    2048, 64, PlanPresets::archipelago),
            new Preset("continent", "大陆与海岸", "一块居中的大陆，中央高地向外过渡为平原森林，外侧是海岸与深海。",
                    2048, 96, PlanPresets::continent),
            new Preset("seasons", "四季环带", "由中心向外依次为春、夏、秋、冬四道环带。",
                    1536, 64, PlanPresets::seasons),
            new Preset("desert_oasis", "沙漠绿洲", "广阔沙漠中分布七处绿洲，边缘是恶地。",
                    2048, 128, PlanPresets::desertOasis),
            new Preset("frozen_north", "冰封北境", "由南向北从针叶林过渡到雪原、冰峰与冰封海洋。",
                    1536, 64, PlanPresets::frozenNorth),
            new Preset("rainforest", "热带雨林", "蜿蜒大河穿过茂密丛林，河岸是红树林沼泽，外围为暖水海洋。",
                    1536, 64, PlanPresets::rainforest),
            new Preset("mountain_canyon", "山脉峡谷", "一道恶地峡谷横穿群山，两侧逐级升高直到雪峰。",
                    1536, 64, PlanPresets::mountainCanyon),
            new Preset("mushroom_isles", "蘑菇海岛", "深海中央的蘑菇岛，周围环绕五座小蘑菇岛。",
                    1024, 48, PlanPresets::mushroomIsles),
            new Preset("river_plains", "河流平原", "交错河流滋润的开阔平原，点缀森林与花海，交汇处是沼泽。",
                    1536, 64, PlanPresets::riverPlains),
            new Preset("cherry_valley", "樱花山谷", "樱花林铺满河谷，两侧草甸与雪坡一路升向尖峭山峰。",
                    1536, 64, PlanPresets::cherryValley));

    private PlanPresets() {
    }

    /**
     * Only the text the chooser shows. Radius, cell size and layout stay inside Preset.
     */
    public record Definition(String id, String name, String description) {
    }

    public static List<Definition> definitions() {
        // Stream.toList gives a new unmodifiable list on each call.
        return PRESETS.stream().map(Preset::definition).toList();
    }

    /**
     * Builds a new plan (new id, named after the preset). An unknown id gives an empty Optional.
     */
    public static Optional<PlanProfile> create(final String id) {
        // A null or unknown id matches nothing, because String.equals(null) is false, so the
        // result is empty rather than an exception.
        return PRESETS.stream().filter(preset -> preset.definition().id().equals(id)).findFirst()
                .map(PlanPresets::build);
    }

    private static PlanProfile build(final Preset preset) {
        // createDefault draws a random UUID, so each call gives a separate plan even for the same
        // preset.
        final PlanProfile profile = PlanProfile.createDefault(preset.definition().name());
        profile.radius = preset.radius();
        profile.cellSize = preset.cellSize();
        // floorDiv(-r, size)..floorDiv(r, size) are exactly the cells that meet the world square.
        final int min = Math.floorDiv(-preset.radius(), preset.cellSize());
        final int max = Math.floorDiv(preset.radius(), preset.cellSize());
        for (int x = min; x <= max; x++) {
            for (int z = min; z <= max; z++) {
                // The rule sees the cell centre scaled so the world edge is at -1 and 1.
                final double u = (x + 0.5) * preset.cellSize() / preset.radius();
                final double v = (z + 0.5) * preset.cellSize() / preset.radius();
                profile.paintBiome(x, z, "minecraft:" + preset.layout().biome(u, v));
            }
        }
        return profile;
    }

    // Warm sea with a lattice of islands that shrink towards the edge.
    private static String archipelago(final double u, final double v) {
        // Cosine peaks repeat every 1/3 on each axis. The centre gives 1 * 1 - 0 = 1, so it is
        // always land. The distance term lowers the peaks outward: at (2/3, 2/3) h is 1 - 0.3 *
        // 0.943 = 0.717, still an island.
        final double h = Math.cos(u * 3.0 * Math.PI) * Math.cos(v * 3.0 * Math.PI) - 0.3 * Math.hypot(u, v);
        if (h > 0.45) {
            // Each island takes a biome from its lattice position. At the centre the index is 0,
            // giving jungle. At (-1/3, -1/3) it is -1 - 3 = -4, and pick maps that to 1, giving
            // forest.
            return pick(Math.round(u * 3.0) + 3 * Math.round(v * 3.0), "jungle", "forest", "bamboo_jungle", "cherry_grove", "savanna");
        }
        if (h > 0.3) return "beach";
        if (h > 0.0) return "warm_ocean";
        return h > -0.4 ? "lukewarm_ocean" : "deep_lukewarm_ocean";
    }

    private static String continent(final double u, final double v) {
        // sin(5 * angle) adds five lobes that move the coast by up to 0.07 either way.
        final double d = Math.hypot(u, v) + 0.07 * Math.sin(5.0 * Math.atan2(v, u));
        if (d > 0.85) return "deep_ocean";
        if (d > 0.66) return "ocean";
        // Slice 0 of 5 covers atan2(v, u) from -180° to -108°.
        if (d > 0.6) return sector(u, v, 5) == 0 ? "stony_shore" : "beach";
        // Tested after the coast branches, so the wavy river never crosses shore or sea. It is
        // tested before the peaks, so at the centre, where |0 - 0| < 0.05, it wins over
        // stony_peaks.
        if (Math.abs(u - 0.1 * Math.sin(v * 6.0)) < 0.05) return "river";
        if (d < 0.12) return "stony_peaks";
        if (d < 0.25) return "meadow";
        return pick(sector(u, v, 6), "plains", "forest", "birch_forest", "dark_forest", "sunflower_plains", "taiga");
    }

    private static String seasons(final double u, final double v) {
        final double d = Math.hypot(u, v);
        final int s = sector(u, v, 8);
        // With 8 slices and 2 options, the biomes alternate around the ring. With 3 options,
        // floorMod gives 0,1,2,0,1,2,0,1, so the slices are not shared evenly.
        if (d < 0.25) return pick(s, "cherry_grove", "flower_forest");
        if (d < 0.5) return pick(s, "plains", "sunflower_plains", "forest");
        if (d < 0.75) return pick(s, "birch_forest", "old_growth_birch_forest", "dark_forest");
        // Only corner cells pass 1.05.
        return d < 1.05 ? pick(s, "snowy_plains", "snowy_taiga") : "ice_spikes";
    }

    // Oases at the centre and six around a ring.
    private static String desertOasis(final double u, final double v) {
        // Takes the least distance to seven centres: the origin and six points 0.55 out, 60°
        // apart.
        double oasis = Math.hypot(u, v);
        for (int i = 0; i < 6; i++) {
            final double angle = i * Math.PI / 3.0;
            oasis = Math.min(oasis, Math.hypot(u - 0.55 * Math.cos(angle), v - 0.55 * Math.sin(angle)));
        }
        if (oasis < 0.07) return "river";
        if (oasis < 0.14) return "sparse_jungle";
        if (oasis < 0.2) return "savanna";
        // Badlands only appear beyond 0.9, after the oasis tests have failed.
        if (Math.hypot(u, v) > 0.9) return pick(sector(u, v, 7), "badlands", "eroded_badlands", "wooded_badlands");
        return "desert";
    }

    // North is negative z: bands from taiga in the south to frozen sea in the north.
    private static String frozenNorth(final double u, final double v) {
        // t grows with v, so bands run from negative v (frozen sea) to positive v (taiga), bent by
        // a small sine of u.
        final double t = v + 0.08 * Math.sin(u * 5.0);
        if (t < -0.8) return "deep_frozen_ocean";
        if (t < -0.55) return "frozen_ocean";
        if (t < -0.47) return "snowy_beach";
        // Tested after the sea and beach branches, and limited to t < 0.6, so the river runs only
        // through the snow bands.
        if (Math.abs(u - 0.15 * Math.sin(v * 4.0)) < 0.045 && t < 0.6) return "frozen_river";
        if (t < -0.25) return u < -0.3 ? "frozen_peaks" : u < 0.3 ? "snowy_slopes" : "grove";
        if (t < 0.2) return Math.sin(u * 9.0) * Math.sin(v * 7.0) > 0.4 ? "ice_spikes" : "snowy_plains";
        if (t < 0.6) return "snowy_taiga";
        return u < 0.0 ? "taiga" : "old_growth_spruce_taiga";
    }

    private static String rainforest(final double u, final double v) {
        final double d = Math.hypot(u, v);
        if (d > 1.1) return "lukewarm_ocean";
        if (d > 0.92) return "warm_ocean";
        if (d > 0.85) return "beach";
        // Horizontal offset from a sine curve that runs along v. The mangrove band is 0.045..0.12
        // on each side, and all of it is inside d <= 0.85, because the sea and beach are tested
        // first.
        final double river = Math.abs(u - 0.2 * Math.sin(v * Math.PI * 1.5));
        if (river < 0.045) return "river";
        if (river < 0.12) return "mangrove_swamp";
        if (d > 0.7) return "sparse_jungle";
        return Math.sin(u * 7.0) * Math.sin(v * 7.0) > 0.5 ? "bamboo_jungle" : "jungle";
    }

    // A canyon along the x axis; the land rises with the distance from it.
    private static String mountainCanyon(final double u, final double v) {
        // c is the distance from a wavy line along u. alt flips with the sign of sin(6u), so each
        // band alternates between two biomes every π/6 (about 0.52) along the canyon.
        final double c = Math.abs(v - 0.12 * Math.sin(u * 4.0));
        final boolean alt = Math.sin(u * 6.0) > 0.0;
        if (c < 0.045) return "river";
        if (c < 0.12) return alt ? "eroded_badlands" : "badlands";
        if (c < 0.2) return "wooded_badlands";
        if (c < 0.35) return alt ? "windswept_hills" : "windswept_forest";
        if (c < 0.5) return alt ? "meadow" : "grove";
        if (c < 0.7) return alt ? "snowy_slopes" : "stony_peaks";
        return alt ? "jagged_peaks" : "frozen_peaks";
    }

    // One large island in the middle and five small ones on a ring.
    private static String mushroomIsles(final double u, final double v) {
        // Signed distances: negative inside an island. The centre island has radius 0.2, and the
        // small ones have radius 0.09, 0.62 out.
        final double centre = Math.hypot(u, v) - 0.2;
        double island = centre;
        for (int i = 0; i < 5; i++) {
            // Steps of 72°, starting at -90°.
            final double angle = i * Math.PI * 0.4 - Math.PI / 2.0;
            island = Math.min(island, Math.hypot(u - 0.62 * Math.cos(angle), v - 0.62 * Math.sin(angle)) - 0.09);
        }
        if (island < 0.0) return "mushroom_fields";
        // An ocean ring 0.1 wide around every island, deep water beyond it.
        if (island < 0.1) return "ocean";
        return Math.hypot(u, v) > 1.0 ? "deep_cold_ocean" : "deep_ocean";
    }

    private static String riverPlains(final double u, final double v) {
        final double alongX = Math.abs(v - 0.1 * Math.sin(u * 5.0));
        final double alongZ = Math.abs(u - 0.1 * Math.sin(v * 4.0));
        // The two rivers meet at the origin, and testing the swamp first puts it over their
        // junction.
        if (Math.hypot(u, v) < 0.15) return "swamp";
        if (alongX < 0.045 || alongZ < 0.045) return "river";
        if (alongX < 0.1 || alongZ < 0.1) return "sunflower_plains";
        final double patch = Math.sin(u * 8.0 + 1.0) * Math.sin(v * 7.0);
        if (patch > 0.8) return "flower_forest";
        if (patch > 0.5) return "forest";
        return Math.hypot(u, v) > 1.0 ? "birch_forest" : "plains";
    }

    // A valley along the z axis; the land rises with the distance from its river.
    private static String cherryValley(final double u, final double v) {
        // Distance from a wavy river along v. Bands rise from cherry grove to peaks, and where a
        // band has two variants, v < 0 takes the first one.
        final double c = Math.abs(u - 0.1 * Math.sin(v * 3.0));
        if (c < 0.045) return "river";
        if (c < 0.3) return Math.sin(v * 6.0 + u * 4.0) > 0.75 ? "meadow" : "cherry_grove";
        if (c < 0.45) return "meadow";
        if (c < 0.6) return v < 0.0 ? "grove" : "windswept_forest";
        if (c < 0.8) return "snowy_slopes";
        return v < 0.0 ? "frozen_peaks" : "jagged_peaks";
    }

    // Which of n equal angular slices around the centre the point lies in.
    private static int sector(final double u, final double v, final int n) {
        // Example with n = 8: at (1, 0) the result is floor(π / 2π * 8) = 4. At (-1, 0), atan2
        // gives π, so the floor is 8, and % n folds it back to 0.
        return (int) Math.floor((Math.atan2(v, u) + Math.PI) / (2.0 * Math.PI) * n) % n;
    }

    private static String pick(final long index, final String... options) {
        // floorMod keeps negative indices in range (for example, -4 with 5 options gives 1). The
        // long parameter accepts Math.round results directly.
        return options[(int) Math.floorMod(index, (long) options.length)];
    }

    private interface Layout {
        String biome(double u, double v);
    }

    /**
     * The six-argument constructor lets PRESETS list the definition fields inline.
     */
    private record Preset(Definition definition, int radius, int cellSize, Layout layout) {
        Preset(final String id, final String name, final String description, final int radius, final int cellSize,
               final Layout layout) {
            this(new Definition(id, name, description), radius, cellSize, layout);
        }
    }
}
