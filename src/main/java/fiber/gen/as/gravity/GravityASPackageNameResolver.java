/*
 * Resolves ActionScript package names for structured types and services from
 * ActionScriptGeneration annotations, falling back to a base package plus a fixed suffix. For a
 * type it first looks for a specific annotation (InterfacePackage, EntityPackage or
 * ImplicitServicePackage) on the definition or model. Failing that, it takes the Package
 * annotation, or else the model name, and appends .api, .domain or .service. Services read items
 * from the service first and then from the model, using different keys from the type path. Type
 * interfaces and implicit service interfaces share a single resolution.
 */
package fiber.gen.as.gravity;

import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.util.AnnotationsUtil;
import fiber.gen.as.ASPackageNameResolver;

public class GravityASPackageNameResolver extends ASPackageNameResolver {
   private static final String PACKAGE_API_SUFFIX = ".api";
   private static final String PACKAGE_DOMAIN_SUFFIX = ".domain";
   private static final String PACKAGE_SERVICE_SUFFIX = ".service";

   @Override
   public String getInterfacePackage(Model model, StructuredType sType) {
      return resolveInterfacePackage(model, sType);
   }

   @Override
   public String getPackage(Model model, StructuredType sType) {
      return resolvePackage(model, sType);
   }

   @Override
   public String getImplicitServiceInterfacePackage(Model model,
         StructuredType sType) {
      // Implicit service interfaces resolve to the same package as type interfaces, ending in .api
      // by default.
      return resolveInterfacePackage(model, sType);
   }

   @Override
   public String getImplicitServicePackage(Model model, StructuredType sType) {
      return resolveImplicitServicePackage(model, sType);
   }

   @Override
   public String getInterfacePackage(Model model, Service service) {
      // The explicit InterfacePackage comes from the definition-or-model lookup, but the fallback
      // base is the service's BasePackage or the model's Package item.
      String _servicePackage = AnnotationsUtil
            .getAnnotationFromDefinitionOrModel(model, service,
                  "ActionScriptGeneration", "InterfacePackage");
      if (_servicePackage == null) {
         String _package = getBasePackageFromServiceOrModel(model, service);
         if (_package == null) {
            // With no base found, a model named Shop yields Shop.api.
            _package = model.getName();
         }
         _servicePackage = _package + PACKAGE_API_SUFFIX;
      }
      return _servicePackage;
   }

   @Override
   public String getPackage(Model model, Service service) {
      return resolvePackage(model, service);
   }

   // ---------------- PRIVATE METHODS -------------------------

   private String resolveInterfacePackage(Model model, StructuredType sType) {
      /*
       * Check the type had InterfacePackage set and the model
       */
      String _interfacePackage = AnnotationsUtil
            .getAnnotationFromDefinitionOrModel(model, sType,
                  "ActionScriptGeneration", "InterfacePackage");

      // Only a null lookup falls back to the default.
      if (_interfacePackage == null) {
         /*
          * Default to applying the Package annotation (or the model name)
          * followed by the .api suffix
          */
         String _package = AnnotationsUtil
               .getAnnotationFromDefinitionOrModel(model, sType,
                     "ActionScriptGeneration", "Package");

         if (_package == null) {
            _package = model.getName();
         }
         // A Package annotation of com.acme gives com.acme.api; with no Package, a model named
         // Shop gives Shop.api.
         _interfacePackage = _package + PACKAGE_API_SUFFIX;
      }

      return _interfacePackage;
   }

   private String resolvePackage(Model model, StructuredType sType) {
      /*
       * Check the type has EntityPackage set and the model
       */
      String _entityPackage = AnnotationsUtil
            .getAnnotationFromDefinitionOrModel(model, sType,
                  "ActionScriptGeneration", "EntityPackage");

      if (_entityPackage == null) {
         /*
          * Default to applying the Package annotation (or the model name)
          * followed by the .domain suffix
          */
         String _package = AnnotationsUtil
               .getAnnotationFromDefinitionOrModel(model, sType,
                     "ActionScriptGeneration", "Package");

         if (_package == null) {
            _package = model.getName();
         }
         // A base of com.acme gives com.acme.domain.
         _entityPackage = _package + PACKAGE_DOMAIN_SUFFIX;
      }

      return _entityPackage;
   }

   private String resolveImplicitServicePackage(Model model, StructuredType sType) {
      /*
       * Check the type has ImplicitServicePackage set and the model
       */
      String _implicitServicePackage = AnnotationsUtil
            .getAnnotationFromDefinitionOrModel(model, sType,
                  "ActionScriptGeneration", "ImplicitServicePackage");

      if (_implicitServicePackage == null) {
         /*
          * Default to applying the Package annotation (or the model name)
          * followed by the .service suffix
          */
         String _package = AnnotationsUtil
               .getAnnotationFromDefinitionOrModel(model, sType,
                     "ActionScriptGeneration", "Package");

         if (_package == null) {
            _package = model.getName();
         }
         // A base of com.acme gives com.acme.service.
         _implicitServicePackage = _package + PACKAGE_SERVICE_SUFFIX;
      }

      return _implicitServicePackage;
   }

   private String resolvePackage(Model model, Service service) {
      // An explicit service package is the service's own Package item, or else the model's
      // ServicePackage item.
      String _servicePackage = getPackageFromServiceOrModel(model, service);

      if (_servicePackage == null) {
         String _package = getBasePackageFromServiceOrModel(model, service);
         if (_package == null) {
            _package = model.getName();
         }
         // Otherwise the base plus .service; a service with BasePackage com.acme resolves to
         // com.acme.service.
         _servicePackage = _package + PACKAGE_SERVICE_SUFFIX;
      }

      return _servicePackage;
   }

   /**
    * The service is checked before the model, and the key differs: Package on the service,
    * ServicePackage on the model.
    */
   private static String getPackageFromServiceOrModel(Model model,
         Service service) {
      String _package = service.getAnnotationItem("ActionScriptGeneration",
            "Package");
      if (_package == null) {
         _package = model.getAnnotationItem("ActionScriptGeneration",
               "ServicePackage");
      }

      return _package;
   }

   private static String getBasePackageFromServiceOrModel(Model model,
         Service service) {
      // The model's Package item is the base when the service has no BasePackage, so a model
      // Package p on its own yields p.service in resolvePackage.
      String _basePackage = service.getAnnotationItem("ActionScriptGeneration",
            "BasePackage");
      if (_basePackage == null) {
         _basePackage = model.getAnnotationItem("ActionScriptGeneration",
               "Package");
      }

      return _basePackage;
   }

}
