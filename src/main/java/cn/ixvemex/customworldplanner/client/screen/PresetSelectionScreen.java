/*
 * Shows the preset definitions from PlanPresets as a two-column grid of buttons, each labelled
 * with its position and name and carrying the preset description as a tooltip. Pressing one builds
 * a PlanProfile from the preset id and saves it through PlanRepository. Only when both steps
 * succeed does it open PlanEditorScreen for that profile; a failure instead replaces the status
 * text drawn near the bottom. The CreateWorldScreen given to the constructor is passed on to the
 * editor or to PlanLibraryScreen, which the back button and m_7379_ both open.
 */
package cn.ixvemex.customworldplanner.client.screen;

import cn.ixvemex.customworldplanner.data.PlanPresets;
import cn.ixvemex.customworldplanner.data.PlanProfile;
import cn.ixvemex.customworldplanner.data.PlanRepository;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;

public final class PresetSelectionScreen extends Screen {
    private final CreateWorldScreen createWorldScreen;
    /**
     * Starting hint, replaced by one of the failure messages from createPreset.
     */
    private String status = "选择后会创建一套可自由修改的普通规划方案。";

    public PresetSelectionScreen(final CreateWorldScreen createWorldScreen) {
        super(Component.m_237113_("10 套主世界预设"));
        this.createWorldScreen = createWorldScreen;
    }

    @Override
    protected void m_7856_() {
        final List<PlanPresets.Definition> presets = PlanPresets.definitions();
        final int width = Math.min(600, this.f_96543_ - 24);
        final int left = (this.f_96543_ - width) / 2;
        final int columns = 2;
        final int gap = 8;
        // Two columns share the width minus one gap, e.g. a width of 600 gives (600 - 8) / 2 = 296
        // per button.
        final int buttonWidth = (width - gap) / columns;
        // Row spacing follows f_96544_ but stays within 22 to 30, e.g. 240 gives (240 - 100) / 5 =
        // 28, while 200 gives 20 and is raised to 22.
        final int rowHeight = Math.max(22, Math.min(30, (this.f_96544_ - 100) / 5));
        final int top = 42;
        for (int index = 0; index < presets.size(); index++) {
            final PlanPresets.Definition preset = presets.get(index);
            // Presets fill a column top to bottom before moving right, so indices 0 to 4 sit in
            // the left column and 5 to 9 in the right; index 7 lands in column 1, row 2.
            final int column = index / 5;
            final int row = index % 5;
            final int x = left + column * (buttonWidth + gap);
            final int y = top + row * rowHeight;
            this.m_142416_(Button.m_253074_(
                    Component.m_237113_((index + 1) + ". " + preset.name()),
                    button -> this.createPreset(preset))
                    .m_252987_(x, y, buttonWidth, 20)
                    .m_257505_(Tooltip.m_257550_(Component.m_237113_(preset.description())))
                    .m_253136_());
        }
        // The back button spans the full grid width 28 above the bottom edge, below the status
        // line drawn 42 above it.
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("返回方案库"),
                button -> this.returnToLibrary())
                .m_252987_(left, this.f_96544_ - 28, width, 20)
                .m_253136_());
    }

    private void createPreset(final PlanPresets.Definition preset) {
        // An empty Optional becomes null so an unknown preset id takes the failure branch.
        final PlanProfile profile = PlanPresets.create(preset.id()).orElse(null);
        if (profile == null) {
            this.status = "无法创建所选预设。";
            return;
        }
        // The editor is opened only after the profile has been written, so a failed save keeps
        // this screen open with the error shown.
        if (!PlanRepository.save(profile)) {
            this.status = "预设保存失败，请查看游戏日志中的文件写入错误。";
            return;
        }
        this.f_96541_.m_91152_(new PlanEditorScreen(this.createWorldScreen, profile));
    }

    private void returnToLibrary() {
        this.f_96541_.m_91152_(new PlanLibraryScreen(this.createWorldScreen));
    }

    @Override
    public void m_7379_() {
        this.returnToLibrary();
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // The background is drawn before the title, subtitle and status text so it does not cover
        // them.
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
        graphics.m_280137_(this.f_96547_, "全部基于原版主世界群系，可继续绘制生物与结构规则", this.f_96543_ / 2, 25, 0xA0A0A0);
        graphics.m_280137_(this.f_96547_, this.status, this.f_96543_ / 2, this.f_96544_ - 42, 0xFFD37F);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
