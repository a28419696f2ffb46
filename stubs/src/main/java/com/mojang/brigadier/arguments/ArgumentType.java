/* Stand-in for Brigadier's ArgumentType (not the real library): splits input into the value and the rest. */
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** Returns {value, remaining input}. */
    String[] parse(String input);
}
