/*
 * Enables one mixin only on an exact pair of installed versions. onLoad compares the friendly
 * version strings of minecraft and more_rpg_classes and stores the result. shouldApplyMixin later
 * combines that flag with an exact match on both the target and the mixin class name, so any other
 * pairing is rejected.
 */
package evlatec.compat.pvp;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class MoreRpgReflectionMixinPlugin implements IMixinConfigPlugin {
	/**
	 * Stays false unless onLoad saw both exact versions, so nothing is applied by default.
	 */
	private boolean applicable;

	@Override public void onLoad(String ignored) {
		FabricLoader loader = FabricLoader.getInstance();
		applicable = "1.20.1".equals(versionOf(loader, "minecraft")) && "2.7.2+1.20.1".equals(versionOf(loader, "more_rpg_classes"));
	}

	private static String versionOf(FabricLoader loader, String modid) {
		// An absent mod yields an empty string, which never equals either expected version.
		return loader.getModContainer(modid).map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("");
	}

	@Override public String getRefMapperConfig() { return null; }
	@Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		return applicable
				&& "net.minecraft.class_1309".equals(targetClassName)
				&& "evlatec.compat.pvp.mixin.PvPReflectionLoopGuardMixin".equals(mixinClassName);
	}
	@Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
	@Override public List<String> getMixins() { return null; }
	@Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
	@Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
