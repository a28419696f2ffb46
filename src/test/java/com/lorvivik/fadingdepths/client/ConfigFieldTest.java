/*
 * Checks ConfigField, the text form of one client config value, against the real client spec:
 * parsing and range checks for numbers, comma-separated lists and boolean toggling. Each field is
 * built from a value and the spec entry found under that value's path.
 */
package com.lorvivik.fadingdepths.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvivik.fadingdepths.Host;
import com.lorvivik.fadingdepths.config.DepthConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigFieldTest {
    @BeforeAll
    static void loadConfigs() {
        // Running no lines still starts the shared client, which loads the configs these fields
        // read.
        Host.run();
    }

    private static ConfigField field(ModConfigSpec.ConfigValue<?> value, String text) {
        ConfigField field = new ConfigField(value, DepthConfig.CLIENT.spec.getSpec().get(value.getPath()));
        field.setText(text);
        return field;
    }

    @Test
    void numbersMustParseAsTheDefaultsTypeAndFitTheRange() {
        // Surrounding spaces are accepted, while NaN and 5000 fail the check.
        assertTrue(field(DepthConfig.CLIENT.START_DEPTH, " 12.5 ").isValid());
        assertFalse(field(DepthConfig.CLIENT.START_DEPTH, "abc").isValid());
        assertFalse(field(DepthConfig.CLIENT.START_DEPTH, "NaN").isValid());
        assertFalse(field(DepthConfig.CLIENT.START_DEPTH, "5000").isValid());
        // SURFACE_RADIUS takes whole numbers only: 2.5 fails on type, 5 on range and 4 passes.
        assertFalse(field(DepthConfig.CLIENT.SURFACE_RADIUS, "2.5").isValid());
        assertFalse(field(DepthConfig.CLIENT.SURFACE_RADIUS, "5").isValid());
        assertTrue(field(DepthConfig.CLIENT.SURFACE_RADIUS, "4").isValid());
    }

    @Test
    void dimensionListsDropBlankEntriesAndSaveAsAList() {
        ConfigField field = field(DepthConfig.CLIENT.EXCLUDED_DIMENSIONS, "a:b, , c:d,");
        assertTrue(field.isValid());
        field.save();
        try {
            assertEquals(List.of("a:b", "c:d"), DepthConfig.CLIENT.EXCLUDED_DIMENSIONS.get());
        } finally {
            // Reset and save put the default list back so the global config is unchanged for other
            // tests.
            field.reset();
            field.save();
        }
        // The list is shown joined with a comma and a space.
        assertEquals("minecraft:the_nether, minecraft:the_end", field.text());
    }

    @Test
    void booleansToggleTheirText() {
        ConfigField field = field(DepthConfig.CLIENT.DARKEN_FOG, "true");
        field.toggle();
        assertEquals("false", field.text());
        assertTrue(field.isBoolean() && field.isValid());
    }
}
