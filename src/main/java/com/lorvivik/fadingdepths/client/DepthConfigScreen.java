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
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Lists every value of one settings spec. Edits stay in ConfigField drafts until Save; a read-only
 * screen gets only a close button and disabled editors.
 */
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
        super(Component.m_237113_("Fading Depths"));
        this.parent = parent;
        this.settings = settings;
        this.readOnly = readOnly;
        readSections();
    }

    private void readSections() {
        List<ConfigField> general = new ArrayList<>();
        // Top-level values go to the general section and each top-level category becomes its own
        // section. Anything nested deeper inside a category is not shown.
        for (Map.Entry<String, Object> entry : settings.spec.getValues().valueMap().entrySet()) {
            if (entry.getValue() instanceof ForgeConfigSpec.ConfigValue<?> value) {
                general.add(createField(value));
            } else if (entry.getValue() instanceof UnmodifiableConfig category) {
                List<ConfigField> fields = new ArrayList<>();
                for (Object child : category.valueMap().values()) {
                    if (child instanceof ForgeConfigSpec.ConfigValue<?> value) {
                        fields.add(createField(value));
                    }
                }
                Component name = Component.m_237115_("fadingdepths.configuration." + entry.getKey());
                sections.add(new Section(name, fields));
            }
        }
        // General is inserted at the front after the loop, so it always appears above the
        // categories.
        sections.add(0, new Section(Component.m_237115_("fadingdepths.screen.general"), general));
    }

    private ConfigField createField(ForgeConfigSpec.ConfigValue<?> value) {
        ForgeConfigSpec.ValueSpec specification = settings.spec.getSpec().get(value.getPath());
        return new ConfigField(value, specification);
    }

    @Override
    protected void m_7856_() {
        // Rows are rebuilt each time this runs. The drafts live in the fields held by sections, so
        // they survive a rebuild.
        list = m_142416_(new SettingList());
        for (Section section : sections) {
            list.addSetting(new SettingRow(section.name(), null));
            for (ConfigField field : section.fields()) {
                list.addSetting(new SettingRow(field.title(), field));
            }
        }
        if (readOnly) {
            m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
                    .m_252987_(f_96543_ / 2 - 75, f_96544_ - 28, 150, 20)
                    .m_253136_());
            // Returning here leaves saveButton null on read-only screens, which the render method
            // checks for.
            return;
        }
        m_142416_(Button.m_253074_(Component.m_237115_("fadingdepths.screen.defaults"), button -> resetDraft())
                .m_252987_(f_96543_ / 2 - 155, f_96544_ - 28, 100, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130656_, button -> m_7379_())
                .m_252987_(f_96543_ / 2 - 50, f_96544_ - 28, 100, 20)
                .m_253136_());
        saveButton = m_142416_(Button.m_253074_(Component.m_237115_("fadingdepths.screen.save"), button -> save())
                .m_252987_(f_96543_ / 2 + 55, f_96544_ - 28, 100, 20)
                .m_253136_());
        if (DepthConfig.serverControlled()) {
            m_142416_(Button.m_253074_(
                    Component.m_237115_("fadingdepths.screen.viewServer"),
                    button -> f_96541_.m_91152_(new DepthConfigScreen(this, DepthConfig.SERVER, true)))
                    .m_252987_(f_96543_ / 2 - 90, 31, 180, 20)
                    .m_253136_());
        }
    }

    private void resetDraft() {
        for (Section section : sections) {
            for (ConfigField field : section.fields()) {
                field.reset();
            }
        }
        // Editors copy the draft text only when they are created, so widgets are rebuilt to show
        // the defaults.
        m_232761_();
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
        // One invalid field blocks the whole save, so values are never partly written.
        if (!allValid()) {
            return;
        }
        for (Section section : sections) {
            for (ConfigField field : section.fields()) {
                field.save();
            }
        }
        // Every value is set first, then the spec is written once.
        settings.spec.save();
        m_7379_();
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_86600_() {
        for (SettingRow row : list.m_6702_()) {
            // Only text boxes get this per-tick call; boolean buttons are skipped.
            if (row.editor instanceof EditBox text) {
                text.m_94120_();
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        if (saveButton != null) {
            // Validity is rechecked every frame, before the widgets are drawn.
            saveButton.f_93623_ = allValid();
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
        // A screen that is editable while the server controls the config draws no hint here,
        // because the server-view button sits at y 31.
        if (readOnly || !DepthConfig.serverControlled()) {
            String key = readOnly ? "fadingdepths.screen.serverReadOnly" : "fadingdepths.screen.local";
            graphics.m_280653_(f_96547_, Component.m_237115_(key), f_96543_ / 2, 35, 0xAAAAAA);
        }
    }

    private final class SettingList extends ContainerObjectSelectionList<SettingRow> {
        SettingList() {
            // Rows are 36 high, between y 56 and 40 above the bottom, which clears the buttons at
            // height - 28.
            super(Minecraft.m_91087_(), f_96543_, f_96544_, 56, f_96544_ - 40, 36);
        }

        void addSetting(SettingRow row) {
            m_7085_(row);
        }

        @Override
        public int m_5759_() {
            // Width is capped at 540 with a 20 px margin on each side; for example, a 400 px list
            // gives 360.
            return Math.min(540, f_93388_ - 40);
        }

        @Override
        protected int m_5756_() {
            return f_93388_ / 2 + m_5759_() / 2 + 5;
        }
    }

    private final class SettingRow extends ContainerObjectSelectionList.Entry<SettingRow> {
        private final Component label;
        private final ConfigField field;
        private final AbstractWidget editor;

        SettingRow(Component label, ConfigField field) {
            this.label = label;
            this.field = field;
            // A null field marks a section header row, which has no editor.
            this.editor = field == null ? null : createEditor(field);
        }

        private AbstractWidget createEditor(ConfigField field) {
            AbstractWidget widget;
            if (field.isBoolean()) {
                widget = Button.m_253074_(booleanLabel(field), button -> {
                    field.toggle();
                    button.m_93666_(booleanLabel(field));
                }).m_252987_(0, 0, 150, 20).m_253136_();
            } else {
                EditBox text = new EditBox(f_96547_, 0, 0, 150, 20, field.title());
                text.m_94199_(4096);
                text.m_94144_(field.text());
                // Each keystroke updates the draft, so the label colour follows validity as the
                // user types.
                text.m_94151_(field::setText);
                widget = text;
            }
            widget.f_93623_ = !readOnly;
            widget.m_257544_(Tooltip.m_257550_(field.tooltip()));
            return widget;
        }

        private Component booleanLabel(ConfigField field) {
            return Boolean.parseBoolean(field.text()) ? CommonComponents.f_130653_ : CommonComponents.f_130654_;
        }

        @Override
        public void m_6311_(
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
                graphics.m_280430_(f_96547_, label, left, top + 11, 0xFFFFAA);
                return;
            }
            int color = field.isValid() ? 0xFFFFFF : 0xFF7777;
            // The label wraps at rowWidth - 160, leaving 150 for the editor plus a 10 px gap.
            graphics.m_280554_(f_96547_, label, left, top + 5, rowWidth - 160, color);
            // The editor is re-placed every frame because the row moves when the list scrolls.
            editor.m_252865_(left + rowWidth - 150);
            editor.m_253211_(top + 3);
            editor.m_88315_(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public List<? extends GuiEventListener> m_6702_() {
            return editor == null ? List.of() : List.of(editor);
        }

        @Override
        public List<? extends NarratableEntry> m_142437_() {
            return editor == null ? List.of() : List.of(editor);
        }
    }

    private record Section(Component name, List<ConfigField> fields) {
    }
}
