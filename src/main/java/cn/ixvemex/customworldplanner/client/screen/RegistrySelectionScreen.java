/*
 * Lets the user pick registry ids from a fixed list, using a search box, paging, and one row
 * button per visible entry that toggles the entry in a working selection. The constructor keeps a
 * deduplicated, sorted copy of the entries and its own copy of the incoming selection, so nothing
 * changes outside until the done button passes a fresh copy to onDone and reopens parent. Cancel
 * and m_7379_ reopen parent without calling onDone. rebuildRows alone filters by the query, clamps
 * the page, recreates the row buttons and sets the page buttons, and it runs after every query
 * change, page change and toggle.
 */
package cn.ixvemex.customworldplanner.client.screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RegistrySelectionScreen extends Screen {
    private final Screen parent;
    /**
     * Distinct and sorted, so paging order stays stable while the query and the selection change.
     */
    private final List<String> allEntries;
    /**
     * Holds ids in insertion order and may include ids that the current query hides.
     */
    private final Set<String> selected;
    private final boolean singleSelection;
    private final Consumer<Set<String>> onDone;
    /**
     * Tracks only the per-entry buttons, so they can be removed on every rebuild while the search
     * box and control buttons stay.
     */
    private final List<Button> rowButtons = new ArrayList<>();

    private EditBox searchBox;
    private Button previousButton;
    private Button nextButton;
    private int page;
    /**
     * Recomputed on each layout with a minimum of 3, e.g. an f_96544_ of 240 gives (240 - 126) /
     * 22 = 5 rows.
     */
    private int rowsPerPage;
    /**
     * Starts at 1 so the page counter reads 1/1 before the first rebuild.
     */
    private int pageCount = 1;
    /**
     * Kept outside the search box so the typed text survives when the widgets are rebuilt.
     */
    private String query = "";

    public RegistrySelectionScreen(final Screen parent,
                                   final Component title,
                                   final Collection<String> entries,
                                   final Collection<String> selected,
                                   final boolean singleSelection,
                                   final Consumer<Set<String>> onDone) {
        super(title);
        this.parent = parent;
        this.allEntries = entries.stream().distinct().sorted().toList();
        this.selected = new LinkedHashSet<>(selected);
        this.singleSelection = singleSelection;
        this.onDone = onDone;
    }

    @Override
    protected void m_7856_() {
        final int width = Math.min(520, this.f_96543_ - 28);
        final int left = (this.f_96543_ - width) / 2;
        this.rowsPerPage = Math.max(3, (this.f_96544_ - 126) / 22);
        this.searchBox = new EditBox(
                this.f_96547_,
                left,
                32,
                width,
                20,
                Component.m_237113_("搜索注册表 ID"));
        this.searchBox.m_94199_(128);
        this.searchBox.m_257771_(Component.m_237113_("输入命名空间或名称，例如 minecraft:plains"));
        // The previous query is restored before the responder is attached, so restoring it cannot
        // reset the page.
        this.searchBox.m_94144_(this.query);
        this.searchBox.m_94151_(value -> {
            this.query = value;
            // A new query returns to the first page because the old page may not exist in the new
            // results.
            this.page = 0;
            this.rebuildRows();
        });
        this.m_142416_(this.searchBox);

        final int controlsY = this.f_96544_ - 48;
        this.previousButton = this.m_142416_(Button.m_253074_(
                Component.m_237113_("上一页"),
                button -> {
                    if (this.page > 0) {
                        this.page--;
                        this.rebuildRows();
                    }
                }).m_252987_(left, controlsY, 80, 20).m_253136_());
        this.nextButton = this.m_142416_(Button.m_253074_(
                Component.m_237113_("下一页"),
                button -> {
                    if (this.page + 1 < this.pageCount) {
                        this.page++;
                        this.rebuildRows();
                    }
                }).m_252987_(left + 84, controlsY, 80, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("完成"),
                button -> {
                    // A copy is handed over, so later toggles on this screen cannot change the set
                    // the consumer received.
                    this.onDone.accept(new LinkedHashSet<>(this.selected));
                    this.f_96541_.m_91152_(this.parent);
                }).m_252987_(left + width - 164, controlsY, 80, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("取消"),
                button -> this.f_96541_.m_91152_(this.parent))
                .m_252987_(left + width - 80, controlsY, 80, 20).m_253136_());

        // Runs only after the page buttons exist, since rebuildRows returns early without them.
        this.rebuildRows();
        this.m_264313_(this.searchBox);
    }

    private void rebuildRows() {
        // Widgets are only available once the screen has been initialised
        if (this.f_96541_ == null || this.previousButton == null || this.nextButton == null) {
            return;
        }
        // Old row buttons are removed first, otherwise each rebuild would stack a new set over the
        // previous one.
        for (final Button button : this.rowButtons) {
            this.m_169411_(button);
        }
        this.rowButtons.clear();

        // Matching is a case-insensitive substring test on the trimmed query, so "Plains" matches
        // "minecraft:plains" and a blank query keeps every entry.
        final String normalizedQuery = this.query.strip().toLowerCase(Locale.ROOT);
        final List<String> filtered = this.allEntries.stream()
                .filter(entry -> normalizedQuery.isEmpty() || entry.toLowerCase(Locale.ROOT).contains(normalizedQuery))
                .toList();
        // Ceiling division with a floor of one page, e.g. 23 matches at 5 rows gives (23 + 4) / 5
        // = 5 pages, and 0 matches still gives 1.
        this.pageCount = Math.max(1, (filtered.size() + this.rowsPerPage - 1) / this.rowsPerPage);
        // Pulls the page back into range when filtering shrinks the list, e.g. page 4 with only 2
        // pages becomes page 1.
        this.page = Math.max(0, Math.min(this.page, this.pageCount - 1));

        final int width = Math.min(520, this.f_96543_ - 28);
        final int left = (this.f_96543_ - width) / 2;
        final int top = 58;
        // The slice for this page, e.g. page 1 at 5 rows covers entries 5 to 9, or fewer on the
        // last page.
        final int start = this.page * this.rowsPerPage;
        final int end = Math.min(filtered.size(), start + this.rowsPerPage);
        for (int row = start; row < end; row++) {
            final String id = filtered.get(row);
            // Rows are positioned relative to the first entry on the page, so each page starts at
            // the top.
            final int y = top + (row - start) * 22;
            final Button button = Button.m_253074_(
                    this.rowLabel(id),
                    pressed -> this.toggle(id))
                    .m_252987_(left, y, width, 20)
                    .m_253136_();
            this.rowButtons.add(button);
            this.m_142416_(button);
        }

        // Uses the same bounds the previous and next handlers check, so the button states match
        // what pressing would do.
        this.previousButton.f_93623_ = this.page > 0;
        this.nextButton.f_93623_ = this.page + 1 < this.pageCount;
    }

    private void toggle(final String id) {
        // Single selection replaces the set, so pressing the already chosen entry keeps it chosen;
        // in multiple selection a failed add means the entry was present, and it is removed.
        if (this.singleSelection) {
            this.selected.clear();
            this.selected.add(id);
        } else if (!this.selected.add(id)) {
            this.selected.remove(id);
        }
        // Rebuilding refreshes the check markers in the row labels.
        this.rebuildRows();
    }

    private Component rowLabel(final String id) {
        final String marker = this.selected.contains(id) ? "[✓] " : "[  ] ";
        return Component.m_237113_(marker + id);
    }

    @Override
    public void m_86600_() {
        this.searchBox.m_94120_();
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
        final int width = Math.min(520, this.f_96543_ - 28);
        final int left = (this.f_96543_ - width) / 2;
        // The selected count can include entries hidden by the query, and the total counts all
        // entries, not just the filtered matches.
        graphics.m_280056_(this.f_96547_,
                "已选 " + this.selected.size() + " 项 · 第 " + (this.page + 1) + "/" + this.pageCount
                        + " 页 · 共 " + this.allEntries.size() + " 项",
                left,
                this.f_96544_ - 70,
                0xA0A0A0,
                false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
