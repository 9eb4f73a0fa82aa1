/*
 * Adds a plan button to the world-creation screen on the client. The handler runs after every
 * screen initialisation and ignores screens other than CreateWorldScreen. The button's label comes
 * from WorldCreationPlanController, and clicking it opens PlanLibraryScreen over the same creation
 * screen.
 */
package cn.ixvemex.customworldplanner.client;

import cn.ixvemex.customworldplanner.GeneratedMod;
import cn.ixvemex.customworldplanner.client.screen.PlanLibraryScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PlannerClientEvents {

	private PlannerClientEvents() {
	}

	@SubscribeEvent
	public static void onScreenInit(ScreenEvent.Init.Post event) {
		if (!(event.getScreen() instanceof CreateWorldScreen screen)) {
			return;
		}

		// The button sits 164 px from the right edge and 52 px above the bottom, so a 400-wide
		// screen puts it at x 236. Math.max holds x at 4 on screens under 168 wide. The label is
		// recomputed on each init, so it shows the plan applied at that moment.
		Button button = Button.m_253074_(
				Component.m_237113_(WorldCreationPlanController.buttonLabel(screen.m_267748_())),
				ignored -> Minecraft.m_91087_().m_91152_(new PlanLibraryScreen(screen)))
				.m_252987_(Math.max(4, screen.f_96543_ - 164), screen.f_96544_ - 52, 158, 20)
				.m_257505_(Tooltip.m_257550_(Component.m_237113_("创建、绘制并选择世界规划方案")))
				.m_253136_();
		event.addListener(button);
	}
}
