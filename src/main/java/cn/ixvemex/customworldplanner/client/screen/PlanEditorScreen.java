/*
 * Provides a grid editor for a PlanProfile, opened on top of a CreateWorldScreen. The left canvas
 * shows the plan's cells on one of five layers: biome, entity filter, forced entity, structure
 * filter and forced structure. The right panel sets the brush for the active layer. Mouse input on
 * the canvas goes through beginEdit and continueEdit into applyBrushLine or fillLayer, and both
 * end in applyLayerValue, the one place that checks blockingPaintCondition and writes to the
 * profile. The panel buttons, the registry pickers and Shift-sampling all change the per-layer
 * brush fields, so refreshControlLabels must run after any of them. Saving first copies the text
 * boxes into the profile through syncFields and checks every forced rule, then writes through
 * PlanRepository and can also apply the plan before leaving.
 */
package cn.ixvemex.customworldplanner.client.screen;

import cn.ixvemex.customworldplanner.client.WorldCreationPlanController;
import cn.ixvemex.customworldplanner.data.FilterMode;
import cn.ixvemex.customworldplanner.data.PlanCell;
import cn.ixvemex.customworldplanner.data.PlanProfile;
import cn.ixvemex.customworldplanner.data.PlanRepository;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.registries.ForgeRegistries;

public final class PlanEditorScreen extends Screen {
    /**
     * Upper bound on how many cells one fill may collect. fillLayer accepts exactly this many and
     * returns -1 as soon as the 100,001st matching cell is found, before any cell has been
     * changed.
     */
    private static final int MAX_FILL_CELLS = 100_000;

    /**
     * The five paint layers. A cell holds one independent value per layer, and erasing, sampling,
     * filling and canvas colouring act only on activeLayer. displayName is the text shown on the
     * layer button and in status messages.
     */
    private enum Layer {
        BIOME("群系地形"),
        ENTITY("生物黑白名单"),
        FORCED_ENTITY("强制生物"),
        STRUCTURE("结构黑白名单"),
        FORCED_STRUCTURE("强制结构");

        private final String displayName;

        Layer(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Cycles in declaration order and wraps around, so five presses of the layer button lead
         * back to BIOME.
         */
        private Layer next() {
            return switch (this) {
                case BIOME -> ENTITY;
                case ENTITY -> FORCED_ENTITY;
                case FORCED_ENTITY -> STRUCTURE;
                case STRUCTURE -> FORCED_STRUCTURE;
                case FORCED_STRUCTURE -> BIOME;
            };
        }
    }

    /**
     * BRUSH paints discs along the drag path. FILL replaces the four-connected region around the
     * clicked cell. cycleTool toggles between the two.
     */
    private enum Tool {
        BRUSH("画笔"),
        FILL("连通填充");

        private final String displayName;

        Tool(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * Used as the screen to return to after applying, and as the source of the biome and structure
     * registries. profile is edited in place and is written out only by saveAndReturn.
     */
    private final CreateWorldScreen createWorldScreen;
    private final PlanProfile profile;

    private EditBox nameBox;
    private EditBox radiusBox;
    private EditBox cellSizeBox;
    private EditBox transitionBox;
    private Button layerButton;
    private Button toolButton;
    private Button biomeButton;
    private Button ruleModeButton;
    private Button ruleListButton;
    private Button weightMinusButton;
    private Button weightPlusButton;
    private EditBox forceHeightBox;
    /**
     * Row y of the height box, kept so the render pass can draw the Y label beside it.
     */
    private int forceHeightY;

    /**
     * Brush state, with one set of fields per layer. None of these fields is cleared on a layer
     * switch, so returning to a layer brings back its last brush. The entry sets are
     * LinkedHashSets, so pickers and paint calls receive them in selection order.
     */
    private Layer activeLayer = Layer.BIOME;
    private Tool activeTool = Tool.BRUSH;
    private String brushBiome = "minecraft:plains";
    private FilterMode entityBrushMode = FilterMode.BLACKLIST;
    private final Set<String> entityBrushEntries = new LinkedHashSet<>();
    private final Set<String> forcedEntityBrushEntries = new LinkedHashSet<>();
    /**
     * Forced weights start at 50 and move in steps of 5 through adjustForceWeight. The height
     * starts at 64 unless the constructor finds a painted forced-entity cell.
     */
    private int forcedEntityBrushWeight = 50;
    private int forcedEntityBrushHeight = 64;
    private FilterMode structureBrushMode = FilterMode.BLACKLIST;
    private final Set<String> structureBrushEntries = new LinkedHashSet<>();
    private final Set<String> forcedStructureBrushEntries = new LinkedHashSet<>();
    private int forcedStructureBrushWeight = 50;
    /**
     * Disc radius in cells, held between 0 and 16 by the two panel buttons. A radius of 0 paints a
     * single cell.
     */
    private int brushRadius;
    /**
     * Cell last pressed or dragged over. It gets a white outline and appears in the info text. The
     * flag stays false until the first edit inside the plan radius.
     */
    private int selectedCellX;
    private int selectedCellZ;
    private boolean hasSelectedCell;
    /**
     * End of the previous brush segment; applyBrushLine draws from here to the new cell. The flag
     * is cleared on press, release, layer change and tool change, so a new stroke never joins an
     * old one.
     */
    private int lastStrokeCellX;
    private int lastStrokeCellZ;
    private boolean hasLastStroke;

    /**
     * View centre in cell coordinates (fractional while panning) and zoom in pixels per cell.
     * Screen x is the canvas centre plus (cell - panCellX) * zoom.
     */
    private double panCellX;
    private double panCellZ;
    private double zoom = 10.0;

    /**
     * Canvas rectangle in screen pixels, recomputed on every layout.
     */
    private int canvasX;
    private int canvasY;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Report for one operation. rejectedCells counts distinct cells that blockingPaintCondition
     * refused. The key set of packed coordinates stops overlapping brush discs from counting a
     * cell twice. conditionWarning holds the last refusal or condition note. All three are reset
     * at the start of each brush segment and each fill.
     */
    private int rejectedCells;
    private final Set<Long> rejectedCellKeys = new HashSet<>();
    private String conditionWarning = "";
    /**
     * Message at the bottom of the screen; at most two wrapped lines of it are drawn.
     */
    private String status = "左键绘制，右键擦除当前图层，Shift+左键吸取，中键拖动，滚轮缩放。";

    /**
     * Seeds the brush from the plan. The first cell in profile.cells that has a biome sets the
     * biome brush, and the first with a forced-entity rule sets the spawn height. With no such
     * cells the defaults, plains and Y 64, remain.
     */
    public PlanEditorScreen(CreateWorldScreen createWorldScreen, PlanProfile profile) {
        super(Component.m_237113_("绘制世界规划"));
        this.createWorldScreen = createWorldScreen;
        this.profile = profile;
        for (PlanCell cell : profile.cells) {
            if (cell.hasBiome()) {
                brushBiome = cell.biome;
                break;
            }
        }
        for (PlanCell cell : profile.cells) {
            if (cell.hasForcedEntityRule()) {
                forcedEntityBrushHeight = cell.forcedEntityHeight;
                break;
            }
        }
    }

    @Override
    protected void m_7856_() {
        // The sidebar is a third of the screen width, held between 176 and 226. At width 600 it is
        // 200, so the canvas is 600 - 200 - 30 = 370 px wide starting at x 10, and the panel
        // starts at 10 + 370 + 10 = 390.
        int sidebar = Math.min(226, Math.max(176, this.f_96543_ / 3));
        canvasX = 10;
        canvasY = 60;
        canvasWidth = Math.max(96, this.f_96543_ - sidebar - 30);
        canvasHeight = Math.max(80, this.f_96544_ - 94);
        int panel = canvasX + canvasWidth + 10;

        int y = 26;
        int nameWidth = Math.min(176, Math.max(70, this.f_96543_ / 5));
        // Below 520 px of width the number boxes are narrower, so the top row still fits.
        int numberWidth = this.f_96543_ < 520 ? 48 : 66;
        // A re-layout (back from a picker, or a resize) keeps the text typed in the boxes; only the
        // first layout fills them from the plan.
        EditBox oldName = nameBox, oldRadius = radiusBox, oldCellSize = cellSizeBox, oldTransition = transitionBox, oldHeight = forceHeightBox;
        nameBox = new EditBox(this.f_96547_, 42, y, nameWidth, 20, Component.m_237113_("方案名称"));
        nameBox.m_94199_(48);
        nameBox.m_94144_(oldName == null ? profile.name : oldName.m_94155_());
        m_142416_(nameBox);
        // Each box starts after the previous box's width plus a 36 or 40 px gap. The render pass
        // draws each label 32 or 36 px to the left of its box's x, inside that gap.
        int radiusX = nameBox.m_252754_() + nameBox.m_5711_() + 36;
        radiusBox = new EditBox(this.f_96547_, radiusX, y, numberWidth, 20, Component.m_237113_("世界半径"));
        radiusBox.m_94199_(8);
        // Only digits can be typed, or nothing. A parse failure in syncFields can therefore only
        // come from an empty box, and the range check is left to syncFields.
        radiusBox.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        radiusBox.m_94144_(oldRadius == null ? Integer.toString(profile.radius) : oldRadius.m_94155_());
        m_142416_(radiusBox);
        int cellX = radiusX + radiusBox.m_5711_() + 36;
        cellSizeBox = new EditBox(this.f_96547_, cellX, y, numberWidth, 20, Component.m_237113_("网格大小"));
        cellSizeBox.m_94199_(4);
        cellSizeBox.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        cellSizeBox.m_94144_(oldCellSize == null ? Integer.toString(profile.cellSize) : oldCellSize.m_94155_());
        m_142416_(cellSizeBox);
        int transitionX = cellX + cellSizeBox.m_5711_() + 40;
        transitionBox = new EditBox(this.f_96547_, transitionX, y, this.f_96543_ < 520 ? 42 : 54, 20, Component.m_237113_("平滑倍率"));
        transitionBox.m_94199_(5);
        // Accepts up to two digits, optionally followed by a dot and up to two decimals, for
        // example 8, 0.5, 12.34 or a partial 3. — syncFields later limits the parsed value to
        // 0..8.
        transitionBox.m_94153_(value -> value.isEmpty() || value.matches("\\d{0,2}(\\.\\d{0,2})?"));
        transitionBox.m_94144_(oldTransition == null ? formatScale(profile.transitionScale) : oldTransition.m_94155_());
        m_142416_(transitionBox);

        // Panel controls take the remaining width, at least 150. half, and third further down,
        // split a row into two or three buttons with 4 px gaps.
        int controlWidth = Math.max(150, this.f_96543_ - panel - 10);
        int gap = 4;
        int half = (controlWidth - gap) / 2;
        int py = canvasY;
        layerButton = m_142416_(Button.m_253074_(Component.m_237119_(), button -> cycleLayer())
                .m_252987_(panel, py, controlWidth, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("切换群系、黑白名单、强制生物和强制结构图层")))
                .m_253136_());
        py += 24;
        toolButton = m_142416_(Button.m_253074_(Component.m_237119_(), button -> cycleTool())
                .m_252987_(panel, py, controlWidth, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("画笔连续绘制；填充替换四向连通区域")))
                .m_253136_());
        py += 24;
        // The biome button, the rule-mode button and both weight buttons are placed on this same
        // row. refreshControlLabels sets their f_93624_ flags so that exactly one of these groups
        // is flagged for each layer.
        biomeButton = m_142416_(Button.m_253074_(Component.m_237119_(), button -> openBiomeSelector())
                .m_252987_(panel, py, controlWidth, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("从当前整合包的全部群系中选择")))
                .m_253136_());
        ruleModeButton = m_142416_(Button.m_253074_(Component.m_237119_(), button -> cycleRuleMode())
                .m_252987_(panel, py, controlWidth, 20)
                .m_253136_());
        // Weight changes of 5 go through PlanProfile.clampForceWeight in adjustForceWeight.
        weightMinusButton = m_142416_(Button.m_253074_(Component.m_237119_(), button -> adjustForceWeight(-5))
                .m_252987_(panel, py, half, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("降低强制生成权重；范围 1～100")))
                .m_253136_());
        weightPlusButton = m_142416_(Button.m_253074_(Component.m_237119_(), button -> adjustForceWeight(5))
                .m_252987_(panel + half + gap, py, controlWidth - half - gap, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("提高强制生成权重；范围 1～100")))
                .m_253136_());
        py += 24;
        // The height box and the list button share this row. When the height box is flagged,
        // refreshControlLabels shifts the list button 66 px to the right to make room.
        forceHeightY = py;
        forceHeightBox = new EditBox(this.f_96547_, panel + 18, py, 44, 20, Component.m_237113_("强制生物生成高度"));
        forceHeightBox.m_94199_(4);
        // Allows an optional minus sign and up to three digits, so partial input such as - or -6
        // can be typed. Values like 999 pass this filter and are caught by the range checks.
        forceHeightBox.m_94153_(value -> value.isEmpty() || value.equals("-")
                || value.matches("-?\\d{0,3}"));
        forceHeightBox.m_94144_(oldHeight == null ? Integer.toString(forcedEntityBrushHeight) : oldHeight.m_94155_());
        // The lambda takes the box text. A value that parses and lies in -64..319 becomes the
        // brush height at once. Anything else keeps the previous height, and
        // syncForcedEntityHeight reports the problem at paint time.
        forceHeightBox.m_94151_(value -> {
            try {
                int height = Integer.parseInt(value);
                if (height >= -64 && height <= 319) {
                    forcedEntityBrushHeight = height;
                }
            } catch (NumberFormatException ignored) {
            }
        });
        forceHeightBox.m_257544_(Tooltip.m_257550_(Component.m_237113_("强制生物只在此 Y 高度主动刷新；范围 -64～319")));
        m_142416_(forceHeightBox);
        // Placed on the height box's row; its x and width are set per layer in
        // refreshControlLabels.
        ruleListButton = m_142416_(Button.m_253074_(Component.m_237119_(), button -> openRuleSelector())
                .m_252987_(panel, py, controlWidth, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("从当前整合包注册内容中选择画笔名单")))
                .m_253136_());
        py += 28;
        // These two buttons hold the radius in 0..16; no other code changes brushRadius.
        m_142416_(Button.m_253074_(Component.m_237113_("画笔半径 -"), button -> {
            brushRadius = Math.max(0, brushRadius - 1);
            refreshControlLabels();
        }).m_252987_(panel, py, half, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("画笔半径 +"), button -> {
            brushRadius = Math.min(16, brushRadius + 1);
            refreshControlLabels();
        }).m_252987_(panel + half + gap, py, controlWidth - half - gap, 20).m_253136_());
        py += 24;
        // Three buttons with 4 px gaps. The last one takes the remaining width, so rounding leaves
        // no hole at the right edge.
        int third = (controlWidth - 8) / 3;
        m_142416_(Button.m_253074_(Component.m_237113_("缩小"), button -> zoomAtCenter(0.8))
                .m_252987_(panel, py, third, 20).m_253136_());
        // Resets only the pan; the zoom is kept.
        m_142416_(Button.m_253074_(Component.m_237113_("居中"), button -> {
            panCellX = 0.0;
            panCellZ = 0.0;
        }).m_252987_(panel + third + 4, py, third, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("放大"), button -> zoomAtCenter(1.25))
                .m_252987_(panel + (third + 4) * 2, py, controlWidth - third * 2 - 8, 20).m_253136_());
        // Runs after every widget exists, so the first labels, flags and list-button position
        // match the current layer.
        refreshControlLabels();

        int footerY = this.f_96544_ - 26;
        // Three footer buttons, each about a third of the width and at least 66. At width 600,
        // action is 190, which puts Save at 10, Save and apply at 204, and Cancel at 398 with
        // width 192.
        int action = Math.max(66, (this.f_96543_ - 28) / 3);
        m_142416_(Button.m_253074_(Component.m_237113_("保存"), button -> saveAndReturn(false))
                .m_252987_(10, footerY, action, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("保存并应用"), button -> saveAndReturn(true))
                .m_252987_(14 + action, footerY, action, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("取消"), button -> returnToLibrary())
                .m_252987_(18 + action * 2, footerY, Math.max(60, this.f_96543_ - (18 + action * 2) - 10), 20)
                .m_253136_());
    }

    private void cycleLayer() {
        activeLayer = activeLayer.next();
        // Clearing the stroke stops the next drag on the new layer from starting at a cell painted
        // on the old one.
        hasLastStroke = false;
        status = "已切换到“" + activeLayer.displayName + "”图层；擦除只影响当前图层。";
        refreshControlLabels();
    }

    private void cycleTool() {
        activeTool = activeTool == Tool.BRUSH ? Tool.FILL : Tool.BRUSH;
        // Same reason as in cycleLayer: a stroke from the previous tool must not be continued.
        hasLastStroke = false;
        status = activeTool == Tool.BRUSH ? "画笔工具：按住左键连续绘制，右键擦除当前图层。" : "填充工具：点击后替换当前图层中四向连通的同类区域。";
        refreshControlLabels();
    }

    /**
     * Only the two filter layers have a mode, and each press flips it between BLACKLIST and
     * WHITELIST. On other layers this only refreshes the labels.
     */
    private void cycleRuleMode() {
        if (activeLayer == Layer.ENTITY) {
            entityBrushMode = entityBrushMode == FilterMode.BLACKLIST ? FilterMode.WHITELIST : FilterMode.BLACKLIST;
        } else if (activeLayer == Layer.STRUCTURE) {
            structureBrushMode = structureBrushMode == FilterMode.BLACKLIST ? FilterMode.WHITELIST : FilterMode.BLACKLIST;
        }
        refreshControlLabels();
    }

    /**
     * Changes the weight of the active forced layer only. For example, weight 50 and the minus
     * button store clampForceWeight(45).
     */
    private void adjustForceWeight(int delta) {
        if (activeLayer == Layer.FORCED_ENTITY) {
            forcedEntityBrushWeight = PlanProfile.clampForceWeight(forcedEntityBrushWeight + delta);
            status = "强制生物生成权重已调整为 " + forcedEntityBrushWeight + "。";
        } else if (activeLayer == Layer.FORCED_STRUCTURE) {
            forcedStructureBrushWeight = PlanProfile.clampForceWeight(forcedStructureBrushWeight + delta);
            status = "强制结构生成权重已调整为 " + forcedStructureBrushWeight + "。";
        }
        refreshControlLabels();
    }

    /**
     * Re-reads the height box on the forced-entity layer. Returns an error message, or an empty
     * string when the height is valid or another layer is active. Unlike the box's own lambda, it
     * strips spaces and reports empty, partial or out-of-range input instead of silently keeping
     * the old height.
     */
    private String syncForcedEntityHeight() {
        if (activeLayer != Layer.FORCED_ENTITY) {
            return "";
        }
        String value = forceHeightBox.m_94155_().strip();
        try {
            int height = Integer.parseInt(value);
            if (height < -64 || height > 319) {
                return "强制生物生成高度必须在 -64 到 319 之间。";
            }
            forcedEntityBrushHeight = height;
            return "";
        } catch (NumberFormatException exception) {
            return "请填写有效的强制生物生成高度。";
        }
    }

    private void openBiomeSelector() {
        // Lists all biome ids with the current brush preselected. Only the first element of a
        // non-empty result is taken, and an empty result leaves the brush unchanged.
        f_96541_.m_91152_(new RegistrySelectionScreen(this, Component.m_237113_("选择群系画笔"),
                biomeIds(), Set.of(brushBiome), true, selected -> {
                    if (!selected.isEmpty()) {
                        brushBiome = selected.iterator().next();
                        refreshControlLabels();
                    }
                }));
    }

    /**
     * Opens a picker for the active layer's entry set. Each callback empties and refills the same
     * set object the field holds. BIOME is handled by openBiomeSelector and has no case here.
     */
    private void openRuleSelector() {
        switch (activeLayer) {
            case ENTITY -> f_96541_.m_91152_(new RegistrySelectionScreen(
                    this, Component.m_237113_("选择生物规则画笔名单"), entityIds(), entityBrushEntries,
                    false, selected -> {
                entityBrushEntries.clear();
                entityBrushEntries.addAll(selected);
                refreshControlLabels();
            }));
            case FORCED_ENTITY -> f_96541_.m_91152_(new RegistrySelectionScreen(
                    this, Component.m_237113_("选择强制生成生物"), entityIds(), forcedEntityBrushEntries,
                    false, selected -> {
                forcedEntityBrushEntries.clear();
                forcedEntityBrushEntries.addAll(selected);
                refreshControlLabels();
            }));
            case STRUCTURE -> f_96541_.m_91152_(new RegistrySelectionScreen(this,
                    Component.m_237113_("选择结构规则画笔名单"), structureIds(), structureBrushEntries,
                    false, selected -> {
                    structureBrushEntries.clear();
                    structureBrushEntries.addAll(selected);
                    refreshControlLabels();
                }));
            case FORCED_STRUCTURE -> f_96541_.m_91152_(new RegistrySelectionScreen(this,
                    Component.m_237113_("选择强制生成结构"), structureIds(), forcedStructureBrushEntries,
                    false, selected -> {
                    forcedStructureBrushEntries.clear();
                    forcedStructureBrushEntries.addAll(selected);
                    refreshControlLabels();
                }));
            default -> {
            }
        }
    }

    /**
     * Brings every panel control in line with the active layer and the brush fields. Returns early
     * before the first layout, while the buttons don't exist yet.
     */
    private void refreshControlLabels() {
        if (layerButton == null) {
            return;
        }
        // For any layer, exactly one of three things holds: the layer is BIOME, filterLayer is
        // true, or forcedLayer is true. That picks the one group flagged on the shared row.
        boolean filterLayer = activeLayer == Layer.ENTITY || activeLayer == Layer.STRUCTURE;
        boolean forcedLayer = activeLayer == Layer.FORCED_ENTITY || activeLayer == Layer.FORCED_STRUCTURE;
        layerButton.m_93666_(Component.m_237113_("图层：" + activeLayer.displayName));
        toolButton.m_93666_(Component.m_237113_("工具：" + activeTool.displayName));
        biomeButton.f_93624_ = activeLayer == Layer.BIOME;
        ruleModeButton.f_93624_ = filterLayer;
        ruleListButton.f_93624_ = activeLayer != Layer.BIOME;
        weightMinusButton.f_93624_ = forcedLayer;
        weightPlusButton.f_93624_ = forcedLayer;
        forceHeightBox.f_93624_ = activeLayer == Layer.FORCED_ENTITY;
        // The height box sits at panel + 18, so the list button moves 66 px right and shrinks by
        // 66 (to no less than 60) to avoid overlapping it. Other layers give the list button the
        // full row back.
        if (activeLayer == Layer.FORCED_ENTITY) {
            // Leave room for the height box to the left of the list button.
            int listX = layerButton.m_252754_() + 66;
            ruleListButton.m_252865_(listX);
            ruleListButton.m_93674_(Math.max(60, layerButton.m_5711_() - 66));
        } else {
            ruleListButton.m_252865_(layerButton.m_252754_());
            ruleListButton.m_93674_(layerButton.m_5711_());
        }
        biomeButton.m_93666_(biomeLabel());
        switch (activeLayer) {
            case ENTITY -> {
                ruleModeButton.m_93666_(Component.m_237113_("规则画笔：" + entityBrushMode.displayName()));
                ruleListButton.m_93666_(Component.m_237113_("选择生物名单…（" + entityBrushEntries.size() + "）"));
            }
            case FORCED_ENTITY -> {
                weightMinusButton.m_93666_(Component.m_237113_("权重 -（" + forcedEntityBrushWeight + "）"));
                weightPlusButton.m_93666_(Component.m_237113_("权重 +（" + forcedEntityBrushWeight + "）"));
                ruleListButton.m_93666_(Component.m_237113_("选择强制生物…（" + forcedEntityBrushEntries.size() + "）"));
            }
            case STRUCTURE -> {
                ruleModeButton.m_93666_(Component.m_237113_("规则画笔：" + structureBrushMode.displayName()));
                ruleListButton.m_93666_(Component.m_237113_("选择结构名单…（" + structureBrushEntries.size() + "）"));
            }
            case FORCED_STRUCTURE -> {
                weightMinusButton.m_93666_(Component.m_237113_("权重 -（" + forcedStructureBrushWeight + "）"));
                weightPlusButton.m_93666_(Component.m_237113_("权重 +（" + forcedStructureBrushWeight + "）"));
                ruleListButton.m_93666_(Component.m_237113_("选择强制结构…（" + forcedStructureBrushEntries.size() + "）"));
            }
            default -> {
            }
        }
    }

    private Component biomeLabel() {
        // Ids longer than 24 characters are cut to 23 characters plus an ellipsis so the label
        // fits the button.
        String id = brushBiome.length() > 24 ? brushBiome.substring(0, 23) + "…" : brushBiome;
        return Component.m_237113_("群系画笔：" + id);
    }

    /**
     * Reads the biome registry of the screen's world-creation context and sorts the ids as
     * strings, so minecraft:badlands comes before minecraft:plains.
     */
    private Collection<String> biomeIds() {
        Registry<Biome> biomes = createWorldScreen.m_267748_().m_267573_()
                .m_246480_().m_175515_(Registries.f_256952_);
        return biomes.m_6566_().stream().map(ResourceLocation::toString).sorted().toList();
    }

    private Collection<String> structureIds() {
        Registry<Structure> structures = createWorldScreen.m_267748_().m_267573_()
                .m_246480_().m_175515_(Registries.f_256944_);
        return structures.m_6566_().stream().map(ResourceLocation::toString).sorted().toList();
    }

    /**
     * Keeps entity types whose category is not MISC and whose m_20654_() is true.
     * blockingPaintCondition and validateForcedRules apply the same test, so the picker offers no
     * id those checks would reject. Types without a registry key are dropped.
     */
    private Collection<String> entityIds() {
        return ForgeRegistries.ENTITY_TYPES.getValues().stream()
                .filter(type -> type.m_20674_() != MobCategory.MISC && type.m_20654_())
                .map(ForgeRegistries.ENTITY_TYPES::getKey)
                .filter(Objects::nonNull)
                .map(ResourceLocation::toString)
                .sorted()
                .toList();
    }

    /**
     * Returns why painting the active layer is blocked, or an empty string. The result depends
     * only on brush fields. Forced entities need a valid height, at least one entry, and every
     * entry passing the entity test. Forced structures need at least one entry, each present in
     * the structure registry. The biome brush must resolve. The filter layers are never blocked.
     */
    private String blockingPaintCondition(int x, int z) {
        if (activeLayer == Layer.FORCED_ENTITY) {
            String heightError = syncForcedEntityHeight();
            if (!heightError.isEmpty()) {
                return heightError;
            }
            if (forcedEntityBrushEntries.isEmpty()) {
                return "请先选择至少一种强制生成生物。";
            }
            // Every selected id must parse, exist, and pass the same category test entityIds uses;
            // the first failure is reported.
            for (String id : forcedEntityBrushEntries) {
                ResourceLocation location = ResourceLocation.m_135820_(id);
                EntityType<?> type = location == null
                        ? null : ForgeRegistries.ENTITY_TYPES.getValue(location);
                if (type == null || type.m_20674_() == MobCategory.MISC
                        || !type.m_20654_()) {
                    return "生物 " + id + " 不存在或不能由世界生成。";
                }
            }
        }
        if (activeLayer == Layer.FORCED_STRUCTURE) {
            if (forcedStructureBrushEntries.isEmpty()) {
                return "请先选择至少一种强制生成结构。";
            }
            Registry<Structure> structures = structureRegistry();
            for (String id : forcedStructureBrushEntries) {
                ResourceLocation location = ResourceLocation.m_135820_(id);
                Structure structure = location == null ? null : structures.m_7745_(location);
                if (structure == null) {
                    return "结构 " + id + " 已不存在，无法绘制。";
                }
            }
        }
        if (activeLayer == Layer.BIOME && biomeHolder(brushBiome) == null) {
            return "群系 " + brushBiome + " 已不存在，无法绘制。";
        }
        return "";
    }

    /**
     * Runs after a forced-entity rule is painted, or a biome is painted under one. It only sets
     * conditionWarning and never undoes the paint. Without a painted biome it notes that
     * conditions are checked later. Otherwise it names the first forced entity missing from the
     * biome's spawn list for its category.
     */
    private void noteForcedEntityConditions(int x, int z) {
        PlanCell cell = profile.getCell(x, z);
        if (cell == null || !cell.hasForcedEntityRule()) {
            return;
        }
        Holder<Biome> biome = cellBiomeHolder(x, z);
        if (biome == null) {
            conditionWarning = "区域格 " + x + ", " + z
                    + " 尚未固定群系；生物的地形、液体、亮度和高度条件将在生成时校验并提示。";
            return;
        }
        for (String id : cell.forcedEntities) {
            ResourceLocation location = ResourceLocation.m_135820_(id);
            EntityType<?> type = location == null
                    ? null : ForgeRegistries.ENTITY_TYPES.getValue(location);
            if (type != null && !biomeListsEntity(biome, type)) {
                conditionWarning = "区域格 " + x + ", " + z + " 的群系原生生成表不含 "
                        + id + "；已强制加入候选，其他生成条件将在运行时校验并提示。";
                return;
            }
        }
    }

    /**
     * Same pattern for forced structures. It warns about an unpainted biome, or about the first
     * structure for which structure.m_226559_().m_203333_(biome) is false. The paint is kept in
     * both cases.
     */
    private void noteForcedStructureConditions(int x, int z) {
        PlanCell cell = profile.getCell(x, z);
        if (cell == null || !cell.hasForcedStructureRule()) {
            return;
        }
        Holder<Biome> biome = cellBiomeHolder(x, z);
        if (biome == null) {
            conditionWarning = "区域格 " + x + ", " + z
                    + " 尚未固定群系；结构将寻找空旷地表，若处于水域则自动形成陆地支撑。";
            return;
        }
        Registry<Structure> structures = structureRegistry();
        for (String id : cell.forcedStructures) {
            ResourceLocation location = ResourceLocation.m_135820_(id);
            Structure structure = location == null ? null : structures.m_7745_(location);
            if (structure != null && !structure.m_226559_().m_203333_(biome)) {
                conditionWarning = "区域格 " + x + ", " + z + " 的群系不在 " + id
                        + " 的原生列表中；将采用空旷地表强制模式，水域会自动形成陆地支撑。";
                return;
            }
        }
    }

    /**
     * Scans only the spawner list for the entity's own category and matches the type by identity.
     * A type listed under another category does not count.
     */
    private static boolean biomeListsEntity(Holder<Biome> biome, EntityType<?> entityType) {
        MobSpawnSettings settings = biome.m_203334_().modifiableBiomeInfo().get().mobSpawnSettings();
        for (MobSpawnSettings.SpawnerData data
                : settings.m_151798_(entityType.m_20674_()).m_146338_()) {
            if (data.f_48404_ == entityType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the cell is unpainted, has no biome, or its biome id no longer resolves.
     */
    private Holder<Biome> cellBiomeHolder(int x, int z) {
        PlanCell cell = profile.getCell(x, z);
        return cell != null && cell.hasBiome() ? biomeHolder(cell.biome) : null;
    }

    /**
     * Resolves the id through the world-creation biome registry. An id that fails to parse, or a
     * key that isn't present, gives null rather than throwing.
     */
    private Holder<Biome> biomeHolder(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) {
            return null;
        }
        Registry<Biome> biomes = createWorldScreen.m_267748_().m_267573_()
                .m_246480_().m_175515_(Registries.f_256952_);
        return biomes.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, location)).orElse(null);
    }

    private Registry<Structure> structureRegistry() {
        return createWorldScreen.m_267748_().m_267573_()
                .m_246480_().m_175515_(Registries.f_256944_);
    }

    /**
     * Final check before saving. Walks every cell and stops at the first forced entity or
     * structure id that fails the same tests blockingPaintCondition uses, naming that cell in
     * status. Cells that passed when painted can fail here if the registry contents have changed
     * since.
     */
    private boolean validateForcedRules() {
        Registry<Structure> structures = structureRegistry();
        for (PlanCell cell : profile.cells) {
            for (String id : cell.forcedEntities) {
                ResourceLocation location = ResourceLocation.m_135820_(id);
                EntityType<?> type = location == null
                        ? null : ForgeRegistries.ENTITY_TYPES.getValue(location);
                if (type == null || type.m_20674_() == MobCategory.MISC
                        || !type.m_20654_()) {
                    status = "强制生物规则无效：格子 " + cell.x + ", " + cell.z + " 中的 "
                            + id + " 不存在或不能生成。";
                    return false;
                }
            }
            for (String id : cell.forcedStructures) {
                ResourceLocation location = ResourceLocation.m_135820_(id);
                Structure structure = location == null ? null : structures.m_7745_(location);
                if (structure == null) {
                    status = "强制结构规则无效：格子 " + cell.x + ", " + cell.z + " 中的 "
                            + id + " 已不存在。";
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies the header boxes into the profile only when every value is valid. On any failure,
     * status explains it and the profile is left untouched. An empty number box throws
     * NumberFormatException and lands in the catch.
     */
    private boolean syncFields() {
        String name = nameBox.m_94155_().strip();
        if (name.isEmpty()) {
            status = "方案名称不能为空。";
            return false;
        }
        try {
            int radius = Integer.parseInt(radiusBox.m_94155_());
            int cellSize = Integer.parseInt(cellSizeBox.m_94155_());
            float transitionScale = Float.parseFloat(transitionBox.m_94155_());
            // Bounds are radius 16..29,000,000 blocks, cell size 4..4096, and transition scale
            // 0..8, where 0 means a hard edge according to the message.
            if (radius < 16 || radius > 29_000_000) {
                status = "世界半径必须在 16 到 29000000 之间。";
                return false;
            }
            if (cellSize < 4 || cellSize > 4096) {
                status = "网格大小必须在 4 到 4096 之间。";
                return false;
            }
            if (transitionScale < 0.0F || transitionScale > 8.0F) {
                status = "平滑过渡倍率必须在 0 到 8 之间；0 表示硬边界。";
                return false;
            }
            // The four values are assigned together, and normalize() then runs on the profile
            // before any save.
            profile.name = name;
            profile.radius = radius;
            profile.cellSize = cellSize;
            profile.transitionScale = transitionScale;
            profile.normalize();
            return true;
        } catch (NumberFormatException exception) {
            status = "世界半径、网格大小和平滑过渡倍率必须填写有效数字。";
            return false;
        }
    }

    /**
     * Order matters: fields and forced rules are checked before PlanRepository.save, and applying
     * happens only after a successful save. If applying fails, the plan is already saved and the
     * editor stays open with a message. Otherwise the screen returns to createWorldScreen after
     * applying, or to the library when not applying.
     */
    private void saveAndReturn(boolean apply) {
        if (!syncFields() || !validateForcedRules()) {
            return;
        }
        if (!PlanRepository.save(profile)) {
            status = "保存失败，请查看游戏日志中的文件写入错误。";
            return;
        }
        if (apply) {
            if (!WorldCreationPlanController.apply(createWorldScreen.m_267748_(), profile)) {
                status = "保存成功，但当前世界类型不是噪声世界，无法应用规划。";
                return;
            }
            f_96541_.m_91152_(createWorldScreen);
        } else {
            returnToLibrary();
        }
    }

    private void returnToLibrary() {
        f_96541_.m_91152_(new PlanLibraryScreen(createWorldScreen));
    }

    private void zoomAtCenter(double factor) {
        // Zooms about the view centre and leaves the pan unchanged. It multiplies by 0.8 or 1.25
        // and passes 1.5 and 48.0 to the same Mth call the scroll handler uses.
        zoom = Mth.m_14008_(zoom * factor, 1.5, 48.0);
    }

    private boolean insideCanvas(double mouseX, double mouseY) {
        // Half-open rectangle: a point on the right or bottom edge counts as outside.
        return mouseX >= canvasX && mouseX < canvasX + canvasWidth
                && mouseY >= canvasY && mouseY < canvasY + canvasHeight;
    }

    private int mouseCellX(double mouseX) {
        // Converts a screen x to a cell column: the pixel offset from the canvas centre, divided
        // by zoom, added to the pan. With pan 0, zoom 10 and a 370 px canvas at x 10 (centre 195),
        // mouse x 210 is 1.5 cells right of the pan, which lies in cell 1, drawn from 205 to 215.
        return Mth.m_14107_(panCellX + (mouseX - (canvasX + canvasWidth / 2.0)) / zoom);
    }

    private int mouseCellZ(double mouseY) {
        return Mth.m_14107_(panCellZ + (mouseY - (canvasY + canvasHeight / 2.0)) / zoom);
    }

    /**
     * Acts on the cell under the mouse for button 0 or 1; outside the plan radius only the status
     * changes. Button 0 with Shift samples the layer. With FILL, a left press checks
     * blockingPaintCondition once before the fill, while a right press erases without checks. A
     * brush press paints one segment and starts the stroke that continueEdit extends.
     */
    private void beginEdit(double mouseX, double mouseY, int button) {
        int cellX = mouseCellX(mouseX);
        int cellZ = mouseCellZ(mouseY);
        if (!profile.containsCell(cellX, cellZ)) {
            status = "工具位于世界半径之外。";
            return;
        }
        selectedCellX = cellX;
        selectedCellZ = cellZ;
        hasSelectedCell = true;
        if (button == 0 && Screen.m_96638_()) {
            sampleLayer(cellX, cellZ);
            return;
        }
        if (activeTool == Tool.FILL) {
            if (button == 0) {
                String error = blockingPaintCondition(cellX, cellZ);
                if (!error.isEmpty()) {
                    status = error;
                    return;
                }
            }
            rejectedCells = 0;
            rejectedCellKeys.clear();
            conditionWarning = "";
            int changed = fillLayer(cellX, cellZ, button == 1);
            // fillLayer returns -1 for an oversized region, otherwise the number of cells it
            // applied. The messages are chosen in this priority: overflow, skipped cells,
            // condition note, no change, plain success.
            if (changed < 0) {
                status = "连通区域超过 " + MAX_FILL_CELLS + " 格，已取消填充；请增大网格或先围出边界。";
            } else if (rejectedCells > 0) {
                status = conditionWarning + " 已跳过 " + rejectedCells
                        + " 个不满足条件的格子；成功处理 " + changed + " 格。";
            } else if (!conditionWarning.isEmpty()) {
                status = (button == 1 ? "已擦除 " : "已填充 ") + changed
                        + " 个连通格；" + conditionWarning;
            } else if (changed == 0) {
                status = "填充目标与当前画笔相同，没有格子发生变化。";
            } else {
                status = (button == 1 ? "已擦除 " : "已填充 ") + changed + " 个连通格。";
            }
            return;
        }
        applyBrushLine(cellX, cellZ, button == 1);
        lastStrokeCellX = cellX;
        lastStrokeCellZ = cellZ;
        hasLastStroke = true;
    }

    /**
     * Extends the stroke while dragging. Ignored for FILL or while Shift is held. A cell outside
     * the radius is skipped without ending the stroke, so the next in-range cell joins from the
     * last in-range one.
     */
    private void continueEdit(double mouseX, double mouseY, int button) {
        if (activeTool != Tool.BRUSH || Screen.m_96638_()) {
            return;
        }
        int cellX = mouseCellX(mouseX);
        int cellZ = mouseCellZ(mouseY);
        if (!profile.containsCell(cellX, cellZ)) {
            return;
        }
        selectedCellX = cellX;
        selectedCellZ = cellZ;
        hasSelectedCell = true;
        applyBrushLine(cellX, cellZ, button == 1);
        lastStrokeCellX = cellX;
        lastStrokeCellZ = cellZ;
        hasLastStroke = true;
    }

    // Interpolates from the previous stroke cell so fast drags leave no gaps.
    private void applyBrushLine(int cellX, int cellZ, boolean erase) {
        rejectedCells = 0;
        rejectedCellKeys.clear();
        conditionWarning = "";
        // With no previous cell the segment is the single cell. steps is the larger axis distance,
        // which gives one disc per cell along the longer axis. From (0,0) to (3,1) the amounts are
        // 0, 1/3, 2/3 and 1, and the centres are (0,0), (1,0), (2,1) and (3,1).
        int fromX = hasLastStroke ? lastStrokeCellX : cellX;
        int fromZ = hasLastStroke ? lastStrokeCellZ : cellZ;
        int steps = Math.max(Math.abs(cellX - fromX), Math.abs(cellZ - fromZ));
        for (int step = 0; step <= steps; step++) {
            double amount = steps == 0 ? 0.0 : step / (double) steps;
            int centerX = (int) Math.round(Mth.m_14139_(amount, fromX, cellX));
            int centerZ = (int) Math.round(Mth.m_14139_(amount, fromZ, cellZ));
            applyBrushAt(centerX, centerZ, erase);
        }
        // Only this segment's report is shown, because each call resets the counters first.
        if (rejectedCells > 0) {
            status = conditionWarning + " 已跳过 " + rejectedCells + " 个不满足条件的格子。";
        } else if (!conditionWarning.isEmpty()) {
            status = conditionWarning;
        } else {
            status = erase ? "已擦除“" + activeLayer.displayName + "”图层。"
                    : "已用“" + activeLayer.displayName + "”画笔绘制。";
        }
    }

    /**
     * Stamps a disc by skipping offsets where dx²+dz² is above radius². Radius 1 gives a plus
     * shape of 5 cells, radius 2 gives 13 cells, and radius 0 is just the centre. Cells outside
     * the plan are ignored, and a refused cell is counted once per segment through its packed key.
     */
    private void applyBrushAt(int centerX, int centerZ, boolean erase) {
        for (int dx = -brushRadius; dx <= brushRadius; dx++) {
            for (int dz = -brushRadius; dz <= brushRadius; dz++) {
                if (brushRadius > 0 && dx * dx + dz * dz > brushRadius * brushRadius) {
                    continue;
                }
                int targetX = centerX + dx;
                int targetZ = centerZ + dz;
                if (!profile.containsCell(targetX, targetZ)) {
                    continue;
                }
                if (!applyLayerValue(targetX, targetZ, erase)
                        && rejectedCellKeys.add(pack(targetX, targetZ))) {
                    rejectedCells++;
                }
            }
        }
    }

    /**
     * The single write point for all tools. Painting is refused, returning false with
     * conditionWarning set, when blockingPaintCondition objects; erasing is never refused. After
     * painting a forced rule or a biome, the note methods may replace conditionWarning with a
     * warning that does not block.
     */
    private boolean applyLayerValue(int x, int z, boolean erase) {
        if (!erase) {
            String error = blockingPaintCondition(x, z);
            if (!error.isEmpty()) {
                conditionWarning = error;
                return false;
            }
        }
        switch (activeLayer) {
            case ENTITY -> {
                if (erase) {
                    profile.clearEntityRule(x, z);
                } else {
                    profile.paintEntityRule(x, z, entityBrushMode, entityBrushEntries);
                }
            }
            case FORCED_ENTITY -> {
                if (erase) {
                    profile.clearForcedEntityRule(x, z);
                } else {
                    profile.paintForcedEntityRule(x, z, forcedEntityBrushEntries,
                            forcedEntityBrushWeight, forcedEntityBrushHeight);
                    noteForcedEntityConditions(x, z);
                }
            }
            case STRUCTURE -> {
                if (erase) {
                    profile.clearStructureRule(x, z);
                } else {
                    profile.paintStructureRule(x, z, structureBrushMode, structureBrushEntries);
                }
            }
            case FORCED_STRUCTURE -> {
                if (erase) {
                    profile.clearForcedStructureRule(x, z);
                } else {
                    profile.paintForcedStructureRule(x, z, forcedStructureBrushEntries,
                            forcedStructureBrushWeight);
                    noteForcedStructureConditions(x, z);
                }
            }
            case BIOME -> {
                if (erase) {
                    profile.clearBiome(x, z);
                } else {
                    profile.paintBiome(x, z, brushBiome);
                    // A new biome can change whether the forced rules already in this cell fit it,
                    // so both forced layers are checked again.
                    noteForcedEntityConditions(x, z);
                    noteForcedStructureConditions(x, z);
                }
            }
        }
        return true;
    }

    /**
     * Copies the cell's value on the active layer into the brush. A cell without that layer leaves
     * the brush unchanged and shows a message instead. Any filter mode other than WHITELIST is
     * taken as BLACKLIST.
     */
    private void sampleLayer(int x, int z) {
        PlanCell cell = profile.getCell(x, z);
        if (cell == null) {
            status = "该格子的当前图层尚未绘制，无法吸取。";
            return;
        }
        switch (activeLayer) {
            case ENTITY -> {
                if (!cell.hasEntityRule()) {
                    status = "该格子没有生物规则图层。";
                    return;
                }
                entityBrushMode = cell.entityMode == FilterMode.WHITELIST
                        ? FilterMode.WHITELIST : FilterMode.BLACKLIST;
                entityBrushEntries.clear();
                entityBrushEntries.addAll(cell.entities);
            }
            case FORCED_ENTITY -> {
                if (!cell.hasForcedEntityRule()) {
                    status = "该格子没有强制生物图层。";
                    return;
                }
                forcedEntityBrushEntries.clear();
                forcedEntityBrushEntries.addAll(cell.forcedEntities);
                forcedEntityBrushWeight = cell.forcedEntityWeight;
                forcedEntityBrushHeight = cell.forcedEntityHeight;
                // The box text must change as well, because syncForcedEntityHeight reads the box
                // text at the next paint and would otherwise restore the old height.
                forceHeightBox.m_94144_(Integer.toString(forcedEntityBrushHeight));
            }
            case STRUCTURE -> {
                if (!cell.hasStructureRule()) {
                    status = "该格子没有结构规则图层。";
                    return;
                }
                structureBrushMode = cell.structureMode == FilterMode.WHITELIST
                        ? FilterMode.WHITELIST : FilterMode.BLACKLIST;
                structureBrushEntries.clear();
                structureBrushEntries.addAll(cell.structures);
            }
            case FORCED_STRUCTURE -> {
                if (!cell.hasForcedStructureRule()) {
                    status = "该格子没有强制结构图层。";
                    return;
                }
                forcedStructureBrushEntries.clear();
                forcedStructureBrushEntries.addAll(cell.forcedStructures);
                forcedStructureBrushWeight = cell.forcedStructureWeight;
            }
            case BIOME -> {
                if (!cell.hasBiome()) {
                    status = "该格子没有群系图层。";
                    return;
                }
                brushBiome = cell.biome;
            }
        }
        status = "已从格子 " + x + ", " + z + " 吸取“" + activeLayer.displayName + "”画笔。";
        refreshControlLabels();
    }

    // Flood fill over four-connected cells that share the start cell's value on the active layer.
    private int fillLayer(int startX, int startZ, boolean erase) {
        // Compares whole LayerValues, so a region only includes cells with the same value on this
        // layer (for example the same mode and entry set), not just any painted cells. Unpainted
        // cells form regions of the empty value. When the brush already equals the start value
        // there is nothing to do, and 0 is returned.
        LayerValue target = layerValueAt(startX, startZ);
        LayerValue replacement = erase ? LayerValue.empty() : currentBrushValue();
        if (target.equals(replacement)) {
            return 0;
        }
        // Breadth-first search over packed keys. Neighbours are queued without checks and filtered
        // when dequeued, so cells outside the plan radius bound the region. The visited set
        // ensures each key is processed once.
        ArrayDeque<Long> queue = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();
        List<Long> targets = new ArrayList<>();
        queue.add(pack(startX, startZ));
        while (!queue.isEmpty()) {
            long packed = queue.removeFirst();
            if (!visited.add(packed)) {
                continue;
            }
            int x = unpackX(packed);
            int z = unpackZ(packed);
            if (!profile.containsCell(x, z) || !layerValueAt(x, z).equals(target)) {
                continue;
            }
            targets.add(packed);
            // The limit is checked while collecting, so a huge region is rejected before any cell
            // changes.
            if (targets.size() > MAX_FILL_CELLS) {
                return -1;
            }
            queue.add(pack(x - 1, z));
            queue.add(pack(x + 1, z));
            queue.add(pack(x, z - 1));
            queue.add(pack(x, z + 1));
        }
        // Writes happen only after the search finishes, so painting cannot change the values the
        // search compares. Each cell goes through applyLayerValue, which may refuse it.
        int changed = 0;
        for (long packed : targets) {
            int x = unpackX(packed);
            int z = unpackZ(packed);
            if (applyLayerValue(x, z, erase)) {
                changed++;
            } else if (rejectedCellKeys.add(packed)) {
                rejectedCells++;
            }
        }
        return changed;
    }

    /**
     * The cell's value on the active layer, in a form that can be compared. Fields that don't
     * belong to the layer take the same constants as LayerValue.empty(), so they never make two
     * values differ. Set.copyOf makes entry order irrelevant to equals.
     */
    private LayerValue layerValueAt(int x, int z) {
        PlanCell cell = profile.getCell(x, z);
        if (cell == null) {
            return LayerValue.empty();
        }
        return switch (activeLayer) {
            case BIOME -> cell.hasBiome()
                    ? new LayerValue(cell.biome, FilterMode.NONE, Set.of(), 0, 0)
                    : LayerValue.empty();
            case ENTITY -> cell.hasEntityRule()
                    ? new LayerValue("", cell.entityMode, Set.copyOf(cell.entities), 0, 0)
                    : LayerValue.empty();
            case FORCED_ENTITY -> cell.hasForcedEntityRule()
                    ? new LayerValue("", FilterMode.NONE, Set.copyOf(cell.forcedEntities), cell.forcedEntityWeight, cell.forcedEntityHeight)
                    : LayerValue.empty();
            case STRUCTURE -> cell.hasStructureRule()
                    ? new LayerValue("", cell.structureMode, Set.copyOf(cell.structures), 0, 0)
                    : LayerValue.empty();
            case FORCED_STRUCTURE -> cell.hasForcedStructureRule()
                    ? new LayerValue("", FilterMode.NONE, Set.copyOf(cell.forcedStructures), cell.forcedStructureWeight, 0)
                    : LayerValue.empty();
        };
    }

    /**
     * The value the brush would write, built the same way as layerValueAt so the two compare
     * directly. A change to either method must be mirrored in the other, or fills will stop
     * detecting that nothing would change.
     */
    private LayerValue currentBrushValue() {
        return switch (activeLayer) {
            case BIOME -> new LayerValue(brushBiome, FilterMode.NONE, Set.of(), 0, 0);
            case ENTITY -> new LayerValue("", entityBrushMode, Set.copyOf(entityBrushEntries), 0, 0);
            case FORCED_ENTITY -> new LayerValue("", FilterMode.NONE, Set.copyOf(forcedEntityBrushEntries), forcedEntityBrushWeight, forcedEntityBrushHeight);
            case STRUCTURE -> new LayerValue("", structureBrushMode, Set.copyOf(structureBrushEntries), 0, 0);
            case FORCED_STRUCTURE -> new LayerValue("", FilterMode.NONE, Set.copyOf(forcedStructureBrushEntries), forcedStructureBrushWeight, 0);
        };
    }

    /**
     * Value type for fill comparisons; record equality compares all five fields.
     */
    private record LayerValue(String biome, FilterMode mode, Set<String> entries, int weight, int height) {
        private static LayerValue empty() {
            return new LayerValue("", FilterMode.NONE, Set.of(), 0, 0);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Presses of buttons 0, 1 and 2 inside the canvas are handled here, and each starts a
        // fresh stroke. Only buttons 0 and 1 edit; button 2 is used for panning in the drag
        // handler. Other presses go to super.
        if (insideCanvas(mouseX, mouseY) && (button == 0 || button == 1 || button == 2)) {
            hasLastStroke = false;
            if (button != 2) {
                beginEdit(mouseX, mouseY, button);
            }
            m_7897_(true);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (insideCanvas(mouseX, mouseY)) {
            // Button 2 pans: dragging 20 px right at zoom 10 moves panCellX 2 cells left, so the
            // map follows the cursor. Buttons 0 and 1 extend the edit. Drags outside the canvas go
            // to super, so a stroke pauses there.
            if (button == 2) {
                panCellX -= dragX / zoom;
                panCellZ -= dragY / zoom;
                return true;
            }
            if (button == 0 || button == 1) {
                continueEdit(mouseX, mouseY, button);
                return true;
            }
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any release ends the stroke, so the next press starts a new one.
        hasLastStroke = false;
        m_7897_(false);
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling zooms by a factor of 1.2 per step, in or out, about the cursor.
        if (!insideCanvas(mouseX, mouseY)) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // Zoom around the cursor: keep the cell under the mouse fixed.
        double worldX = panCellX + (mouseX - (canvasX + canvasWidth / 2.0)) / zoom;
        double worldZ = panCellZ + (mouseY - (canvasY + canvasHeight / 2.0)) / zoom;
        zoom = Mth.m_14008_(zoom * (delta > 0.0 ? 1.2 : 1.0 / 1.2), 1.5, 48.0);
        // Solves the screen formula for pan at the new zoom so the same point stays under the
        // mouse. With pan 0, an offset of 30 px and zoom 10 the point is at 3; at zoom 12 the pan
        // becomes 3 - 30/12 = 0.5.
        panCellX = worldX - (mouseX - (canvasX + canvasWidth / 2.0)) / zoom;
        panCellZ = worldZ - (mouseY - (canvasY + canvasHeight / 2.0)) / zoom;
        return true;
    }

    @Override
    public void m_7379_() {
        // Sends this override to the plan library without saving, the same exit the Cancel button
        // takes.
        returnToLibrary();
    }

    @Override
    public void m_86600_() {
        // Forwards to all five edit boxes, including the height box when it is not flagged.
        nameBox.m_94120_();
        radiusBox.m_94120_();
        cellSizeBox.m_94120_();
        transitionBox.m_94120_();
        forceHeightBox.m_94120_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order: background, title and top-row labels, then the canvas, the info lines and
        // the status text. super draws the widgets after that, and the hover details come last so
        // they sit above everything.
        m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        graphics.m_280056_(this.f_96547_, "名称", nameBox.m_252754_() - 32, 32, 0xD0D0D0, false);
        graphics.m_280056_(this.f_96547_, "半径", radiusBox.m_252754_() - 32, 32, 0xD0D0D0, false);
        graphics.m_280056_(this.f_96547_, "网格", cellSizeBox.m_252754_() - 32, 32, 0xD0D0D0, false);
        graphics.m_280056_(this.f_96547_, "平滑", transitionBox.m_252754_() - 36, 32, 0xD0D0D0, false);
        renderCanvas(graphics, mouseX, mouseY);
        int panel = canvasX + canvasWidth + 10;
        // The info text starts 208 px below the canvas top, under the last control row, which ends
        // at canvasY + 144.
        int info = canvasY + 208;
        if (forceHeightBox.f_93624_) {
            graphics.m_280056_(this.f_96547_, "Y", panel + 4, forceHeightY + 6, 0xD0D0D0, false);
        }
        graphics.m_280056_(this.f_96547_, "画笔半径 " + brushRadius + " 格 · 缩放 "
                + (int) Math.round(zoom) + "px", panel, info, 0xA0A0A0, false);
        graphics.m_280056_(this.f_96547_, "单格精度 " + profile.cellSize + "×" + profile.cellSize + " 方块",
                panel, info + 12, 0xA0A0A0, false);
        if (hasSelectedCell) {
            graphics.m_280056_(this.f_96547_, "当前格 " + selectedCellX + ", " + selectedCellZ,
                    panel, info + 24, 0xA0A0A0, false);
        }
        List<FormattedCharSequence> statusLines = this.f_96547_.m_92923_(Component.m_237113_(status), Math.max(80, this.f_96543_ - 30));
        int visibleStatusLines = Math.min(2, statusLines.size());
        // With two lines the block moves up 10 px, so the last line stays at height - 38.
        int statusY = this.f_96544_ - 38 - (visibleStatusLines - 1) * 10;
        for (int index = 0; index < visibleStatusLines; index++) {
            graphics.m_280364_(this.f_96547_, statusLines.get(index),
                    this.f_96543_ / 2, statusY + index * 10, 0xFFD37F);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderHoverDetails(graphics, mouseX, mouseY);
    }

    /**
     * Tooltip showing the cell's block span and every layer the hovered cell has, whatever the
     * active layer. Missing or empty cells show nothing.
     */
    private void renderHoverDetails(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!insideCanvas(mouseX, mouseY)) {
            return;
        }
        int cellX = mouseCellX(mouseX);
        int cellZ = mouseCellZ(mouseY);
        PlanCell cell = profile.getCell(cellX, cellZ);
        if (cell == null || cell.isEmpty()) {
            return;
        }
        // Block bounds use long so large cell indices times cellSize cannot overflow an int. With
        // size 16, cell -1 spans blocks -16 to -1.
        long minBlockX = (long) cellX * profile.cellSize;
        long minBlockZ = (long) cellZ * profile.cellSize;
        long maxBlockX = minBlockX + profile.cellSize - 1L;
        long maxBlockZ = minBlockZ + profile.cellSize - 1L;
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_("区域格 " + cellX + ", " + cellZ));
        lines.add(Component.m_237113_("方块范围 X " + minBlockX + "～" + maxBlockX
                + " · Z " + minBlockZ + "～" + maxBlockZ));
        if (cell.hasBiome()) {
            lines.add(Component.m_237113_("群系地形：" + cell.biome));
        }
        if (cell.hasEntityRule()) {
            lines.add(Component.m_237113_("生物" + cell.entityMode.displayName()
                    + "：" + summarizeEntries(cell.entities)));
        }
        if (cell.hasForcedEntityRule()) {
            lines.add(Component.m_237113_("强制生物：" + summarizeEntries(cell.forcedEntities)));
            lines.add(Component.m_237113_("  权重 " + cell.forcedEntityWeight
                    + " · 确定生成高度 Y=" + cell.forcedEntityHeight));
        }
        if (cell.hasStructureRule()) {
            lines.add(Component.m_237113_("结构" + cell.structureMode.displayName()
                    + "：" + summarizeEntries(cell.structures)));
        }
        if (cell.hasForcedStructureRule()) {
            lines.add(Component.m_237113_("强制结构：" + summarizeEntries(cell.forcedStructures)));
            lines.add(Component.m_237113_("  权重 " + cell.forcedStructureWeight
                    + " · 空旷地表生成 · 水域自动陆地支撑"));
        }
        graphics.m_280666_(this.f_96547_, lines, mouseX, mouseY);
    }

    /**
     * Shows at most three entries. With five, the first three are followed by the total count of
     * 5.
     */
    private static String summarizeEntries(Collection<String> entries) {
        if (entries.isEmpty()) {
            return "无";
        }
        List<String> visible = entries.stream().limit(3).toList();
        String summary = String.join("、", visible);
        int hidden = entries.size() - visible.size();
        return hidden > 0 ? summary + " 等 " + entries.size() + " 项" : summary;
    }

    /**
     * Draws the frame and the cells of the active layer, the grid at high zoom, the world-border
     * square, the origin axes, the selected cell and the hover outline.
     */
    private void renderCanvas(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280509_(canvasX - 1, canvasY - 1, canvasX + canvasWidth + 1,
                canvasY + canvasHeight + 1, 0xFF909090);
        graphics.m_280509_(canvasX, canvasY, canvasX + canvasWidth, canvasY + canvasHeight, 0xFF15191F);
        // This call, made with the canvas rectangle, is matched by m_280618_ at the end of the
        // method; every path through the method must reach both.
        graphics.m_280588_(canvasX, canvasY, canvasX + canvasWidth, canvasY + canvasHeight);

        double centerX = canvasX + canvasWidth / 2.0;
        double centerY = canvasY + canvasHeight / 2.0;
        // Visible cell range, widened by one cell on each side so partly visible edge cells are
        // drawn. With a 370 px canvas at zoom 10 the half width is 18.5 cells around the pan.
        int minX = Mth.m_14107_(panCellX - (canvasWidth / (2.0 * zoom))) - 1;
        int maxX = Mth.m_14165_(panCellX + (canvasWidth / (2.0 * zoom))) + 1;
        int minZ = Mth.m_14107_(panCellZ - (canvasHeight / (2.0 * zoom))) - 1;
        int maxZ = Mth.m_14165_(panCellZ + (canvasHeight / (2.0 * zoom))) + 1;
        // Walks every cell each frame and skips those outside the range. Cells whose layer colour
        // is 0 are not drawn.
        for (PlanCell cell : profile.cells) {
            if (cell.x < minX || cell.x > maxX || cell.z < minZ || cell.z > maxZ) {
                continue;
            }
            int left = (int) Math.floor(centerX + (cell.x - panCellX) * zoom);
            int top = (int) Math.floor(centerY + (cell.z - panCellZ) * zoom);
            // Right and bottom come from the rounded-down left and top plus zoom. At fractional
            // zoom, neighbouring cells may overlap by a pixel but never leave a gap.
            int right = (int) Math.ceil(left + zoom);
            int bottom = (int) Math.ceil(top + zoom);
            int color = layerColor(cell);
            if (color != 0) {
                graphics.m_280509_(left, top, right, bottom, color);
            }
        }

        // Grid lines are drawn only when cells are at least 6 px wide and fewer than 160 columns
        // and rows are in range, which bounds the number of lines.
        if (zoom >= 6.0 && maxX - minX < 160 && maxZ - minZ < 160) {
            int gridColor = 0x384F5994;
            for (int cellX = minX; cellX <= maxX; cellX++) {
                int x = (int) Math.round(centerX + (cellX - panCellX) * zoom);
                graphics.m_280315_(x, canvasY, canvasY + canvasHeight, gridColor);
            }
            for (int cellZ = minZ; cellZ <= maxZ; cellZ++) {
                int y = (int) Math.round(centerY + (cellZ - panCellZ) * zoom);
                graphics.m_280656_(canvasX, canvasX + canvasWidth, y, gridColor);
            }
        }

        // World border square: the radius in blocks divided by cell size, e.g. 1000 / 16 = 62.5
        // cells, centred on the origin of cell space.
        double radiusInCells = (double) profile.radius / profile.cellSize;
        int borderLeft = (int) Math.round(centerX + (-radiusInCells - panCellX) * zoom);
        int borderTop = (int) Math.round(centerY + (-radiusInCells - panCellZ) * zoom);
        int borderRight = (int) Math.round(centerX + (radiusInCells - panCellX) * zoom);
        int borderBottom = (int) Math.round(centerY + (radiusInCells - panCellZ) * zoom);
        graphics.m_280637_(borderLeft, borderTop, borderRight - borderLeft, borderBottom - borderTop,
                0xFFFFC857);

        // Axis lines through the origin of cell space.
        int originX = (int) Math.round(centerX - panCellX * zoom);
        int originZ = (int) Math.round(centerY - panCellZ * zoom);
        graphics.m_280315_(originX, canvasY, canvasY + canvasHeight, 0x90FFFFFF);
        graphics.m_280656_(canvasX, canvasX + canvasWidth, originZ, 0x90FFFFFF);

        if (hasSelectedCell) {
            int left = (int) Math.floor(centerX + (selectedCellX - panCellX) * zoom);
            int top = (int) Math.floor(centerY + (selectedCellZ - panCellZ) * zoom);
            graphics.m_280637_(left, top, Math.max(2, (int) Math.ceil(zoom)),
                    Math.max(2, (int) Math.ceil(zoom)), 0xFFFFFFFF);
        }
        if (insideCanvas(mouseX, mouseY)) {
            int hoverX = mouseCellX(mouseX);
            int hoverZ = mouseCellZ(mouseY);
            // The hover outline covers the brush disc's bounding square, or one cell for FILL.
            // Radius 2 gives a square 5 cells wide.
            int hoverRadius = activeTool == Tool.FILL ? 0 : brushRadius;
            int left = (int) Math.floor(centerX + (hoverX - panCellX - hoverRadius) * zoom);
            int top = (int) Math.floor(centerY + (hoverZ - panCellZ - hoverRadius) * zoom);
            int diameter = hoverRadius * 2 + 1;
            int outlineSize = Math.max(2, (int) Math.ceil(diameter * zoom));
            graphics.m_280637_(left, top, outlineSize, outlineSize,
                    activeTool == Tool.FILL ? 0xFFFFD166 : 0xFF76D7FF);
        }
        graphics.m_280618_();
    }

    /**
     * Colour of the cell on the active layer, where 0 means the layer isn't painted and
     * renderCanvas skips the cell. Filter layers use one fixed colour per mode, and forced layers
     * scale alpha with the weight.
     */
    private int layerColor(PlanCell cell) {
        return switch (activeLayer) {
            case BIOME -> cell.hasBiome() ? biomeColor(cell.biome) : 0;
            case ENTITY -> cell.hasEntityRule()
                    ? (cell.entityMode == FilterMode.WHITELIST ? 0xCC42C76B : 0xCCD9534F)
                    : 0;
            case FORCED_ENTITY -> cell.hasForcedEntityRule()
                    ? forceColor(0x28D7F2, cell.forcedEntityWeight) : 0;
            case STRUCTURE -> cell.hasStructureRule()
                    ? (cell.structureMode == FilterMode.WHITELIST ? 0xCC9A68E8 : 0xCCDF8A3A)
                    : 0;
            case FORCED_STRUCTURE -> cell.hasForcedStructureRule()
                    ? forceColor(0xFFD447, cell.forcedStructureWeight) : 0;
        };
    }

    // Higher weights render more opaque.
    private static int forceColor(int rgb, int weight) {
        // Alpha starts at 0x78 and rises by 0x54 * weight / 100. A weight of 50, if the clamp
        // leaves it unchanged, gives 120 + 42 = 162 (0xA2), and 100 gives 204 (0xCC).
        int alpha = 0x78 + PlanProfile.clampForceWeight(weight) * 0x54 / 100;
        return (alpha << 24) | rgb;
    }

    private static String formatScale(float value) {
        // Whole values print without a fraction, so 2.0 appears as 2; others use Float.toString,
        // e.g. 1.5.
        if (value == Math.round(value)) {
            return Integer.toString(Math.round(value));
        }
        return Float.toString(value);
    }

    // Packs cell coordinates into one long key: x in the low 32 bits, z in the high 32 bits.
    private static long pack(int x, int z) {
        // The masks stop a negative x from sign-extending into the z half. For x = -1 and z = 2,
        // the low half is all ones and the high half is 2.
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }

    private static int unpackX(long packed) {
        // Casting to int keeps the low 32 bits, which restores negative x values.
        return (int) packed;
    }

    private static int unpackZ(long packed) {
        // The arithmetic shift restores the sign of z, so z = -1 unpacks to -1.
        return (int) (packed >> 32);
    }

    // Stable per-biome color derived from the id's hash.
    private static int biomeColor(String biomeId) {
        int hash = biomeId.hashCode();
        // Hue comes from the low 16 bits of the hash, scaled to 0..1. It goes to Mth.m_14169_ with
        // fixed 0.58 and 0.78, and full alpha is then set so biome cells are opaque.
        float hue = (hash & 0xFFFF) / 65535.0F;
        return 0xFF000000 | Mth.m_14169_(hue, 0.58F, 0.78F);
    }
}
