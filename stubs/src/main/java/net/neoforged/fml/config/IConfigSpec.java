/* Stand-in for FML's IConfigSpec (not the real library): what the config tracker needs of a spec. */
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public interface IConfigSpec {
    /** Replaces missing or invalid values by their defaults and sets the comments. */
    void correct(CommentedConfig config);

    /** The loaded file, or null once it is unloaded. */
    void acceptConfig(CommentedFileConfig config);
}
