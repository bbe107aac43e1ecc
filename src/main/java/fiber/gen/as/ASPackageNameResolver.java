/*
 * Resolves ActionScript package names for structured types and services from
 * "ActionScriptGeneration" annotations on the definition or the model, falling back along chains
 * that end at the model name. For types, the interface package falls back to the package, and the
 * implicit service interface falls back to the implicit service package, then the package. The MDF
 * and offline packages read only the type's own annotation, otherwise adding a suffix to the
 * package. For services, both lookups fall straight back to the model name.
 */
package fiber.gen.as;

import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.util.AnnotationsUtil;

public class ASPackageNameResolver implements ActionScriptPackageNameResolver {

	/**
	 * Suffixes added to the type's package, e.g. "com.foo" becomes "com.foo.forms" or
	 * "com.foo.offline".
	 */
	private static final String PACKAGE_MDDFORM_SUFFIX = ".forms";

	private static final String PACKAGE_OFFLINE_SUFFIX = ".offline";

	public String getInterfacePackage(Model model, StructuredType sType) {
		String _interfacePackage = AnnotationsUtil
				.getAnnotationFromDefinitionOrModel(
						model,
						sType,
						"ActionScriptGeneration",
						"InterfacePackage");
		if (_interfacePackage == null) {
			return getPackage(model, sType);
		}
		return _interfacePackage;
	}

	public String getPackage(Model model, StructuredType sType) {
		String _package = AnnotationsUtil
				.getAnnotationFromDefinitionOrModel(
						model,
						sType,
						"ActionScriptGeneration",
						"Package");
		if (_package == null) {
			// The last fallback is the model name.
			_package = model.getName();
		}
		return _package;
	}

	/**
	 * Get the package name for the given structured type
	 * interface for the implicit service.
	 */
	public String getImplicitServiceInterfacePackage(Model model,
			StructuredType sType) {
		String _implicitServicePackage = AnnotationsUtil
				.getAnnotationFromDefinitionOrModel(
						model,
						sType,
						"ActionScriptGeneration",
						"InterfacePackage");
		// Without the annotation, the interface goes with the implicit service.
		if (_implicitServicePackage == null) {
			return getImplicitServicePackage(model, sType);
		} else {
			return _implicitServicePackage;
		}
	}

	/**
	 * Get the package name for the given structured type's implicit service.
	 */
	public String getImplicitServicePackage(Model model, StructuredType sType) {
		String _package = AnnotationsUtil
				.getAnnotationFromDefinitionOrModel(
						model,
						sType,
						"ActionScriptGeneration",
						"ImplicitServicePackage");
		if (_package == null) {
			return getPackage(model, sType);
		}
		return _package;
	}

	/**
	 * Get the package name for the given structured type MDDForm object.
	 */
	public String getMDDPackage(Model model, StructuredType type) {
		// Reads only the type's own annotation, not the model's, unlike the lookups above.
		String mdfPackage = type.getAnnotationItem(
				"ActionScriptGeneration",
				"MDFPackage");
		if (mdfPackage == null) {
			mdfPackage = getPackage(model, type) + PACKAGE_MDDFORM_SUFFIX;
		}
		return mdfPackage;
	}

	/**
	 * Get the package name for the given structured type's offline adapter
	 * object.
	 */
	public String getOfflineAdapterPackage(Model model, StructuredType type) {
		String adapterPackage = type.getAnnotationItem(
				"ActionScriptGeneration",
				"OfflineAdapterPackage");
		if (adapterPackage == null) {
			// Example: package "com.foo" gives "com.foo.offline".
			adapterPackage = getPackage(model, type) + PACKAGE_OFFLINE_SUFFIX;
		}
		return adapterPackage;
	}

	public String getInterfacePackage(Model model, Service service) {

		String _package = AnnotationsUtil
				.getAnnotationFromDefinitionOrModel(
						model,
						service,
						"ActionScriptGeneration",
						"InterfacePackage");
		if (_package == null) {
			// Falls back directly to the model name, not to the service's Package annotation.
			_package = model.getName();
		}
		return _package;

	}

	public String getPackage(Model model, Service service) {
		String _package = AnnotationsUtil
				.getAnnotationFromDefinitionOrModel(
						model,
						service,
						"ActionScriptGeneration",
						"Package");
		if (_package == null) {
			_package = model.getName();
		}
		return _package;

	}

}
