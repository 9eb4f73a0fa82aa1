// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.worldselection.CreateWorldScreen (the real one can't be had here).
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private final WorldCreationUiState uiState;
    private final Consumer<CreateWorldScreen> onCreate;

    public CreateWorldScreen(WorldCreationUiState uiState, Consumer<CreateWorldScreen> onCreate) {
        // A literal title; Minecraft's screen uses the translatable selectWorld.create key.
        super(Component.m_237113_("创建新的世界"));
        this.uiState = uiState;
        this.onCreate = onCreate;
    }

    // getUiState
    public WorldCreationUiState m_267748_() {
        return uiState;
    }

    // Bottom left; the bottom right is left for mods.
    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("世界类型：" + (uiState.isFlat() ? "超平坦" : "默认")), b -> {
            uiState.setFlat(!uiState.isFlat());
            m_232761_();
        }).m_252987_(6, f_96544_ - 52, 158, 20).m_253136_());
        // Only calls the callback; Minecraft's create button builds the world itself.
        m_142416_(Button.m_253074_(Component.m_237113_("创建新的世界"), b -> onCreate.accept(this))
                .m_252987_(6, f_96544_ - 28, 158, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
