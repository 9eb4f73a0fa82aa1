/*
 * Shows a paged list of saved plan profiles with actions to create, edit, duplicate, delete, apply
 * or clear them for the world being created. m_7856_ reloads profiles from PlanRepository and
 * builds every button from page, selectedId and status. Action handlers change those fields and
 * then call m_232761_. Screens opened from here receive the CreateWorldScreen, so they read and
 * modify its UI state and can return to it.
 */
package cn.ixvemex.customworldplanner.client.screen;

import cn.ixvemex.customworldplanner.client.WorldCreationPlanController;
import cn.ixvemex.customworldplanner.data.PlanProfile;
import cn.ixvemex.customworldplanner.data.PlanRepository;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;

public final class PlanLibraryScreen extends Screen {

	private final CreateWorldScreen createWorldScreen;

	private List<PlanProfile> profiles = List.of();

	/**
	 * The selection is kept by profile id rather than by index, so it still matches after profiles
	 * is reloaded. null means nothing is selected. The constructor starts from the applied plan's
	 * id, if there is one.
	 */
	private String selectedId;

	private String status = "在这里管理多套独立规划，再将其中一套应用到新世界。";

	private int page;

	private int rowsPerPage;

	private int pageCount = 1;

	public PlanLibraryScreen(CreateWorldScreen createWorldScreen) {
		super(Component.m_237113_("自定义世界规划器"));
		this.createWorldScreen = createWorldScreen;
		this.selectedId = WorldCreationPlanController.appliedProfileId(createWorldScreen.m_267748_()).orElse(null);
	}

	/**
	 * Used after the delete confirmation to rebuild the screen with its selection, message and
	 * page. It runs the public constructor first and then overrides the selection that constructor
	 * picked.
	 */
	private PlanLibraryScreen(CreateWorldScreen createWorldScreen, String selectedId, String status, int page) {
		this(createWorldScreen);
		this.selectedId = selectedId;
		this.status = status;
		this.page = page;
	}

	@Override
	protected void m_7856_() {
		profiles = PlanRepository.loadAll();
		// The row count is clamped to 3..8. A height of 300 gives (300-138)/24 = 6 rows, while a
		// height of 150 gives 0, which is raised to 3.
		rowsPerPage = Math.max(3, Math.min(8, (f_96544_ - 138) / 24));
		// Ceiling division with a minimum of one page: 13 profiles at 6 rows give (13+5)/6 = 3
		// pages, and an empty list still gives 1.
		pageCount = Math.max(1, (profiles.size() + rowsPerPage - 1) / rowsPerPage);
		// Clamps a stale page into 0..pageCount-1, for example after a delete or a resize lowers
		// the page count.
		page = Math.max(0, Math.min(page, pageCount - 1));

		int panelWidth = Math.min(560, f_96543_ - 24);
		int panelX = (f_96543_ - panelWidth) / 2;
		int start = page * rowsPerPage;
		int end = Math.min(profiles.size(), start + rowsPerPage);
		String appliedId = WorldCreationPlanController.appliedProfileId(createWorldScreen.m_267748_()).orElse(null);

		for (int index = start; index < end; ++index) {
			PlanProfile profile = profiles.get(index);
			// Rows start at y 48 and are 24 px apart, so each 20 px button leaves a 4 px gap below
			// it.
			int rowY = 48 + (index - start) * 24;
			boolean selected = profile.id.equals(selectedId);
			boolean applied = profile.id.equals(appliedId);
			String marker = selected ? "▶ " : "";
			String suffix = applied ? "  [已应用]" : "";
			m_142416_(Button.m_253074_(Component.m_237113_(marker + profile.name + suffix), button -> {
				selectedId = profile.id;
				m_232761_();
			})
					.m_252987_(panelX, rowY, panelWidth - 76, 20)
					.m_253136_());
			m_142416_(Button.m_253074_(Component.m_237113_("编辑"), button -> openEditor(profile))
					.m_252987_(panelX + panelWidth - 72, rowY, 72, 20)
					.m_253136_());
		}

		// The navigation row sits 28 px below the top of the last possible row, whether or not
		// that row is filled.
		int navigationY = 52 + rowsPerPage * 24;
		Button previous = m_142416_(Button.m_253074_(Component.m_237113_("上一页"), button -> {
			page--;
			m_232761_();
		})
				.m_252987_(panelX, navigationY, 76, 20)
				.m_253136_());
		// previous and next get f_93623_ only when a neighbouring page exists, so these buttons
		// can never move page below 0 or past pageCount-1.
		previous.f_93623_ = page > 0;
		Button next = m_142416_(Button.m_253074_(Component.m_237113_("下一页"), button -> {
			page++;
			m_232761_();
		})
				.m_252987_(panelX + 80, navigationY, 76, 20)
				.m_253136_());
		next.f_93623_ = page + 1 < pageCount;
		m_142416_(Button.m_253074_(Component.m_237113_("主世界预设（10 套）"), button -> openPresets())
				.m_252987_(panelX + 160, navigationY, panelWidth - 160, 20)
				.m_257505_(Tooltip.m_257550_(Component.m_237113_("创建可继续编辑的原版主世界群系规划")))
				.m_253136_());

		int firstFooterY = f_96544_ - 50;
		int gap = 4;
		// Five footer buttons share the panel width minus four gaps, and none is narrower than 54.
		// A 403-wide panel gives (403-16)/5 = 77.
		int smallWidth = Math.max(54, (panelWidth - gap * 4) / 5);

		m_142416_(Button.m_253074_(Component.m_237113_("新建"), button -> createPlan())
				.m_252987_(panelX, firstFooterY, smallWidth, 20)
				.m_253136_());
		Button edit = m_142416_(Button.m_253074_(Component.m_237113_("编辑"), button -> selected().ifPresent(this::openEditor))
				.m_252987_(panelX + (smallWidth + gap), firstFooterY, smallWidth, 20)
				.m_253136_());
		Button duplicate = m_142416_(Button.m_253074_(Component.m_237113_("复制"), button -> duplicateSelected())
				.m_252987_(panelX + (smallWidth + gap) * 2, firstFooterY, smallWidth, 20)
				.m_253136_());
		Button delete = m_142416_(Button.m_253074_(Component.m_237113_("删除"), button -> confirmDelete())
				.m_252987_(panelX + (smallWidth + gap) * 3, firstFooterY, smallWidth, 20)
				.m_253136_());
		Button apply = m_142416_(Button.m_253074_(Component.m_237113_("应用方案"), button -> applySelected())
				.m_252987_(panelX + (smallWidth + gap) * 4, firstFooterY, smallWidth, 20)
				.m_257505_(Tooltip.m_257550_(Component.m_237113_("将方案嵌入当前新世界的生成设置")))
				.m_253136_());
		// Edit, copy, delete and apply all act through selected(). It is empty when selectedId is
		// null or names a profile that is no longer in the list.
		boolean hasSelection = selected().isPresent();
		edit.f_93623_ = hasSelection;
		duplicate.f_93623_ = hasSelection;
		delete.f_93623_ = hasSelection;
		apply.f_93623_ = hasSelection;

		int secondFooterY = f_96544_ - 26;
		Button clear = m_142416_(Button.m_253074_(Component.m_237113_("不使用规划"), button -> clearApplied())
				.m_252987_(panelX, secondFooterY, panelWidth / 2 - 2, 20)
				.m_253136_());
		clear.f_93623_ = WorldCreationPlanController.appliedGenerator(createWorldScreen.m_267748_()).isPresent();
		m_142416_(Button.m_253074_(Component.m_237113_("返回世界创建"), button -> f_96541_.m_91152_(createWorldScreen))
				.m_252987_(panelX + panelWidth / 2 + 2, secondFooterY, panelWidth / 2 - 2, 20)
				.m_253136_());
	}

	private void createPlan() {
		// The new plan's number is one past the current count. If saving fails, the editor is not
		// opened and the failure appears in the status line.
		PlanProfile profile = PlanProfile.createDefault("规划 " + (profiles.size() + 1));
		if (PlanRepository.save(profile)) {
			openEditor(profile);
		} else {
			status = "创建失败，请查看游戏日志中的文件写入错误。";
			m_232761_();
		}
	}

	private void openPresets() {
		f_96541_.m_91152_(new PresetSelectionScreen(createWorldScreen));
	}

	private void openEditor(PlanProfile profile) {
		f_96541_.m_91152_(new PlanEditorScreen(createWorldScreen, profile.copy()));
	}

	private void duplicateSelected() {
		selected().ifPresent(profile -> {
			PlanProfile duplicate = profile.duplicate();
			if (PlanRepository.save(duplicate)) {
				selectedId = duplicate.id;
				status = "已复制方案：" + duplicate.name;
			} else {
				status = "复制失败，请查看游戏日志。";
			}
			m_232761_();
		});
	}

	private void confirmDelete() {
		// The confirm callback builds a fresh PlanLibraryScreen instead of returning to this
		// instance. It carries the message, the page and the selection, and the selection is
		// cleared if it pointed at the deleted profile. Cancelling keeps the previous status.
		selected().ifPresent(profile -> f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
			String message;
			if (confirmed) {
				message = PlanRepository.delete(profile) ? "已删除方案：" + profile.name : "删除失败，请查看游戏日志。";
				if (profile.id.equals(selectedId)) {
					selectedId = null;
				}
			} else {
				message = status;
			}
			f_96541_.m_91152_(new PlanLibraryScreen(createWorldScreen, selectedId, message, page));
		}, Component.m_237113_("删除规划方案？"), Component.m_237113_("方案“" + profile.name + "”将从配置目录永久删除。"),
				Component.m_237113_("删除"), Component.m_237113_("取消"))));
	}

	private void applySelected() {
		selected().ifPresent(profile -> {
			// apply returns false when the current generator is neither a planner nor a
			// noise-based one, and the status line explains why.
			if (WorldCreationPlanController.apply(createWorldScreen.m_267748_(), profile)) {
				status = "已应用“" + profile.name + "”。创建世界后，方案将随存档保存。";
			} else {
				status = "当前世界类型不是噪声世界，暂时无法应用绘制式规划。";
			}
			m_232761_();
		});
	}

	private void clearApplied() {
		// The result of clear is ignored, so the same status appears even when no plan was
		// applied.
		WorldCreationPlanController.clear(createWorldScreen.m_267748_());
		status = "当前新世界已恢复为未使用规划的生成设置。";
		m_232761_();
	}

	private Optional<PlanProfile> selected() {
		if (selectedId == null) {
			return Optional.empty();
		}
		return profiles.stream().filter(profile -> profile.id.equals(selectedId)).findFirst();
	}

	@Override
	public void m_7379_() {
		f_96541_.m_91152_(createWorldScreen);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(graphics);
		graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
		graphics.m_280137_(f_96547_, "方案 " + profiles.size() + " 套 · 第 " + (page + 1) + "/" + pageCount + " 页",
				f_96543_ / 2, 28, 0xA0A0A0);
		// The empty-list hint is drawn at y 70, inside the first row's area, which has no buttons
		// when there are no profiles.
		if (profiles.isEmpty()) {
			graphics.m_280137_(f_96547_, "还没有方案，点击“新建”开始绘制。", f_96543_ / 2, 70, 0xB0B0B0);
		}
		graphics.m_280137_(f_96547_, status, f_96543_ / 2, f_96544_ - 64, 0xFFD37F);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}
}
