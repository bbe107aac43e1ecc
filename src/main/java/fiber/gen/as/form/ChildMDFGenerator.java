/*
 * Sets up an ActionScript class generator for one structured type's child MXML form. The form is
 * filled from the ASModelDrivenFormChild.ftl template, and its package prefix becomes a
 * slash-separated directory path. Overwrite is turned off here, unlike SuperMDFGenerator.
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
 *         This class is responsible for generating the 'sub' MXML form
 *         component for a structured type
 */
public class ChildMDFGenerator extends ASClassGenerator {
   public static final String MODEL_FORM_TEMPLATE_FILE = "ASModelDrivenFormChild.ftl";
   protected static final String ASFORMCOMPONENT_ENDING = "Form.mxml";

   public ChildMDFGenerator(Model model, StructuredType type,
         Map<String, String> packageMap, BuildContext buildContext) {
      super(model, type, packageMap, buildContext);

      setTemplateName(MODEL_FORM_TEMPLATE_FILE);

      if (type != null) {
         // For a type named Order the file is OrderForm.mxml; with a null type no filename is set.
         setFilename(type.getName() + ASFORMCOMPONENT_ENDING);
      }

      setOverwrite(false);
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
      // A package name a.b.form becomes the relative directory a/b/form.
      return StringUtils.replaceChars(packagePrefix, '.', '/');
   }
}
