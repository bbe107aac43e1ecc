/*
 * Writes an XML manifest for a whole model from the GravityManifest.ftl template, naming it after
 * the model with an .xml ending. The package map is exposed to the template as packageMap.
 * generate creates the target directory and, when overwrite is off, skips a file that already
 * exists. It then renders the template and records the written path relative to the output root.
 */
package fiber.gen.as.gravity;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.gen.freemarker.FreemarkerModelGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 *         <p/>
 *         This class is responsible for generating Gravity Manifest
 */
public class ManifestGenerator extends FreemarkerModelGenerator {
   public static final String MANIFEST_TEMPLATE_FILE = "GravityManifest.ftl";
   protected Map<String, String> packageMap;
   protected String filename;
   protected boolean overwrite = true;

   public ManifestGenerator(Model model, Map<String, String> packageMap,
         BuildContext buildContext) {
      super(buildContext);

      setTemplateName(MANIFEST_TEMPLATE_FILE);

      if (model != null) {
         setModel(model);
         setFilename(model.getName() + ".xml");
      }

      setPackageMap(packageMap);
      addContextVariable("packageMap", packageMap);
   }

   public void setPackageMap(Map<String, String> packageMap) {
      this.packageMap = packageMap;
      // Keeps the template variable in step when the map is replaced after construction.
      addContextVariable("packageMap", packageMap);
   }

   public Map<String, String> getPackageMap() {
      return packageMap;
   }

   public void setFilename(String filename) {
      this.filename = filename;
   }

   public void setOverwrite(boolean overwrite) {
      this.overwrite = overwrite;
   }

   /**
    * An empty prefix places the manifest directly under the given path.
    */
   protected String getPackagePrefix(Map<String, String> packageMap) {
      return "";
   }

   /**
    * Generate the manifest file for the model using the Free Marker template
    */
   public boolean generate(String path) {
      try {
         String packagePrefix = getPackagePrefix(packageMap);
         path = path + '/' + packagePrefix;
         File outputPath = new File(path);
         // mkdirs also creates missing parents; a failure is only warned, and the FileWriter below
         // then throws an error that is reported as an I/O error.
         if (!outputPath.exists() && !outputPath.mkdirs()) {
            buildContext.warn("Unable to create directory {0}",
                  new Object[] { outputPath.getPath() });
         }

         File classfile = new File(path, filename);

         // Cleared first so that a skipped or failed run reports no path.
         lastGeneratedFilePath = null;

         if (!overwrite && classfile.exists()) {
            // nothing to do
            return true;
         }

         Writer baseWriter = new FileWriter(classfile);

         try {
            boolean success = generate(baseWriter);

            // The writer is closed before deleting the file; the finally block closes it again,
            // which has no effect on a FileWriter that is already closed.
            if (!success) {
               // delete the failed file so that regeneration does not create
               // confusion. The writer is closed first.
               baseWriter.close();
               if (classfile.exists() && !classfile.delete()) {
                  buildContext.warn("Unable to delete failed file {0}",
                        new Object[] { classfile.getPath() });
               }

               return false;
            }
            // With the empty prefix, a model named Shop records /Shop.xml.
            lastGeneratedFilePath = packagePrefix + '/' + filename;
         } finally {
            baseWriter.close();
         }

         return true;
      } catch (IOException e) {
         buildContext
               .error(
                     "An I/O exception occurred while generating bundle manifest for model\"{0}\".  Error: \"{1}\"",
                     new Object[] { model.getName(), e.toString() });
         return false;
      }
   }
}
