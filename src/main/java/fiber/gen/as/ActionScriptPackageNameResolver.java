package fiber.gen.as;

import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;

/**
 * Names the ActionScript packages of the classes generated for the types and services of a model.
 */
public interface ActionScriptPackageNameResolver
{
    String getInterfacePackage(Model model, StructuredType type);

    String getPackage(Model model, StructuredType type);

    String getImplicitServiceInterfacePackage(Model model, StructuredType type);

    String getImplicitServicePackage(Model model, StructuredType type);

    String getMDDPackage(Model model, StructuredType type);

    String getOfflineAdapterPackage(Model model, StructuredType type);

    String getInterfacePackage(Model model, Service service);

    String getPackage(Model model, Service service);
}
