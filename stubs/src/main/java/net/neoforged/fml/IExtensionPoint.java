/* Stand-in for FML's IExtensionPoint (not the real library). */
package net.neoforged.fml;

public interface IExtensionPoint {
}
