/*
 * Shows the client or server settings spec as a scrolling list of editable rows grouped into
 * sections, with Defaults, Cancel and Save buttons. Sections and their ConfigField drafts are
 * built once in the constructor; init runs again on resize and rebuildWidgets and recreates rows
 * and editors from the drafts, so edits survive. Save is allowed only when every draft passes
 * validation, and it writes all fields before persisting the spec. When the server controls the
 * settings, a button opens a read-only copy of this screen for the server spec, and closing that
 * copy returns here.
 */
package com.lorvivik.fadingdepths.client;

import com.lorvivik.fadingdepths.config.DepthConfig;
import com.lorvivik.fadingdepths.config.DepthSettings;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class DepthConfigScreen extends Screen {
    private final Screen parent;
    private final DepthSettings settings;
    private final boolean readOnly;
    private final List<Section> sections = new ArrayList<>();
    private SettingList list;
    private Button saveButton;

    public DepthConfigScreen(Screen parent) {
        this(parent, DepthConfig.CLIENT, false);
    }

    private DepthConfigScreen(Screen parent, DepthSettings settings, boolean readOnly) {
        super(Component.literal("Fading Depths"));
        this.parent = parent;
        this.settings = settings;
        this.readOnly = readOnly;
        readSections();
    }

    private void readSections() {
        List<ConfigField> general = new ArrayList<>();
        // Only two levels are read: top-level values go into the general section, and each nested
        // config becomes its own section from its direct values; deeper configs and other entries
        // are skipped.
        for (Map.Entry<String, Object> entry : settings.spec.getValues().valueMap().entrySet()) {
            if (entry.getValue() instanceof ModConfigSpec.ConfigValue<?> value) {
                general.add(createField(value));
            } else if (entry.getValue() instanceof UnmodifiableConfig category) {
                List<ConfigField> fields = new ArrayList<>();
                for (Object child : category.valueMap().values()) {
                    if (child instanceof ModConfigSpec.ConfigValue<?> value) {
                        fields.add(createField(value));
                    }
                }
                Component name = Component.translatable("fadingdepths.configuration." + entry.getKey());
                sections.add(new Section(name, fields));
            }
        }
        // General is inserted at index 0 after the loop, so it comes before the nested-config
        // sections.
        sections.add(0, new Section(Component.translatable("fadingdepths.screen.general"), general));
    }

    private ConfigField createField(ModConfigSpec.ConfigValue<?> value) {
        // The spec is looked up by the value's full path, so nested values find their own rules.
        ModConfigSpec.ValueSpec specification = settings.spec.getSpec().get(value.getPath());
        return new ConfigField(value, specification);
    }

    @Override
    protected void init() {
        // Each call makes a fresh list sized from the current width and height, so a resize lays
        // the rows out again.
        list = addRenderableWidget(new SettingList());
        for (Section section : sections) {
            // A null field marks a section header row.
            list.addSetting(new SettingRow(section.name(), null));
            for (ConfigField field : section.fields()) {
                list.addSetting(new SettingRow(field.title(), field));
            }
        }
        if (readOnly) {
            addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                    .bounds(width / 2 - 75, height - 28, 150, 20)
                    .build());
            // Read-only screens get only Done; saveButton stays null, which render checks for.
            return;
        }
        // The three 100-wide buttons sit at -155, -50 and +55 from the centre, leaving 5-pixel
        // gaps.
        addRenderableWidget(Button.builder(Component.translatable("fadingdepths.screen.defaults"), button -> resetDraft())
                .bounds(width / 2 - 155, height - 28, 100, 20)
                .build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20)
                .build());
        saveButton = addRenderableWidget(Button.builder(Component.translatable("fadingdepths.screen.save"), button -> save())
                .bounds(width / 2 + 55, height - 28, 100, 20)
                .build());
        if (DepthConfig.serverControlled()) {
            addRenderableWidget(Button.builder(
                    Component.translatable("fadingdepths.screen.viewServer"),
                    button -> minecraft.setScreen(new DepthConfigScreen(this, DepthConfig.SERVER, true)))
                    .bounds(width / 2 - 90, 31, 180, 20)
                    .build());
        }
    }

    private void resetDraft() {
        for (Section section : sections) {
            for (ConfigField field : section.fields()) {
                field.reset();
            }
        }
        // Only the drafts are reset; nothing is saved. Rebuilding recreates the editors so they
        // show the defaults.
        rebuildWidgets();
    }

    private boolean allValid() {
        for (Section section : sections) {
            for (ConfigField field : section.fields()) {
                if (!field.isValid()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void save() {
        // Every field is checked before any is written, so a bad draft never causes a partial
        // save.
        if (!allValid()) {
            return;
        }
        for (Section section : sections) {
            for (ConfigField field : section.fields()) {
                field.save();
            }
        }
        // Field values are set first, then the spec is written out once.
        settings.spec.save();
        onClose();
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (saveButton != null) {
            // Checked each frame so the button follows edits as they are typed.
            saveButton.active = allValid();
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFF);
        // When the server controls the settings and this screen is editable, the view-server
        // button occupies this spot, so the status line is skipped.
        if (readOnly || !DepthConfig.serverControlled()) {
            String key = readOnly ? "fadingdepths.screen.serverReadOnly" : "fadingdepths.screen.local";
            graphics.drawCenteredString(font, Component.translatable(key), width / 2, 35, 0xAAAAAA);
        }
    }

    private final class SettingList extends ContainerObjectSelectionList<SettingRow> {
        SettingList() {
            // The list is height - 96 tall, starts at y 56 and uses 36-pixel rows, ending 40
            // pixels above the bottom, clear of the buttons at height - 28.
            super(Minecraft.getInstance(), DepthConfigScreen.this.width, DepthConfigScreen.this.height - 96, 56, 36);
        }

        void addSetting(SettingRow row) {
            addEntry(row);
        }

        @Override
        public int getRowWidth() {
            // Capped at 540; on a 400-wide screen the row is 360 wide.
            return Math.min(540, width - 40);
        }

        @Override
        protected int getScrollbarPosition() {
            // Places the scrollbar 5 pixels right of the row's right edge.
            return width / 2 + getRowWidth() / 2 + 5;
        }
    }

    private final class SettingRow extends ContainerObjectSelectionList.Entry<SettingRow> {
        private final Component label;
        private final ConfigField field;
        private final AbstractWidget editor;

        SettingRow(Component label, ConfigField field) {
            this.label = label;
            this.field = field;
            this.editor = field == null ? null : createEditor(field);
        }

        private AbstractWidget createEditor(ConfigField field) {
            AbstractWidget widget;
            if (field.isBoolean()) {
                widget = Button.builder(booleanLabel(field), button -> {
                    field.toggle();
                    button.setMessage(booleanLabel(field));
                }).bounds(0, 0, 150, 20).build();
            } else {
                EditBox text = new EditBox(font, 0, 0, 150, 20, field.title());
                // A high limit so long comma-separated lists are not cut off.
                text.setMaxLength(4096);
                text.setValue(field.text());
                // Each keystroke goes straight into the draft, which the validity colour and the
                // Save button read.
                text.setResponder(field::setText);
                widget = text;
            }
            // Editors are still built in read-only mode so values are visible, but they ignore
            // input.
            widget.active = !readOnly;
            widget.setTooltip(Tooltip.create(field.tooltip()));
            return widget;
        }

        private Component booleanLabel(ConfigField field) {
            return Boolean.parseBoolean(field.text()) ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF;
        }

        @Override
        public void render(
                GuiGraphics graphics,
                int index,
                int top,
                int left,
                int rowWidth,
                int rowHeight,
                int mouseX,
                int mouseY,
                boolean hovered,
                float partialTick) {
            if (editor == null) {
                graphics.drawString(font, label, left, top + 11, 0xFFFFAA);
                return;
            }
            int color = field.isValid() ? 0xFFFFFF : 0xFF7777;
            // The label wraps in rowWidth - 160, leaving 150 for the editor plus a 10-pixel gap;
            // it turns red while the draft is invalid.
            graphics.drawWordWrap(font, label, left, top + 5, rowWidth - 160, color);
            // Positioned every frame because the row's place changes as the list scrolls.
            editor.setX(left + rowWidth - 150);
            editor.setY(top + 3);
            editor.render(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public List<? extends GuiEventListener> children() {
            // Header rows expose no children, so they take no focus or input.
            return editor == null ? List.of() : List.of(editor);
        }

        @Override
        public List<? extends NarratableEntry> narratables() {
            return editor == null ? List.of() : List.of(editor);
        }
    }

    private record Section(Component name, List<ConfigField> fields) {
    }
}
