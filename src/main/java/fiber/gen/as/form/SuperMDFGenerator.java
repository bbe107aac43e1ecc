/*
 * Sets up an ActionScript class generator for the base half of a structured type's MXML form. The
 * file is filled from the ASModelDrivenFormSuper.ftl template and named with a _Super prefix. The
 * overwrite setting is left as the base class holds it. The package prefix is computed exactly as
 * in ChildMDFGenerator.
 */
package fiber.gen.as.form;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.util.GenerationUtils;

import java.util.Map;

/**
 *         <p/>
 *         This class is responsible for generating the '_Super' MXML form
 *         component for a structured type
 */
public class SuperMDFGenerator extends ASClassGenerator {
   public static final String MODEL_FORM_TEMPLATE_FILE = "ASModelDrivenFormSuper.ftl";
   protected static final String ASFORMCOMPONENT_ENDING = "Form.mxml";
   protected static final String ASFORMCOMPONENT_PREFIX = "_Super";

   public SuperMDFGenerator(Model model, StructuredType type,
         Map<String, String> packageMap, BuildContext buildContext) {
      super(model, type, packageMap, buildContext);

      setTemplateName(MODEL_FORM_TEMPLATE_FILE);

      if (type != null) {
         // For a type named Order this gives _SuperOrderForm.mxml; with a null type no filename is
         // set.
         setFilename(ASFORMCOMPONENT_PREFIX + type.getName()
               + ASFORMCOMPONENT_ENDING);
      }
   }

   /*
    * (non-Javadoc)
    * @see
    * fiber.gen.as.ASClassGenerator#getPackagePrefix(java.util.Map)
    */
   @Override
   protected String getPackagePrefix(Map<String, String> packageMap) {
      String packagePrefix = GenerationUtils.getMDFPackageName(packageMap,
            model, type);
      // Dots become slashes so the prefix can be used as a relative directory.
      return StringUtils.replaceChars(packagePrefix, '.', '/');
   }
}
